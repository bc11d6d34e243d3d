// Stand-in for Minecraft's EntityModel (intermediary class_583): a box model emitting textured quads through the pose.
package net.minecraft;

import java.util.List;

public class class_583<T extends class_1297> {
    public float field_3447;
    public boolean field_3448, field_3449;
    private final int texW, texH;
    /** Boxes in model pixels (y down, feet at 24): x, y, z, dx, dy, dz, u, v. */
    private final List<int[]> boxes;

    public class_583(int texW, int texH, List<int[]> boxes) { this.texW = texW; this.texH = texH; this.boxes = boxes; }

    /** The humanoid of a 64x64 skin: head, body, arms and legs. */
    public static <T extends class_1297> class_583<T> humanoid() {
        return new class_583<>(64, 64, List.of(new int[] {-4, -8, -4, 8, 8, 8, 0, 0}, new int[] {-4, 0, -2, 8, 12, 4, 16, 16},
            new int[] {-8, 0, -2, 4, 12, 4, 40, 16}, new int[] {4, 0, -2, 4, 12, 4, 32, 48},
            new int[] {-4, 12, -2, 4, 12, 4, 0, 16}, new int[] {0, 12, -2, 4, 12, 4, 16, 48}));
    }

    public void method_2816(T entity, float limbAngle, float limbDistance, float tickDelta) {}

    /**
     * Does nothing here, so the boxes are always drawn at rest; in EntityModel this is abstract
     * and each model poses its parts.
     */
    public void method_2819(T entity, float limbAngle, float limbDistance, float age, float headYaw, float headPitch) {}

    /**
     * Draws the boxes unposed and ignores the riding, child and swing fields.
     */
    public void method_2828(class_4587 pose, class_4588 out, int light, int overlay, int argb) {
        class_4587.class_4665 e = pose.method_23760();
        for (int[] b : boxes) {
            int dx = b[3], dy = b[4], dz = b[5], u = b[6], v = b[7];
            // Texture rectangle per face (u, v, w, h) in direction order DOWN, UP, NORTH, SOUTH, WEST, EAST.
            int[][] rect = {{u + dz, v, dx, dz}, {u + dz + dx, v, dx, dz}, {u + dz, v + dz, dx, dy},
                {u + 2 * dz + dx, v + dz, dx, dy}, {u, v + dz, dz, dy}, {u + dz + dx, v + dz, dz, dy}};
            for (class_2350 d : class_2350.values()) {
                String f = class_1087.FACES[d.ordinal()];
                int[] r = rect[d.ordinal()];
                for (int i = 0; i < 4; i++)
                    class_778.vertex(out, e, (b[0] + (f.charAt(i * 3) - '0') * dx) / 16f, (b[1] + (f.charAt(i * 3 + 1) - '0') * dy) / 16f,
                        (b[2] + (f.charAt(i * 3 + 2) - '0') * dz) / 16f, argb,
                        (r[0] + class_1087.UV[i][0] * r[2]) / (float) texW, (r[1] + class_1087.UV[i][1] * r[3]) / (float) texH,
                        overlay, light, d.method_10148(), d.method_10164(), d.method_10165());
            }
        }
    }
}
