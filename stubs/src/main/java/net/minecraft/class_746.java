// Stand-in for Minecraft's ClientPlayerEntity (intermediary class_746): the local player.
package net.minecraft;

public class class_746 extends class_1657 {
    public class_746(class_638 world, String name) { super(world, name); }
}
