// Stand-in for Minecraft's ReadableContainer (intermediary class_7522): read access to a paletted container.
package net.minecraft;

public interface class_7522<T> {
    T method_12321(int x, int y, int z);
}
