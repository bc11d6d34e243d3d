// Stand-in for Minecraft's ItemStack (intermediary class_1799): an item, a count and data components.
package net.minecraft;

import blue.endless.jankson.Jankson;
import blue.endless.jankson.JsonArray;
import blue.endless.jankson.JsonElement;
import blue.endless.jankson.JsonObject;
import blue.endless.jankson.JsonPrimitive;
import com.mojang.serialization.Codec;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null, 0);
    private static final Map<class_6862<?>, Set<class_2960>> TAGS = new ConcurrentHashMap<>();
    private final class_1792 item;
    private int count;
    private final class_9323 components = new class_9323();

    public class_1799(class_1935 item) { this(item, 1); }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
    }

    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }

    public boolean method_7960() { return item == null || item == class_1802.field_8162 || count <= 0; }

    public int method_7947() { return method_7960() ? 0 : count; }

    public void method_7939(int count) { if (this != field_8037) this.count = count; }

    public void method_7934(int n) { method_7939(count - n); }

    public void method_7933(int n) { method_7939(count + n); }

    /**
     * This is taken from the item here, whereas the game reads the stack's max stack size
     * component, so a single stack can override it.
     */
    public int method_7914() { return method_7960() ? 0 : item.method_7882(); }

    public boolean method_31574(class_1792 item) { return method_7909() == item; }

    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 c = new class_1799(item, count);
        c.components.map.putAll(components.map);
        return c;
    }

    /** Splits off up to n items into a new stack. */
    public class_1799 method_7971(int n) {
        class_1799 c = method_7972();
        int k = Math.min(n, method_7947());
        if (k > 0) c.method_7939(k);
        method_7934(k);
        return k > 0 ? c : field_8037;
    }

    public class_9323 method_57353() { return components; }

    public <T> T method_57824(class_9331<T> type) { return components.method_58694(type); }

    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) {
        if (this == field_8037) return null;
        return (T) (value == null ? components.map.remove(type) : components.map.put(type, value));
    }

    /** Same item and equal components. */
    public static boolean method_31577(class_1799 a, class_1799 b) {
        return a.method_7909() == b.method_7909() && (a.method_7960() && b.method_7960() || a.components.map.equals(b.components.map));
    }

    public boolean method_31573(class_6862<class_1792> tag) {
        return !method_7960() && tagValues(tag.id()).contains(class_7923.field_41178.method_10221(item));
    }

    /**
     * Tags are read here from every data/ns/tags/item JSON on the class path on first use and then
     * cached. The game binds tags from loaded data packs, where "replace" can drop earlier
     * entries; that key is ignored here, as is "required".
     */
    private static Set<class_2960> tagValues(class_2960 tag) {
        Set<class_2960> cached = TAGS.get(new class_6862<>(class_7924.field_41197, tag));
        if (cached != null) return cached;
        Set<class_2960> out = new HashSet<>();
        try {
            Enumeration<URL> e = class_1799.class.getClassLoader()
                    .getResources("data/" + tag.method_12836() + "/tags/item/" + tag.method_12832() + ".json");
            while (e.hasMoreElements()) {
                try (InputStream in = e.nextElement().openStream()) {
                    JsonObject o = Jankson.builder().build().load(in);
                    JsonArray values = o.get(JsonArray.class, "values");
                    if (values != null) for (JsonElement v : values) {
                        String s = v instanceof JsonPrimitive p ? p.asString() : ((JsonObject) v).get(String.class, "id");
                        if (s.startsWith("#")) out.addAll(tagValues(class_2960.method_12829(s.substring(1))));
                        else out.add(class_2960.method_12829(s));
                    }
                }
            }
        } catch (Exception ex) {
            throw new IllegalStateException("Cannot read item tag " + tag, ex);
        }
        TAGS.put(new class_6862<>(class_7924.field_41197, tag), out);
        return out;
    }

    /** Saves the stack as a compound: "id", "count" and "components" (each encoded with its type's codec). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public class_2520 method_57358(class_7225.class_7874 registries) {
        if (method_7960()) throw new IllegalStateException("Cannot encode empty ItemStack");
        class_2487 tag = new class_2487();
        tag.method_10582("id", class_7923.field_41178.method_10221(item).toString());
        tag.method_10569("count", count);
        class_2487 comps = new class_2487();
        // Every component is saved, as items here have no default components. The game saves only
        // the changes from the item's defaults and marks removed ones with a leading "!".
        for (Map.Entry<class_9331<?>, Object> e : components.map.entrySet()) {
            Codec codec = e.getKey().method_57875();
            if (codec != null) comps.method_10566(class_7923.field_49658.method_10221(e.getKey()).toString(), toNbt(codec.encode(e.getValue())));
        }
        if (!comps.method_10541().isEmpty()) tag.method_10566("components", comps);
        return tag;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Optional<class_1799> method_57360(class_7225.class_7874 registries, class_2520 nbt) {
        if (!(nbt instanceof class_2487 tag)) return Optional.empty();
        class_1792 item = class_7923.field_41178.method_10223(class_2960.method_12829(tag.method_10558("id")));
        if (item == null) return Optional.empty();
        class_1799 stack = new class_1799(item, tag.method_10545("count") ? tag.method_10550("count") : 1);
        class_2487 comps = tag.method_10562("components");
        for (String key : comps.method_10541()) {
            class_9331 type = class_7923.field_49658.method_10223(class_2960.method_12829(key));
            if (type != null && type.method_57875() != null)
                stack.components.map.put(type, type.method_57875().decode(fromNbt(comps.method_10580(key))));
        }
        return Optional.of(stack);
    }

    private static class_2520 toNbt(Object o) {
        if (o instanceof Map<?, ?> m) {
            class_2487 c = new class_2487();
            m.forEach((k, v) -> c.method_10566(String.valueOf(k), toNbt(v)));
            return c;
        }
        if (o instanceof List<?> l) {
            class_2499 list = new class_2499();
            for (Object v : l) list.add(toNbt(v));
            return list;
        }
        if (o instanceof Boolean b) return new class_2481((byte) (b ? 1 : 0));
        if (o instanceof Byte b) return new class_2481(b);
        if (o instanceof Integer || o instanceof Short) return new class_2497(((Number) o).intValue());
        if (o instanceof Long v) return new class_2503(v);
        if (o instanceof Float v) return new class_2494(v);
        if (o instanceof Double v) return new class_2489(v);
        if (o instanceof String s) return new class_2519(s);
        if (o instanceof int[] a) return new class_2495(a);
        if (o instanceof byte[] a) return new class_2479(a);
        throw new IllegalArgumentException("Cannot store " + o + " as NBT");
    }

    private static Object fromNbt(class_2520 e) {
        if (e instanceof class_2487 c) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (String k : c.method_10541()) m.put(k, fromNbt(c.method_10580(k)));
            return m;
        }
        if (e instanceof class_2499 l) {
            List<Object> out = new ArrayList<>();
            for (class_2520 v : l) out.add(fromNbt(v));
            return out;
        }
        if (e instanceof class_2514 n) return n.method_10702();
        if (e instanceof class_2519 s) return s.value();
        if (e instanceof class_2495 a) return a.method_10588();
        return ((class_2479) e).method_10521();
    }

    @Override public String toString() { return method_7947() + " " + method_7909(); }
}
