// Stand-in for Minecraft's RotationPropertyHelper (intermediary class_7718): 16-step rotation segments.
package net.minecraft;

public final class class_7718 {
    private class_7718() {}

    public static int method_45479(float yaw) { return (int) Math.floor(yaw * 16 / 360 + 0.5) & 15; }

    public static int method_45481(class_2350 d) { return d.method_10164() != 0 ? 0 : d.method_10161() * 4; }

    public static float method_45482(int segment) {
        float deg = (segment & 15) * 22.5f;
        return deg >= 180 ? deg - 360 : deg;
    }
}
