// Stand-in for Minecraft's Heightmap (intermediary class_2902): only the type enum; class_2818 scans columns.
package net.minecraft;

public class class_2902 {
    public enum class_2903 {
        field_13197("motion_blocking");

        private final String name;

        class_2903(String name) { this.name = name; }
    }
}
