// Stand-in for Minecraft's BlockModels (intermediary class_773): the model of each block state.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_773 {
    private final class_3300 resources;
    private final Map<class_2680, class_1087> models = new HashMap<>();

    public class_773(class_3300 resources) { this.resources = resources; }

    /**
     * The state's cube model, textured from assets/ns/textures/block/path.png (or path_still.png, the fluids'
     * name); grass and leaves get tint index 0.
     */
    public synchronized class_1087 model(class_2680 state) {
        // Blockstate and model JSON files are never read here, unlike the game; each state's model
        // is built once and cached.
        return models.computeIfAbsent(state, s -> {
            class_2960 id = class_7923.field_41175.method_10221(s.method_26204());
            String ns = id.method_12836(), path = id.method_12832();
            class_1058 sprite = class_1058.load(resources, class_2960.method_60655(ns, "textures/block/" + path + ".png"),
                class_2960.method_60655(ns, "textures/block/" + path + "_still.png"));
            int tint = path.contains("grass") || path.endsWith("leaves") ? 0 : -1;
            return class_1087.cube(class_2259.method_9685(s), sprite, tint);
        });
    }

    public class_1058 method_3339(class_2680 state) { return model(state).method_4711(); }
}
