// Stand-in for Minecraft's StainedGlassBlock (intermediary class_2506): stained glass.
package net.minecraft;

public class class_2506 extends class_2373 {
    public class_2506(class_2251 settings) { super(settings); }
}
