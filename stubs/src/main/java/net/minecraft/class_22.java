// Stand-in for Minecraft's MapState (intermediary class_22): a map's 128x128 colour bytes, centre, scale and lock.
package net.minecraft;

public class class_22 extends class_18 {
    public final int field_116, field_115;
    public final byte field_119;
    public final boolean field_114, field_113, field_17403;
    public final class_5321<class_1937> field_118;
    public byte[] field_122 = new byte[128 * 128];

    private class_22(int x, int z, byte scale, boolean tracking, boolean unlimited, boolean locked, class_5321<class_1937> dimension) {
        field_116 = x;
        field_115 = z;
        field_119 = scale;
        field_114 = tracking;
        field_113 = unlimited;
        field_17403 = locked;
        field_118 = dimension;
    }

    /** A blank map whose centre is snapped to the grid of maps at that scale. */
    public static class_22 method_32363(double x, double z, byte scale, boolean tracking, boolean unlimited, class_5321<class_1937> dimension) {
        int size = 128 << scale;
        int cx = Math.floorDiv((int) Math.floor(x) + 64, size) * size + size / 2 - 64;
        int cz = Math.floorDiv((int) Math.floor(z) + 64, size) * size + size / 2 - 64;
        return new class_22(cx, cz, scale, tracking, unlimited, false, dimension);
    }

    public class_22 method_32361() {
        class_22 c = new class_22(field_116, field_115, field_119, field_114, field_113, true, field_118);
        c.field_122 = field_122.clone();
        c.method_80();
        return c;
    }

    /**
     * Writes no banners or frames lists, which the game's map data also saves.
     */
    @Override public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        nbt.method_10582("dimension", field_118.method_29177().toString());
        nbt.method_10569("xCenter", field_116);
        nbt.method_10569("zCenter", field_115);
        nbt.method_10567("scale", field_119);
        nbt.method_10556("trackingPosition", field_114);
        nbt.method_10556("unlimitedTracking", field_113);
        nbt.method_10556("locked", field_17403);
        nbt.method_10566("colors", new class_2479(field_122.clone()));
        return nbt;
    }
}
