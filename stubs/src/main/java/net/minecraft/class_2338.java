// Stand-in for Minecraft's BlockPos (intermediary class_2338): an immutable block position; class_2339 is the mutable one.
package net.minecraft;

public class class_2338 extends class_2382 {
    public static final class_2338 field_10980 = new class_2338(0, 0, 0);

    public class_2338(int x, int y, int z) { super(x, y, z); }

    public class_2338 method_10093(class_2350 d) {
        return new class_2338(x + d.method_10148(), y + d.method_10164(), z + d.method_10165());
    }

    public static class class_2339 extends class_2338 {
        public class_2339() { super(0, 0, 0); }

        public class_2339 method_10103(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        public class_2339 method_33098(int y) {
            this.y = y;
            return this;
        }
    }
}
