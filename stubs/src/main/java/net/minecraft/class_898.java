// Stand-in for Minecraft's EntityRenderDispatcher (intermediary class_898): living entities get a humanoid box-model renderer.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_898 {
    private final Map<class_1299<?>, class_897<?>> renderers = new HashMap<>();

    /** One renderer per entity type. */
    public class_897<?> method_3953(class_1297 entity) {
        // Every living entity gets a humanoid model here, unlike Minecraft's per-type renderer
        // factories.
        return renderers.computeIfAbsent(entity.method_5864(),
            t -> entity instanceof class_1309 ? new class_922<>(class_583.humanoid()) : new class_897<>());
    }
}
