// Stand-in for Minecraft's DrawContext (intermediary class_332): records every draw call as a readable line.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.joml.Vector3f;

public class class_332 {
    private final List<String> calls = new ArrayList<>();
    private final class_4587 pose = new class_4587();

    public List<String> calls() { return calls; }

    public class_4587 method_51448() { return pose; }

    private String at(int x, int y) {
        Vector3f p = pose.method_23760().method_23761().transformPosition(x, y, 0, new Vector3f());
        return Math.round(p.x) + "," + Math.round(p.y);
    }

    public void method_25302(class_2960 texture, int x, int y, int u, int v, int width, int height) {
        calls.add("texture " + texture + " at " + at(x, y) + " uv " + u + "," + v + " size " + width + "x" + height);
    }

    public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        // Only alpha 0 is forced opaque here, while the game also forces alpha 1 to 3, so
        // 0x02FFFFFF stays translucent here.
        if ((color & 0xFF000000) == 0) color |= 0xFF000000;
        String s = text.getString();
        calls.add("text \"" + s + "\" at " + at(x, y) + " color " + String.format("#%08X", color) + (shadow ? " shadow" : ""));
        return x + font.width(s);
    }

    /** A tooltip of the given lines at the mouse position. */
    public void tooltip(class_327 font, List<String> lines, int x, int y) {
        calls.add("tooltip " + lines + " at " + at(x, y));
    }
}
