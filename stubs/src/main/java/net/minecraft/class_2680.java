// Stand-in for Minecraft's BlockState (intermediary class_2680): a block with one value for each of its properties.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Comparable<?>> values;

    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public class_2248 method_26204() { return block; }

    /** Property values, in property-name order. */
    public Map<class_2769<?>, Comparable<?>> method_11656() { return values; }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        return (T) v;
    }

    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this);
        Map<class_2769<?>, Comparable<?>> m = new LinkedHashMap<>(values);
        m.put(property, value);
        class_2680 s = block.method_9595().get(m);
        if (s == null) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + this);
        return s;
    }

    public boolean method_26215() { return block.field_23155.air; }

    public class_3620 method_26205(class_1922 world, class_2338 pos) { return block.method_26403(); }

    public class_2464 method_26217() { return block.method_9604(this); }

    public class_265 method_26218(class_1922 world, class_2338 pos) { return block.method_9530(this, world, pos, class_3726.method_16194()); }

    public class_3610 method_26227() { return block.method_9545(this); }

    public class_2680 method_26186(class_2470 rotation) { return block.method_9598(this, rotation); }

    public class_2680 method_26185(class_2415 mirror) { return block.method_9569(this, mirror); }

    public boolean method_31709() { return block instanceof class_2343; }

    public class_1269 method_55781(class_1937 world, class_1657 player, class_3965 hit) {
        return block.method_55766(this, world, hit.method_17777(), player, hit);
    }

    /**
     * Each value prints with its own toString here, while the game prints it through its
     * property's name method as class_2259 does. The two only match when a value's toString equals
     * its name.
     */
    @Override public String toString() {
        return "Block{" + class_7923.field_41175.method_10221(block) + "}" + (values.isEmpty() ? "" : values.entrySet().stream()
                .map(e -> e.getKey().method_11899() + "=" + e.getValue()).collect(Collectors.joining(",", "[", "]")));
    }
}
