// Stand-in for Minecraft's TranslucentBlock (intermediary class_2373): glass, ice and similar see-through blocks.
package net.minecraft;

public class class_2373 extends class_2248 {
    public class_2373(class_2251 settings) { super(settings); }
}
