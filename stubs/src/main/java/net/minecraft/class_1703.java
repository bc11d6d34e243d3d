// Stand-in for Minecraft's ScreenHandler (intermediary class_1703): a menu of slots and synced int properties.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1703 {
    public final class_2371<class_1735> field_7761 = class_2371.method_10211();
    private final List<class_3913> properties = new ArrayList<>();

    /**
     * The type and sync id are ignored here, while the game's ScreenHandler keeps both.
     */
    protected class_1703(class_3917<?> type, int syncId) {}

    public static void method_17359(class_1263 inv, int expected) {
        if (inv.method_5439() < expected) throw new IllegalArgumentException("Container size " + inv.method_5439() + " is smaller than expected " + expected);
    }

    protected class_1735 method_7621(class_1735 slot) {
        slot.field_7874 = field_7761.size();
        field_7761.add(slot);
        return slot;
    }

    protected void method_17360(class_3913 data) { properties.add(data); }

    /** Writes a synced property (its index runs across the added delegates in order). */
    public void method_7606(int index, int value) {
        for (class_3913 d : properties) {
            if (index < d.method_17389()) {
                d.method_17391(index, value);
                return;
            }
            index -= d.method_17389();
        }
    }

    public abstract boolean method_7597(class_1657 player);

    public abstract class_1799 method_7601(class_1657 player, int slot);

    public void method_7595(class_1657 player) {}

    /** Merges the stack into matching stacks in [start, end), then into empty slots; true if anything moved. */
    protected boolean method_7616(class_1799 stack, int start, int end, boolean fromLast) {
        boolean moved = false;
        // After merging, the game puts the remainder only into the first fitting empty slot and
        // stops, whereas this second pass goes on filling empty slots while items remain.
        for (int pass = 0; pass < 2; pass++) {
            for (int k = 0; k < end - start && !stack.method_7960(); k++) {
                class_1735 slot = field_7761.get(fromLast ? end - 1 - k : start + k);
                class_1799 in = slot.method_7677();
                if (!slot.method_7680(stack) || (pass == 0 ? in.method_7960() || !class_1799.method_31577(in, stack) : !in.method_7960()))
                    continue;
                int n = Math.min(stack.method_7947(), slot.method_7676(stack) - in.method_7947());
                if (n <= 0) continue;
                if (pass == 0) {
                    in.method_7933(n);
                    stack.method_7934(n);
                } else slot.method_53512(stack.method_7971(n));
                slot.method_7668();
                moved = true;
            }
        }
        return moved;
    }
}
