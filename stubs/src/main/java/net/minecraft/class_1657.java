// Stand-in for Minecraft's PlayerEntity (intermediary class_1657): a named player with an inventory and an open menu.
package net.minecraft;

import java.util.OptionalInt;

public class class_1657 extends class_1309 {
    private final class_1661 inventory = new class_1661(this);
    public final String name;
    public class_1703 field_7512;
    private int nextSyncId;

    public class_1657(class_1937 world, String name) {
        super(class_1299.field_6097, world);
        this.name = name;
    }

    public class_1661 method_31548() { return inventory; }

    public OptionalInt method_17355(class_3908 factory) {
        if (field_7512 != null) method_7346();
        nextSyncId = nextSyncId % 100 + 1;
        class_1703 menu = factory.method_17357(nextSyncId, inventory, this);
        if (menu == null) return OptionalInt.empty();
        field_7512 = menu;
        return OptionalInt.of(nextSyncId);
    }

    /** Closes the open menu. */
    public void method_7346() {
        if (field_7512 != null) field_7512.method_7595(this);
        // No menu is left open here, whereas in the game the field falls back to the player's own
        // inventory menu.
        field_7512 = null;
    }

}
