// Stand-in for Minecraft's Direction (intermediary class_2350): the six block faces.
package net.minecraft;

public enum class_2350 {
    field_11033("down", 0, -1, 0, -1),
    field_11036("up", 0, 1, 0, -1),
    field_11043("north", 0, 0, -1, 2),
    field_11035("south", 0, 0, 1, 0),
    field_11039("west", -1, 0, 0, 1),
    field_11034("east", 1, 0, 0, 3);

    private static final class_2350[] HORIZONTAL = {field_11035, field_11039, field_11043, field_11034};
    private final String name;
    private final int dx, dy, dz, horizontal;

    class_2350(String name, int dx, int dy, int dz, int horizontal) {
        this.name = name;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
        this.horizontal = horizontal;
    }

    public int method_10148() { return dx; }

    public int method_10164() { return dy; }

    public int method_10165() { return dz; }

    public class_2350 method_10153() { return values()[ordinal() ^ 1]; }

    /** Horizontal index: south 0, west 1, north 2, east 3; -1 for up and down. */
    public int method_10161() { return horizontal; }

    public static class_2350 method_10139(int horizontalIndex) { return HORIZONTAL[Math.floorMod(horizontalIndex, 4)]; }

    /** The horizontal direction nearest to a yaw in degrees. */
    public static class_2350 method_10150(double yaw) { return method_10139((int) Math.floor(yaw / 90.0 + 0.5)); }

    /**
     * Up and down give 0 here; the game masks their index -1 with & 3 and so returns 270.
     */
    public float method_10144() { return horizontal < 0 ? 0 : horizontal * 90f; }

    @Override public String toString() { return name; }
}
