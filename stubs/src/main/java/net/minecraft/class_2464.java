// Stand-in for Minecraft's BlockRenderType (intermediary class_2464).
package net.minecraft;

public enum class_2464 {
    field_11455("invisible"), field_11458("model");

    private final String name;

    class_2464(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
