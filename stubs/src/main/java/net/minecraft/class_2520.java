// Stand-in for Minecraft's NbtElement (intermediary class_2520): an NBT value with its type id.
package net.minecraft;

import java.io.Serializable;

public interface class_2520 extends Serializable {
    byte method_10711();
}
