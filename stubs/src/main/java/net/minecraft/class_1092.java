// Stand-in for Minecraft's BakedModelManager (intermediary class_1092): block-state models plus the models added through ModelLoadingPlugin.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;

public class class_1092 {
    private final Map<class_2960, class_1087> standalone = new HashMap<>();

    /** Bakes every model-rendered block state, then every model the registered plugins add (a cube textured from assets/ns/textures/path.png). */
    public class_1092(class_3300 resources, class_773 blocks) {
        for (class_2248 block : class_7923.field_41175)
            for (class_2680 s : block.method_9595().method_11662())
                if (s.method_26217() == class_2464.field_11458) blocks.model(s);
        // Each added id becomes a cube textured from textures/<path>.png, whereas with Fabric the
        // id names a model that is loaded from its JSON file.
        for (ModelLoadingPlugin p : ModelLoadingPlugin.PLUGINS)
            p.onInitializeModelLoader(ids -> {
                for (class_2960 id : ids) {
                    standalone.put(id, class_1087.cube(id.toString(),
                        class_1058.load(resources, class_2960.method_60655(id.method_12836(), "textures/" + id.method_12832() + ".png")), -1));
                }
            });
    }

    /** Fabric's getModel for standalone models: null when absent. */
    public class_1087 getModel(class_2960 id) { return standalone.get(id); }
}
