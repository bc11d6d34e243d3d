// Stand-in for Minecraft's NbtString (intermediary class_2519): NBT type 8.
package net.minecraft;

public record class_2519(String value) implements class_2520 {
    public byte method_10711() { return 8; }
}
