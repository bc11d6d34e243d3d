// Stand-in for Minecraft's IdList (intermediary class_2361): dense ids 0..n-1 for values.
package net.minecraft;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class class_2361<T> implements Iterable<T> {
    private final List<T> list = new ArrayList<>();
    private final Map<T, Integer> ids = new IdentityHashMap<>();

    public synchronized void method_10205(T value) {
        // A repeated value keeps its first id here; the game's IdList assigns it the next one.
        if (ids.putIfAbsent(value, list.size()) == null) list.add(value);
    }

    public synchronized T method_10200(int id) { return id >= 0 && id < list.size() ? list.get(id) : null; }

    public synchronized int method_10206(T value) { return ids.getOrDefault(value, -1); }

    public synchronized int method_10204() { return list.size(); }

    @Override public synchronized Iterator<T> iterator() { return List.copyOf(list).iterator(); }
}
