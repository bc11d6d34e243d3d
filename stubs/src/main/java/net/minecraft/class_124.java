// Stand-in for Minecraft's Formatting (intermediary class_124): text colours.
package net.minecraft;

public enum class_124 {
    field_1080("gray"), field_1063("dark_gray");

    private final String name;

    class_124(String name) { this.name = name; }

    /**
     * This gives the name here, while the game's Formatting gives its section-sign code.
     */
    @Override public String toString() { return name; }
}
