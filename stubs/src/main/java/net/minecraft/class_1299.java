// Stand-in for Minecraft's EntityType (intermediary class_1299): a factory and box size, registered in class_7923.field_41177.
package net.minecraft;

import java.util.function.BiFunction;

public final class class_1299<T extends class_1297> {
    public static final class_1299<class_1657> field_6097 = register("player", null, 0.6f, 1.8f);
    public static final class_1299<class_1642> field_6051 = register("zombie", class_1642::new, 0.6f, 1.95f);
    public static final class_1299<class_1542> field_6052 = register("item",
            (t, w) -> new class_1542(w, 0, 0, 0, class_1799.field_8037), 0.25f, 0.25f);

    private final BiFunction<class_1299<T>, class_1937, T> factory;
    final float width, height;

    private class_1299(BiFunction<class_1299<T>, class_1937, T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    private static <T extends class_1297> class_1299<T> register(String id, BiFunction<class_1299<T>, class_1937, T> f, float w, float h) {
        return class_2378.method_10230(class_7923.field_41177, class_2960.method_60656(id), new class_1299<>(f, w, h));
    }

    /** A new entity in that world, or null for types that cannot be created this way (the player). */
    public T method_5883(class_1937 world) { return factory == null ? null : factory.apply(this, world); }
}
