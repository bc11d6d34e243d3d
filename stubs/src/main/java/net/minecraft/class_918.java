// Stand-in for Minecraft's ItemRenderer (intermediary class_918): item models, textured from textures/item (or textures/block) by item id.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_918 {
    private final class_3300 resources;
    private final Map<class_1792, class_1087> models = new HashMap<>();

    public class_918(class_3300 resources) { this.resources = resources; }

    public synchronized class_1087 method_4019(class_1799 stack, class_1937 world, class_1309 entity, int seed) {
        // This stub makes a cube from the item or block texture and ignores world, entity and
        // seed, while Minecraft looks up baked models.
        return models.computeIfAbsent(stack.method_7909(), item -> {
            class_2960 id = class_7923.field_41178.method_10221(item);
            String ns = id.method_12836(), path = id.method_12832();
            return class_1087.cube(id.toString(), class_1058.load(resources, class_2960.method_60655(ns, "textures/item/" + path + ".png"),
                class_2960.method_60655(ns, "textures/block/" + path + ".png")), -1);
        });
    }
}
