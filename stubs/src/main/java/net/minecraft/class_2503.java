// Stand-in for Minecraft's NbtLong (intermediary class_2503): NBT type 4.
package net.minecraft;

public record class_2503(long value) implements class_2514 {
    public byte method_10711() { return 4; }

    public Number method_10702() { return value; }
}
