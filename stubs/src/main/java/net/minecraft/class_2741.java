// Stand-in for Minecraft's Properties (intermediary class_2741): shared block-state properties.
package net.minecraft;

public final class class_2741 {
    private class_2741() {}

    public static final class_2758 field_12532 = class_2758.method_11867("rotation", 0, 15);
    public static final class_2753 field_12481 = class_2753.method_11844("facing",
            class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034);
    public static final class_2754<class_2738> field_12555 = class_2754.method_11850("face", class_2738.class);
}
