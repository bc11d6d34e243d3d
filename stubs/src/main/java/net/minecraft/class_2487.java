// Stand-in for Minecraft's NbtCompound (intermediary class_2487): NBT type 10, named elements; getters default when missing.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class class_2487 implements class_2520 {
    /**
     * Keeps insertion order, unlike Minecraft's compound, whose keys are hash-ordered.
     */
    private final Map<String, class_2520> map = new LinkedHashMap<>();

    public byte method_10711() { return 10; }

    /**
     * Accepts a null value, where Minecraft throws IllegalArgumentException.
     */
    public class_2520 method_10566(String key, class_2520 value) { return map.put(key, value); }

    public class_2520 method_10580(String key) { return map.get(key); }

    public Set<String> method_10541() { return map.keySet(); }

    public boolean method_10545(String key) { return map.containsKey(key); }

    public void method_10551(String key) { map.remove(key); }

    public void method_10567(String key, byte v) { map.put(key, new class_2481(v)); }

    public void method_10556(String key, boolean v) { method_10567(key, (byte) (v ? 1 : 0)); }

    public void method_10569(String key, int v) { map.put(key, new class_2497(v)); }

    public void method_10544(String key, long v) { map.put(key, new class_2503(v)); }

    public void method_10548(String key, float v) { map.put(key, new class_2494(v)); }

    public void method_10582(String key, String v) { map.put(key, new class_2519(v)); }

    private Number num(String key) { return map.get(key) instanceof class_2514 n ? n.method_10702() : 0; }

    public byte method_10571(String key) { return num(key).byteValue(); }

    public boolean method_10577(String key) { return method_10571(key) != 0; }

    public int method_10550(String key) { return num(key).intValue(); }

    public long method_10537(String key) { return num(key).longValue(); }

    public float method_10583(String key) { return num(key).floatValue(); }

    public String method_10558(String key) { return map.get(key) instanceof class_2519 s ? s.value() : ""; }

    public class_2487 method_10562(String key) { return map.get(key) instanceof class_2487 c ? c : new class_2487(); }

    public class_2499 method_10554(String key, int type) {
        return map.get(key) instanceof class_2499 l && (l.isEmpty() || l.method_10601() == type) ? l : new class_2499();
    }

    @Override public boolean equals(Object o) { return o instanceof class_2487 c && c.map.equals(map); }

    @Override public int hashCode() { return map.hashCode(); }

    /**
     * Prints Java map syntax, not the SNBT text Minecraft prints.
     */
    @Override public String toString() { return map.toString(); }
}
