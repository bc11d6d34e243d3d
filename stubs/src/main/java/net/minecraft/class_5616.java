// Stand-in for Minecraft's BlockEntityRendererFactories (intermediary class_5616): renderer factories per block-entity type.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_5616 {
    /** Every registered factory, readable by the host. */
    public static final Map<class_2591<?>, class_5614<?>> FACTORIES = new LinkedHashMap<>();

    public static <T extends class_2586> void method_32144(class_2591<T> type, class_5614<T> factory) { FACTORIES.put(type, factory); }

    /** Host side: a new renderer for the type, or null when none is registered. */
    @SuppressWarnings("unchecked")
    public static <T extends class_2586> class_827<T> create(class_2591<T> type) {
        class_5614<T> f = (class_5614<T>) FACTORIES.get(type);
        // Builds a fresh renderer on every call with an empty context; the game builds them all
        // once per resource reload.
        return f == null ? null : f.create(new class_5614.class_5615());
    }
}
