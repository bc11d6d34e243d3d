// Stand-in for Minecraft's BakedQuad (intermediary class_777): 4 vertices x 8 ints (x, y, z, colour, u, v, light, normal).
package net.minecraft;

public class class_777 {
    private final int[] data;
    private final int tint;
    private final class_2350 face;
    private final class_1058 sprite;
    private final boolean shade;

    public class_777(int[] data, int tint, class_2350 face, class_1058 sprite, boolean shade) {
        this.data = data; this.tint = tint; this.face = face; this.sprite = sprite; this.shade = shade;
    }

    public int[] method_3357() { return data; }
    public int method_3359() { return tint; }
    public class_2350 method_3358() { return face; }
    public class_1058 method_35788() { return sprite; }
    public boolean method_24874() { return shade; }
}
