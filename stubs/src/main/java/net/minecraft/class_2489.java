// Stand-in for Minecraft's NbtDouble (intermediary class_2489): NBT type 6.
package net.minecraft;

public record class_2489(double value) implements class_2514 {
    public byte method_10711() { return 6; }

    public Number method_10702() { return value; }
}
