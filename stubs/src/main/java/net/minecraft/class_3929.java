// Stand-in for Minecraft's HandledScreens (intermediary class_3929): screen factories per menu type.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_3929 {
    private static final Map<class_3917<?>, class_3930<?, ?>> PROVIDERS = new HashMap<>();

    public static <M extends class_1703, U extends class_437> void method_17542(class_3917<M> type, class_3930<M, U> factory) {
        // A second registration for a type silently replaces the first; Minecraft throws
        // IllegalStateException on duplicates.
        PROVIDERS.put(type, factory);
    }

    /** Host side: the screen the registered factory builds for a menu of that type, or null when none is registered. */
    @SuppressWarnings("unchecked")
    public static <M extends class_1703> class_437 open(class_3917<M> type, M menu, class_1661 inventory, class_2561 title) {
        class_3930<M, ?> f = (class_3930<M, ?>) PROVIDERS.get(type);
        return f == null ? null : f.method_17543(menu, inventory, title);
    }

    @FunctionalInterface
    public interface class_3930<T extends class_1703, U extends class_437> {
        U method_17543(T handler, class_1661 playerInventory, class_2561 title);
    }
}
