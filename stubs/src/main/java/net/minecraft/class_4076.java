// Stand-in for Minecraft's ChunkSectionPos (intermediary class_4076): a section position and its packed long form.
package net.minecraft;

public class class_4076 extends class_2382 {
    private class_4076(int x, int y, int z) { super(x, y, z); }

    public static class_4076 method_18676(int sx, int sy, int sz) { return new class_4076(sx, sy, sz); }

    public static long method_18685(int x, int y, int z) {
        return (x & 0x3FFFFFL) << 42 | (y & 0xFFFFFL) | (z & 0x3FFFFFL) << 20;
    }

    public static int method_18686(long p) { return (int) (p << 0 >> 42); }

    public static int method_18689(long p) { return (int) (p << 44 >> 44); }

    public static int method_18690(long p) { return (int) (p << 22 >> 42); }
}
