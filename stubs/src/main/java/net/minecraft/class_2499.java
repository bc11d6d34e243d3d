// Stand-in for Minecraft's NbtList (intermediary class_2499): NBT type 9, a list of elements.
package net.minecraft;

import java.util.ArrayList;

/**
 * Accepts mixed element types; Minecraft's list rejects them.
 */
public class class_2499 extends ArrayList<class_2520> implements class_2520 {
    public byte method_10711() { return 9; }

    /** The element type, 0 when empty. */
    public byte method_10601() { return isEmpty() ? 0 : get(0).method_10711(); }
}
