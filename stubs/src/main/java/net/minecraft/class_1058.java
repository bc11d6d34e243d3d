// Stand-in for Minecraft's Sprite (intermediary class_1058): a texture placed in an atlas, with its atlas u/v bounds.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class class_1058 {
    /** Side of the virtual atlas the sprites are packed into, in pixels. */
    static final int ATLAS = 4096;
    private static final Map<class_2960, class_1058> LOADED = new HashMap<>();
    private static int nextX, nextY, rowH;

    private final class_7764 contents;
    private final float u0, v0, u1, v1;

    private class_1058(class_7764 contents, int x, int y) {
        this.contents = contents;
        u0 = x / (float) ATLAS; v0 = y / (float) ATLAS;
        u1 = (x + contents.method_45807()) / (float) ATLAS; v1 = (y + contents.method_45815()) / (float) ATLAS;
    }

    public float method_4594() { return u0; }
    public float method_4593() { return v0; }
    public float method_4577() { return u1; }
    public float method_4575() { return v1; }
    public class_7764 method_45851() { return contents; }

    /**
     * The sprite of the first texture file (ns:textures/path.png) the resource manager has, packed into the
     * atlas once; the 16x16 magenta and black "minecraft:missingno" sprite when none exists.
     */
    static synchronized class_1058 load(class_3300 resources, class_2960... textures) {
        for (class_2960 t : textures) {
            Optional<class_3298> r = resources.method_14486(t);
            if (r.isEmpty()) continue;
            return LOADED.computeIfAbsent(t, k -> {
                try (InputStream in = r.get().method_14482()) { return place(new class_7764(k, class_1011.method_4309(in))); }
                catch (IOException e) { throw new IllegalStateException("bad texture " + k, e); }
            });
        }
        return LOADED.computeIfAbsent(class_2960.method_60656("missingno"), k -> place(new class_7764(k, new class_1011(missing()))));
    }

    /** The game's missing texture: opaque magenta and black 8x8 squares. */
    private static BufferedImage missing() {
        BufferedImage b = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) b.setRGB(x, y, (x < 8) != (y < 8) ? 0xFFF800F8 : 0xFF000000);
        return b;
    }

    /**
     * Sprites are packed left to right in rows, and each new row starts below the tallest sprite
     * of the last row; the game instead stitches a whole atlas at once during resource reload.
     */
    private static class_1058 place(class_7764 c) {
        if (nextX + c.method_45807() > ATLAS) { nextX = 0; nextY += rowH; rowH = 0; }
        class_1058 s = new class_1058(c, nextX, nextY);
        nextX += c.method_45807();
        rowH = Math.max(rowH, c.method_45815());
        return s;
    }
}
