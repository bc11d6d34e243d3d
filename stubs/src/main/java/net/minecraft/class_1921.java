// Stand-in for Minecraft's RenderLayer (intermediary class_1921): named render layers as singletons.
package net.minecraft;

public final class class_1921 {
    private static final class_1921 CUTOUT = new class_1921("cutout");
    private final String name;

    private class_1921(String name) { this.name = name; }

    public static class_1921 method_23581() { return CUTOUT; }

    @Override public String toString() { return name; }
}
