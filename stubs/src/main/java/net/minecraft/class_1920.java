// Stand-in for Minecraft's BlockRenderView (intermediary class_1920): the block view colour providers read; only a parameter type here.
package net.minecraft;

public interface class_1920 extends class_1922 {}
