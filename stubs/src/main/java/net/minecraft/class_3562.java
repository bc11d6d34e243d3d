// Stand-in for Minecraft's ChunkLightingView (intermediary class_3562): per-section light data, null when none is stored.
package net.minecraft;

public interface class_3562 {
    class_2804 method_15544(class_4076 pos);
}
