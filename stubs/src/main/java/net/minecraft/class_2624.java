// Stand-in for Minecraft's LockableContainerBlockEntity (intermediary class_2624): a block entity that is an inventory and opens a menu.
package net.minecraft;

public abstract class class_2624 extends class_2586 implements class_1263, class_3908 {
    protected class_2624(class_2591<?> type, class_2338 pos, class_2680 state) { super(type, pos, state); }

    protected abstract class_2371<class_1799> method_11282();

    protected abstract void method_11281(class_2371<class_1799> stacks);

    protected abstract class_2561 method_17823();

    protected abstract class_1703 method_5465(int syncId, class_1661 inventory);

    public class_1799 method_5438(int slot) { return method_11282().get(slot); }

    public void method_5447(int slot, class_1799 stack) {
        method_11282().set(slot, stack);
        if (stack.method_7947() > method_58350(stack)) stack.method_7939(method_58350(stack));
        method_5431();
    }

    /** Usable while this is still the block entity at its position and the player is within 8 blocks. */
    public boolean method_5443(class_1657 player) {
        if (field_11863 == null || field_11863.method_8321(field_11867) != this) return false;
        double dx = player.method_23317() - field_11867.method_10263() - 0.5, dy = player.method_23318() - field_11867.method_10264() - 0.5,
                dz = player.method_23321() - field_11867.method_10260() - 0.5;
        return dx * dx + dy * dy + dz * dz <= 64;
    }

    /**
     * Always the container name; Minecraft prefers a custom name when one is set.
     */
    @Override public class_2561 method_5476() { return method_17823(); }

    /**
     * No lock check here; Minecraft returns null when the player does not hold the lock's key.
     */
    @Override public class_1703 method_17357(int syncId, class_1661 inventory, class_1657 player) { return method_5465(syncId, inventory); }
}
