// Stand-in for Minecraft's LivingEntity (intermediary class_1309): adds body yaw and scale.
package net.minecraft;

public abstract class class_1309 extends class_1297 {
    public float field_6283;

    protected class_1309(class_1299<?> type, class_1937 world) { super(type, world); }

    /**
     * This is always 1, while the game reads the scale attribute.
     */
    public float method_55693() { return 1f; }
}
