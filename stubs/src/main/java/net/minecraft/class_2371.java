// Stand-in for Minecraft's DefaultedList (intermediary class_2371): a list that rejects null; ofSize is fixed-size.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * clear on a list from method_10213 throws here, unlike Minecraft, which resets every slot to the
 * default value.
 */
public class class_2371<E> extends AbstractList<E> {
    private final List<E> list;

    private class_2371(List<E> list) { this.list = list; }

    @SuppressWarnings("unchecked")
    public static <E> class_2371<E> method_10213(int size, E defaultValue) {
        Object[] a = new Object[size];
        Arrays.fill(a, Objects.requireNonNull(defaultValue));
        return new class_2371<>((List<E>) Arrays.asList(a));
    }

    public static <E> class_2371<E> method_10211() { return new class_2371<>(new ArrayList<>()); }

    @Override public E get(int i) { return list.get(i); }

    @Override public E set(int i, E e) { return list.set(i, Objects.requireNonNull(e)); }

    @Override public void add(int i, E e) { list.add(i, Objects.requireNonNull(e)); }

    @Override public E remove(int i) { return list.remove(i); }

    @Override public int size() { return list.size(); }
}
