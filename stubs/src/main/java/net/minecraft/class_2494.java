// Stand-in for Minecraft's NbtFloat (intermediary class_2494): NBT type 5.
package net.minecraft;

public record class_2494(float value) implements class_2514 {
    public byte method_10711() { return 5; }

    public Number method_10702() { return value; }
}
