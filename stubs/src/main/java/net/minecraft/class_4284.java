// Stand-in for Minecraft's DataFixTypes (intermediary class_4284): the fixer type handed to saved data (unused here).
package net.minecraft;

public enum class_4284 {
    field_45077("saved_data_command_storage");

    private final String name;

    class_4284(String name) { this.name = name; }
}
