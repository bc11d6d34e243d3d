// Stand-in for Minecraft's BlockEntity (intermediary class_2586): per-position data of a block, saved to NBT.
package net.minecraft;

public abstract class class_2586 {
    private final class_2591<?> type;
    protected class_1937 field_11863;
    protected final class_2338 field_11867;
    private class_2680 cachedState;
    private boolean removed;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.type = type;
        field_11867 = pos;
        cachedState = state;
    }

    public class_2591<?> method_11017() { return type; }

    public class_1937 method_10997() { return field_11863; }

    public void method_31662(class_1937 world) { field_11863 = world; }

    public class_2338 method_11016() { return field_11867; }

    public class_2680 method_11010() { return cachedState; }

    public void method_31664(class_2680 state) { cachedState = state; }

    public void method_11012() { removed = true; }

    public boolean method_11015() { return removed; }

    /**
     * Does nothing here; in Minecraft it marks the chunk as needing a save and updates
     * comparators.
     */
    public void method_5431() {}

    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {}

    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {}

    /**
     * Skips the components tag that Minecraft's read also restores.
     */
    public final void method_58690(class_2487 nbt, class_7225.class_7874 registries) { method_11014(nbt, registries); }

    public final class_2487 method_38244(class_7225.class_7874 registries) {
        class_2487 nbt = new class_2487();
        method_11007(nbt, registries);
        return nbt;
    }

    public final class_2487 method_38242(class_7225.class_7874 registries) {
        class_2487 nbt = method_38244(registries);
        nbt.method_10582("id", class_7923.field_41181.method_10221(type).toString());
        nbt.method_10569("x", field_11867.method_10263());
        nbt.method_10569("y", field_11867.method_10264());
        nbt.method_10569("z", field_11867.method_10260());
        return nbt;
    }

    /** A block entity of the type named by "id", loaded from the tag; null when the type is unknown. */
    public static class_2586 method_11005(class_2338 pos, class_2680 state, class_2487 nbt, class_7225.class_7874 registries) {
        class_2591<?> t = class_7923.field_41181.method_10223(class_2960.method_12829(nbt.method_10558("id")));
        if (t == null) return null;
        // Exceptions from creating or loading the block entity propagate here; Minecraft logs them
        // and returns null.
        class_2586 be = t.method_11032(pos, state);
        be.method_58690(nbt, registries);
        return be;
    }

    public class_2487 method_16887(class_7225.class_7874 registries) { return new class_2487(); }

    public class_2596<class_2602> method_38235() { return null; }

    protected void method_57568(class_9473 components) {}

    protected void method_57567(class_9323.class_9324 builder) {}

    public void method_57569(class_2487 nbt) {}

    public final void method_58683(class_1799 stack) { method_57568(stack.method_57353()); }

    public final class_9323 method_58693() {
        class_9323.class_9324 b = new class_9323.class_9324();
        method_57567(b);
        return b.method_57838();
    }

    public interface class_9473 {
        <T> T method_58694(class_9331<T> type);
    }
}
