// Stand-in for Minecraft's WorldSavePath (intermediary class_5218): a path relative to the world folder.
package net.minecraft;

public final class class_5218 {
    public static final class_5218 field_24188 = new class_5218(".");

    private final String path;

    private class_5218(String path) { this.path = path; }

    /** Host: the relative path. */
    public String method_27423() { return path; }
}
