// Stand-in for Minecraft's NbtByte (intermediary class_2481): NBT type 1.
package net.minecraft;

public record class_2481(byte value) implements class_2514 {
    public byte method_10711() { return 1; }

    public Number method_10702() { return value; }
}
