// Stand-in for Fabric API's ItemGroupEvents: per-tab entry modification events.
package net.fabricmc.fabric.api.itemgroup.v1;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1761;
import net.minecraft.class_1799;
import net.minecraft.class_5321;

public final class ItemGroupEvents {
    private static final Map<class_5321<class_1761>, Event<ModifyEntries>> EVENTS = new ConcurrentHashMap<>();

    public static Event<ModifyEntries> modifyEntriesEvent(class_5321<class_1761> tab) {
        return EVENTS.computeIfAbsent(tab, k -> new Event<>(l -> e -> l.forEach(c -> c.modifyEntries(e))));
    }

    /** Host: builds the tab's entries by running its listeners. */
    public static List<class_1799> entries(class_5321<class_1761> tab) {
        FabricItemGroupEntries e = new FabricItemGroupEntries();
        modifyEntriesEvent(tab).invoker().modifyEntries(e);
        return e.stacks();
    }

    public interface ModifyEntries { void modifyEntries(FabricItemGroupEntries entries); }
}
