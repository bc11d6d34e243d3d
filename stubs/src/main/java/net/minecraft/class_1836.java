// Stand-in for Minecraft's TooltipType (intermediary class_1836): basic or advanced (F3+H) tooltips.
package net.minecraft;

public interface class_1836 {
    class_1836 field_41070 = () -> false;
    class_1836 field_41071 = () -> true;

    boolean method_8035();
}
