// Stand-in for Minecraft's BlockMirror (intermediary class_2415).
package net.minecraft;

public enum class_2415 {
    field_11302("none"), field_11300("left_right"), field_11301("front_back");

    private final String name;

    class_2415(String name) { this.name = name; }

    public int method_10344(int rotation, int fullTurn) {
        return switch (this) {
            case field_11302 -> rotation;
            case field_11300 -> Math.floorMod(fullTurn / 2 - rotation, fullTurn);
            case field_11301 -> Math.floorMod(fullTurn - rotation, fullTurn);
        };
    }

    @Override public String toString() { return name; }
}
