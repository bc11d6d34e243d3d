// Stand-in for Minecraft's PalettedContainer (intermediary class_2841): a plain n*n*n array, allocated on first write.
package net.minecraft;

import java.util.Arrays;

public class class_2841<T> implements class_7522<T> {
    private final int n;
    private final T fill;
    private Object[] data;

    public class_2841(int n, T fill) {
        this.n = n;
        this.fill = fill;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T method_12321(int x, int y, int z) {
        return data == null ? fill : (T) data[(y * n + z) * n + x];
    }

    /** Host: stores a value, returning the previous one. */
    public T set(int x, int y, int z, T v) {
        T old = method_12321(x, y, z);
        if (data == null) {
            data = new Object[n * n * n];
            Arrays.fill(data, fill);
        }
        data[(y * n + z) * n + x] = v;
        return old;
    }

    public class_2841<T> method_39957() {
        class_2841<T> c = new class_2841<>(n, fill);
        c.data = data == null ? null : data.clone();
        return c;
    }
}
