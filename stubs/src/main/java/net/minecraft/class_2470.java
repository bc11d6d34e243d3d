// Stand-in for Minecraft's BlockRotation (intermediary class_2470): quarter turns clockwise.
package net.minecraft;

public enum class_2470 {
    field_11467("none", 0), field_11463("clockwise_90", 1), field_11464("180", 2), field_11465("counterclockwise_90", 3);

    private final String name;
    private final int quarters;

    class_2470(String name, int quarters) {
        this.name = name;
        this.quarters = quarters;
    }

    /**
     * none also wraps here: 20 with fullTurn 16 gives 4, where Minecraft returns 20.
     */
    public int method_10502(int rotation, int fullTurn) { return Math.floorMod(rotation + fullTurn * quarters / 4, fullTurn); }

    @Override public String toString() { return name; }
}
