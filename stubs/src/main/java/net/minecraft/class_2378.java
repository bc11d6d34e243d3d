// Stand-in for Minecraft's Registry (intermediary class_2378): ids to values, iterable in registration order.
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class class_2378<T> implements Iterable<T> {
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();

    public class_2378(class_5321<? extends class_2378<T>> key) {}

    /**
     * Never refuses a late registration, unlike Minecraft, whose registries throw once frozen.
     */
    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        synchronized (registry) {
            if (registry.byId.containsKey(id) || registry.ids.containsKey(value)) throw new IllegalStateException("Already registered: " + id);
            registry.byId.put(id, value);
            registry.ids.put(value, id);
        }
        if (value instanceof class_2248 block && registry == (Object) class_7923.field_41175)
            for (class_2680 s : block.method_9595().method_11662()) class_2248.field_10651.method_10205(s);
        return value;
    }

    public synchronized class_2960 method_10221(T value) { return ids.get(value); }

    /**
     * An unknown or null id gives null for every registry here, while Minecraft's block and item
     * registries are defaulted and give air.
     */
    public synchronized T method_10223(class_2960 id) { return id == null ? null : byId.get(id); }

    public Optional<T> method_17966(class_2960 id) { return Optional.ofNullable(method_10223(id)); }

    @Override public synchronized Iterator<T> iterator() { return java.util.List.copyOf(byId.values()).iterator(); }
}
