// Stand-in for Minecraft's ChunkNibbleArray (intermediary class_2804): 4096 light values of 4 bits.
package net.minecraft;

public class class_2804 {
    private final byte[] data;

    public class_2804() { this(new byte[2048]); }

    public class_2804(byte[] data) { this.data = data; }

    public int method_12139(int x, int y, int z) {
        int i = (y << 8) | (z << 4) | x;
        return (data[i >> 1] >> ((i & 1) << 2)) & 15;
    }

    public class_2804 method_12144() { return new class_2804(data.clone()); }
}
