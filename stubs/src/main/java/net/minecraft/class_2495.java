// Stand-in for Minecraft's NbtIntArray (intermediary class_2495): NBT type 11.
package net.minecraft;

import java.util.Arrays;

public final class class_2495 implements class_2520 {
    private final int[] values;

    public class_2495(int[] values) { this.values = values; }

    public int[] method_10588() { return values; }

    public byte method_10711() { return 11; }

    @Override public boolean equals(Object o) { return o instanceof class_2495 a && Arrays.equals(a.values, values); }

    @Override public int hashCode() { return Arrays.hashCode(values); }
}
