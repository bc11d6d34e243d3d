// Stand-in for Minecraft's ComponentMap (intermediary class_9323): data components by type; class_9324 builds one.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_9323 implements class_2586.class_9473 {
    final Map<class_9331<?>, Object> map = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    @Override public <T> T method_58694(class_9331<T> type) { return (T) map.get(type); }

    public static final class class_9324 {
        private final class_9323 result = new class_9323();

        public <T> class_9324 method_57840(class_9331<T> type, T value) {
            result.map.put(type, value);
            return this;
        }

        /**
         * This stub hands out the builder's own map, so later adds alter it, while Minecraft
         * builds a fresh map.
         */
        public class_9323 method_57838() { return result; }
    }
}
