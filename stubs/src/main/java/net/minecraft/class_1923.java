// Stand-in for Minecraft's ChunkPos (intermediary class_1923): chunk coordinates and their packed long form.
package net.minecraft;

public class class_1923 {
    private class_1923() {}

    public static long method_8331(int x, int z) { return (x & 0xFFFFFFFFL) | (z & 0xFFFFFFFFL) << 32; }

    public static int method_8325(long packed) { return (int) packed; }

    public static int method_8332(long packed) { return (int) (packed >>> 32); }
}
