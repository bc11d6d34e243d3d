// Stand-in for Minecraft's PersistentState (intermediary class_18): saved data written by class_26 when dirty.
package net.minecraft;

import java.util.function.BiFunction;
import java.util.function.Supplier;

public abstract class class_18 {
    private boolean dirty;

    public abstract class_2487 method_75(class_2487 tag, class_7225.class_7874 registries);

    public void method_80() { dirty = true; }
    public void method_78(boolean dirty) { this.dirty = dirty; }
    public boolean method_79() { return dirty; }

    /** Type: how a manager creates a fresh instance or loads a saved one. Not generic, so raw-style construction with method references compiles. */
    public record class_8645(Supplier<? extends class_18> create,
                             BiFunction<class_2487, class_7225.class_7874, ? extends class_18> load,
                             class_4284 fixType) {
    }
}
