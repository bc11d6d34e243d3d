// Stand-in for Minecraft's TintedGlassBlock (intermediary class_5555): tinted glass.
package net.minecraft;

public class class_5555 extends class_2373 {
    public class_5555(class_2251 settings) { super(settings); }
}
