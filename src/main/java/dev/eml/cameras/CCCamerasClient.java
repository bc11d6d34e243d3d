/*
 * Client-side setup: registers the camera's block-entity renderer, its render layer and the
 * standalone models that renderer draws, plus the screen for the recorder menu. It also adds a
 * client command, cccameras_bake, which exports a texture bake to config/cccameras/bake.bin. The
 * bake is labelled with pack names, and the command tells the player to copy the file to the
 * server and reload textures there.
 */
package dev.eml.cameras;

import dev.eml.cameras.client.CameraRenderer;
import dev.eml.cameras.client.VideoRecorderScreen;
import dev.eml.cameras.client.bake.BakeExporter;

import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1921;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3929;
import net.minecraft.class_5616;

public class CCCamerasClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        class_5616.method_32144(Registration.CAMERA_BE, CameraRenderer::new);
        BlockRenderLayerMap.INSTANCE.putBlock(Registration.CAMERA, class_1921.method_23581());
        // Standalone models used by the camera renderer.
        ModelLoadingPlugin.register(ctx -> ctx.addModels(CameraRenderer.HEAD, CameraRenderer.LIGHT_GREEN, CameraRenderer.LIGHT_RED));
        class_3929.method_17542(Registration.VIDEO_RECORDER_MENU, VideoRecorderScreen::new);

        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registries) -> dispatcher.register(ClientCommandManager.literal("cccameras_bake")
                .executes(c -> {
                    class_310 mc = class_310.method_1551();
                    // The joined names become part of the label passed to export, for example
                    // "client bake: a, b".
                    String packs = String.join(", ", mc.method_1520().method_29210());
                    Path out = FabricLoader.getInstance().getConfigDir().resolve("cccameras").resolve("bake.bin");
                    // Any failure is logged with its stack trace and reported to the player, and
                    // the command returns 0 instead of 1 to mark it as failed.
                    try {
                        String summary = BakeExporter.export(out, "client bake: " + packs);
                        c.getSource().sendFeedback(class_2561.method_43470("Baked " + summary +
                                ". Copy it to the server's config/cccameras/bake.bin and run /cccameras reloadtextures."));
                        return 1;
                    } catch (Exception e) {
                        CCCameras.LOG.error("Camera texture bake failed", e);
                        c.getSource().sendError(class_2561.method_43470("Bake failed: " + e));
                        return 0;
                    }
                })));
    }
}
