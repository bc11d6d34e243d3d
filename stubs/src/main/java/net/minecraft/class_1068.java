// Stand-in for Minecraft's DefaultSkinHelper (intermediary class_1068): the default player skin.
package net.minecraft;

public final class class_1068 {
    public static class_2960 method_4649() { return class_2960.method_60656("textures/entity/player/wide/steve.png"); }
}
