// Stand-in for Fabric API's ModelLoadingPlugin: plugins that add standalone models to the model manager.
package net.fabricmc.fabric.api.client.model.loading.v1;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_2960;

@FunctionalInterface
public interface ModelLoadingPlugin {
    /** The registered plugins, run when the client bakes its models. */
    List<ModelLoadingPlugin> PLUGINS = new ArrayList<>();

    static void register(ModelLoadingPlugin plugin) { PLUGINS.add(plugin); }

    void onInitializeModelLoader(Context ctx);

    @FunctionalInterface
    interface Context {
        void addModels(class_2960... ids);
    }
}
