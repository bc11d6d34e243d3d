// Stand-in for Minecraft's MathHelper (intermediary class_3532).
package net.minecraft;

public final class class_3532 {
    private class_3532() {}

    public static int method_15340(int v, int min, int max) { return Math.min(Math.max(v, min), max); }

    public static float method_15363(float v, float min, float max) { return Math.min(Math.max(v, min), max); }

    public static int method_15357(double v) { return (int) Math.floor(v); }

    /**
     * Exact Math.cos; Minecraft reads a lookup table, so results may differ slightly.
     */
    public static float method_15362(float rad) { return (float) Math.cos(rad); }

    public static float method_16439(float delta, float start, float end) { return start + delta * (end - start); }
}
