/*
 * Menu for the video recorder: it lays out the disc slot, the map slot, six take-only output slots
 * and the player's inventory, and exposes the recorder's five synced values through getters. The
 * two-argument constructor builds it on a plain container and a fresh data array, while the server
 * passes the block entity and its data object. Shift-clicks move machine items into the player
 * inventory and route discs and maps from the player inventory to their input slots.
 */
package dev.eml.cameras.block;

import dev.eml.cameras.Registration;
import dev.eml.cameras.compat.ExposureCompat;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_3913;
import net.minecraft.class_3919;

public class VideoRecorderMenu extends class_1703 {
    public static final int DATA_COUNT = 5;

    private final class_1263 container;
    private final class_3913 data;

    public VideoRecorderMenu(int id, class_1661 inventory) {
        // Used where no block entity is at hand; the container has SIZE slots and the array
        // DATA_COUNT values.
        this(id, inventory, new class_1277(VideoRecorderBlockEntity.SIZE), new class_3919(DATA_COUNT));
    }

    public VideoRecorderMenu(int id, class_1661 inv, class_1263 container, class_3913 data) {
        super(Registration.VIDEO_RECORDER_MENU, id);
        // Checks the container against SIZE before any slot is added.
        method_17359(container, VideoRecorderBlockEntity.SIZE);
        this.container = container;
        this.data = data;
        container.method_5435(inv.field_7546);

        method_7621(new Filtered(container, VideoRecorderBlockEntity.DISC_SLOT, 26, 20));    // disc
        method_7621(new Filtered(container, VideoRecorderBlockEntity.MAP_SLOT, 26, 44));    // map
        for (int i = 0; i < VideoRecorderBlockEntity.OUTPUT_SLOTS; i++) {
            // Outputs sit in one row, 18 pixels apart starting at x 62.
            method_7621(new Output(container, VideoRecorderBlockEntity.OUTPUT_START + i, 62 + i * 18, 44));
        }

        // Player slots come after the SIZE machine slots: inventory indices 9 to 35 in three rows,
        // then the hotbar 0 to 8. quickMove relies on this order.
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) {
                method_7621(new class_1735(inv, c + r * 9 + 9, 8 + c * 18, 84 + r * 18));
            }
        }
        for (int c = 0; c < 9; c++) {
            method_7621(new class_1735(inv, c, 8 + c * 18, 142));
        }
        method_17360(data);
    }

    /**
     * Indices 0 to 4 follow the order of the block entity's data getter.
     */
    public int state() { return data.method_17390(0); }

    public int frames() { return data.method_17390(1); }

    public int capacity() { return data.method_17390(2); }

    public int fps() { return data.method_17390(3); }

    public int camera() { return data.method_17390(4); }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        class_1735 slot = field_7761.get(index);
        if (!slot.method_7681()) return class_1799.field_8037;
        class_1799 stack = slot.method_7677();
        class_1799 copy = stack.method_7972();
        final int machineSlots = VideoRecorderBlockEntity.SIZE;       // disc + map + 6 outputs
        // Machine-slot stacks move into the player part, from index SIZE to the end, filling from
        // the end backwards.
        if (index < machineSlots) {
            if (!method_7616(stack, machineSlots, field_7761.size(), true)) return class_1799.field_8037;
        } else {
            // route discs and maps to their input slot; anything else stays put
            int target = stack.method_31574(Registration.VIDEO_DISC) ? VideoRecorderBlockEntity.DISC_SLOT
                    : (VideoRecorderBlockEntity.isEmptyMap(stack) || ExposureCompat.isPhotoPaper(stack))
                    ? VideoRecorderBlockEntity.MAP_SLOT : -1;
            // Items that are neither discs nor maps, or that don't fit, stay put and return empty.
            if (target < 0 || !method_7616(stack, target, target + 1, false)) return class_1799.field_8037;
        }
        if (stack.method_7960()) slot.method_53512(class_1799.field_8037);
        else slot.method_7668();
        return copy;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return container.method_5443(player);
    }

    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        container.method_5432(player);
    }

    private static final class Filtered extends class_1735 {
        Filtered(class_1263 c, int i, int x, int y) { super(c, i, x, y); }

        @Override
        public boolean method_7680(class_1799 stack) {
            return field_7871.method_5437(method_34266(), stack);
        }

        @Override
        public int method_7675() {
            // The disc slot holds one item; the map slot allows up to 64.
            return method_34266() == VideoRecorderBlockEntity.DISC_SLOT ? 1 : 64;
        }
    }

    private static final class Output extends class_1735 {
        Output(class_1263 c, int i, int x, int y) { super(c, i, x, y); }

        @Override
        public boolean method_7680(class_1799 stack) {
            // Players can take from output slots but never place into them.
            return false;
        }
    }
}
