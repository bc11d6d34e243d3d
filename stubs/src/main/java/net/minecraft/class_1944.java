// Stand-in for Minecraft's LightType (intermediary class_1944): sky or block light.
package net.minecraft;

public enum class_1944 {
    field_9284("sky"), field_9282("block");

    private final String name;

    class_1944(String name) { this.name = name; }
}
