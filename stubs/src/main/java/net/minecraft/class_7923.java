// Stand-in for Minecraft's Registries (intermediary class_7923): the built-in registries.
package net.minecraft;

public final class class_7923 {
    public static final class_7922<class_2248> field_41175 = new class_7922<>(key("block"));
    public static final class_7922<class_1299<?>> field_41177 = new class_7922<>(key("entity_type"));
    public static final class_7922<class_1792> field_41178 = new class_7922<>(class_7924.field_41197);
    public static final class_2378<class_2591<?>> field_41181 = new class_2378<>(key("block_entity_type"));
    public static final class_2378<class_3917<?>> field_41187 = new class_2378<>(key("menu"));
    public static final class_2378<class_9331<?>> field_49658 = new class_2378<>(key("data_component_type"));

    private class_7923() {}

    private static <T> class_5321<class_2378<T>> key(String id) {
        return class_5321.method_29180(class_2960.method_60656(id));
    }
}
