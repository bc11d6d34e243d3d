// Stand-in for Minecraft's NbtInt (intermediary class_2497): NBT type 3.
package net.minecraft;

public record class_2497(int value) implements class_2514 {
    public byte method_10711() { return 3; }

    public Number method_10702() { return value; }
}
