// Stand-in for Minecraft's TextRenderer (intermediary class_327): a fixed-pitch font for measuring text.
package net.minecraft;

public class class_327 {

    /** Width in pixels: 6 per character (5 px glyph + 1 px spacing). */
    public int width(String text) { return text.length() * 6; }
}
