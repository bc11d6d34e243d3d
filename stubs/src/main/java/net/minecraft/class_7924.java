// Stand-in for Minecraft's RegistryKeys (intermediary class_7924): keys of the registries.
package net.minecraft;

public final class class_7924 {
    public static final class_5321<class_2378<class_1792>> field_41197 = class_5321.method_29180(class_2960.method_60656("item"));
    public static final class_5321<class_2378<class_1761>> field_44688 = class_5321.method_29180(class_2960.method_60656("creative_mode_tab"));

    private class_7924() {}
}
