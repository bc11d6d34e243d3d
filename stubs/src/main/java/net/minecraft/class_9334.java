// Stand-in for Minecraft's DataComponentTypes (intermediary class_9334): the vanilla components the mod uses.
package net.minecraft;

import com.mojang.serialization.Codec;

public final class class_9334 {
    private class_9334() {}

    /**
     * This is a plain-string codec, unlike Minecraft's full text codec, so any styling on the name
     * is lost.
     */
    public static final class_9331<class_2561> field_49631 = register("custom_name",
            class_9331.<class_2561>method_57873().method_57881(Codec.STRING.xmap(class_2561::method_43470, class_2561::getString)));
    public static final class_9331<class_9209> field_49646 = register("map_id",
            class_9331.<class_9209>method_57873().method_57881(Codec.INT.xmap(class_9209::new, class_9209::id)));

    private static <T> class_9331<T> register(String id, class_9331.class_9332<T> builder) {
        return class_2378.method_10230(class_7923.field_49658, class_2960.method_60656(id), builder.method_57880());
    }
}
