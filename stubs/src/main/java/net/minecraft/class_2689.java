// Stand-in for Minecraft's StateManager (intermediary class_2689): every combination of an owner's property values.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiFunction;

public class class_2689<O, S> {
    private final List<S> states;
    private final Map<Map<class_2769<?>, Comparable<?>>, S> index = new HashMap<>();

    private class_2689(O owner, List<class_2769<?>> props, BiFunction<O, Map<class_2769<?>, Comparable<?>>, S> factory) {
        List<Map<class_2769<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (class_2769<?> p : props) {
            List<Map<class_2769<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<class_2769<?>, Comparable<?>> c : combos)
                for (Comparable<?> v : p.method_11898()) {
                    Map<class_2769<?>, Comparable<?>> m = new LinkedHashMap<>(c);
                    m.put(p, v);
                    next.add(m);
                }
            combos = next;
        }
        List<S> all = new ArrayList<>();
        for (Map<class_2769<?>, Comparable<?>> c : combos) {
            S s = factory.apply(owner, Collections.unmodifiableMap(c));
            index.put(c, s);
            all.add(s);
        }
        states = Collections.unmodifiableList(all);
    }

    public List<S> method_11662() { return states; }

    public S method_11664() { return states.get(0); }

    /** The state with exactly these property values, or null. */
    S get(Map<class_2769<?>, Comparable<?>> values) { return index.get(values); }

    public static class class_2690<O, S> {
        private final O owner;
        private final Map<String, class_2769<?>> props = new TreeMap<>();

        public class_2690(O owner) { this.owner = owner; }

        /**
         * Checks only for repeated names, unlike Minecraft, which also rejects invalid names and
         * properties with fewer than two values.
         */
        public class_2690<O, S> method_11667(class_2769<?>... properties) {
            for (class_2769<?> p : properties)
                if (props.putIfAbsent(p.method_11899(), p) != null) throw new IllegalArgumentException("Duplicate property " + p);
            return this;
        }

        public class_2689<O, S> method_11668(BiFunction<O, Map<class_2769<?>, Comparable<?>>, S> factory) {
            return new class_2689<>(owner, new ArrayList<>(props.values()), factory);
        }
    }
}
