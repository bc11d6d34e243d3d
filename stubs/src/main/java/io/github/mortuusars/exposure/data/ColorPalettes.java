// Stand-in for the photo mod's ColorPalettes: palette keys and the default palette.
package io.github.mortuusars.exposure.data;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_6880;

public final class ColorPalettes {
    private static final class_5321<class_2378<ColorPalette>> REGISTRY = class_5321.method_29180(class_2960.method_60655("exposure", "color_palette"));
    public static final class_5321<ColorPalette> MAP_COLORS = class_5321.method_29179(REGISTRY, class_2960.method_60655("exposure", "map_colors"));
    public static final class_5321<ColorPalette> DEFAULT = class_5321.method_29179(REGISTRY, class_2960.method_60655("exposure", "default"));

    /** The stand-in's default palette: a 6x6x6 colour cube and 40 greys, all opaque. */
    private static final class_6880<ColorPalette> DEFAULT_HOLDER = new class_6880<>(DEFAULT, new ColorPalette(defaultColors()));

    private ColorPalettes() {
    }

    public static class_6880<ColorPalette> getDefault(class_5455.class_6890 registries) {
        // Ignores the registries argument and always returns the same built-in holder, unlike the
        // mod, which looks the default palette up through the given registry access.
        return DEFAULT_HOLDER;
    }

    private static int[] defaultColors() {
        int[] c = new int[256];
        for (int i = 0; i < 216; i++) {
            c[i] = 0xFF000000 | (i / 36 * 51) << 16 | (i / 6 % 6 * 51) << 8 | i % 6 * 51;
        }
        for (int i = 216; i < 256; i++) {
            int v = (i - 215) * 255 / 41;
            c[i] = 0xFF000000 | v << 16 | v << 8 | v;
        }
        return c;
    }
}
