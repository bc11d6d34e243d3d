// Stand-in for Minecraft's BakedModel (intermediary class_1087): quads per face plus a particle sprite; the stand-in builds full cubes.
package net.minecraft;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class class_1087 {
    /**
     * Per direction (ordinal order DOWN, UP, NORTH, SOUTH, WEST, EAST) the four corners of that face of the unit cube
     * as x,y,z flags; vertex 2 = vertex 0 + (1 - 0) + (3 - 0). Sprite-local uv of the corners: (0,0) (0,1) (1,1) (1,0).
     */
    static final String[] FACES = {"001000100101", "010011111110", "110100000010", "011001101111", "010000001011", "111101100110"};
    static final int[][] UV = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};

    private final String name;
    private final Map<class_2350, List<class_777>> quads = new EnumMap<>(class_2350.class);
    private final class_1058 particle;

    public class_1087(String name, class_1058 particle) { this.name = name; this.particle = particle; }

    /** A full cube whose six faces use the sprite; tint is the quads' tint index (-1 untinted). */
    public static class_1087 cube(String name, class_1058 sprite, int tint) {
        class_1087 m = new class_1087(name, sprite);
        for (class_2350 d : class_2350.values()) {
            String f = FACES[d.ordinal()];
            int[] v = new int[32];
            int normal = (d.method_10148() * 127 & 0xFF) | (d.method_10164() * 127 & 0xFF) << 8 | (d.method_10165() * 127 & 0xFF) << 16;
            for (int i = 0; i < 4; i++) {
                for (int a = 0; a < 3; a++) v[i * 8 + a] = Float.floatToRawIntBits(f.charAt(i * 3 + a) - '0');
                v[i * 8 + 3] = -1;
                v[i * 8 + 4] = Float.floatToRawIntBits(UV[i][0] == 0 ? sprite.method_4594() : sprite.method_4577());
                v[i * 8 + 5] = Float.floatToRawIntBits(UV[i][1] == 0 ? sprite.method_4593() : sprite.method_4575());
                v[i * 8 + 7] = normal;
            }
            m.quads.computeIfAbsent(d, k -> new ArrayList<>()).add(new class_777(v, tint, d, sprite, true));
        }
        return m;
    }

    /** Face quads for a direction; null gives the unculled quads (none for a cube). */
    public List<class_777> method_4707(class_2680 state, class_2350 face, class_5819 random) {
        // State and random are ignored here, while the game's weighted models use random to choose
        // a variant.
        return face == null ? List.of() : quads.getOrDefault(face, List.of());
    }

    public class_1058 method_4711() { return particle; }

    @Override public String toString() { return name; }
}
