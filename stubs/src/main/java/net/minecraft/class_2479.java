// Stand-in for Minecraft's NbtByteArray (intermediary class_2479): NBT type 7.
package net.minecraft;

import java.util.Arrays;

public final class class_2479 implements class_2520 {
    private final byte[] values;

    public class_2479(byte[] values) { this.values = values; }

    public byte[] method_10521() { return values; }

    public byte method_10711() { return 7; }

    @Override public boolean equals(Object o) { return o instanceof class_2479 a && Arrays.equals(a.values, values); }

    @Override public int hashCode() { return Arrays.hashCode(values); }
}
