/*
 * Server-side entry point: it loads config and registrations, then connects the mod to
 * ComputerCraft's peripheral lookup and to Fabric's lifecycle, block-entity, command and tick
 * events. Block entities of the two registered types each supply their own peripheral, and camera
 * block entities are told when they load and unload. When the server starts, the block and bake
 * tables are prepared before the render scheduler starts. When it stops, the scheduler is stopped
 * first, and camera and footage state is cleared afterwards. Each server tick drives the
 * scheduler, if one exists, and then flushes recorder events.
 */
package dev.eml.cameras;

import dan200.computercraft.api.peripheral.PeripheralLookup;

import dev.eml.cameras.block.CameraBlockEntity;
import dev.eml.cameras.block.Cameras;
import dev.eml.cameras.command.CamerasCommands;
import dev.eml.cameras.config.CamerasConfig;
import dev.eml.cameras.peripheral.VideoRecorderPeripheral;
import dev.eml.cameras.render.BlockTable;
import dev.eml.cameras.render.RenderScheduler;
import dev.eml.cameras.render.bake.BakeTable;
import dev.eml.cameras.storage.FootageStore;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerBlockEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CCCameras implements ModInitializer {
    public static final String MOD_ID = "cccameras";
    public static final Logger LOG = LoggerFactory.getLogger("CC: Cameras");

    /**
     * Builds an id in this mod's namespace, so id("camera") pairs MOD_ID with "camera".
     */
    public static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }

    @Override
    public void onInitialize() {
        CamerasConfig.init();
        // This first use of Registration creates its static fields, so CAMERA_BE and
        // VIDEO_RECORDER_BE are set before the two lookups below read them.
        Registration.init();

        PeripheralLookup.get().registerForBlockEntity((be, side) -> be.peripheral(), Registration.CAMERA_BE);
        PeripheralLookup.get().registerForBlockEntity((be, side) -> be.peripheral(), Registration.VIDEO_RECORDER_BE);

        ServerBlockEntityEvents.BLOCK_ENTITY_LOAD.register((be, level) -> {
            if (be instanceof CameraBlockEntity cam) cam.onServerLoad();
        });
        ServerBlockEntityEvents.BLOCK_ENTITY_UNLOAD.register((be, level) -> {
            if (be instanceof CameraBlockEntity cam) cam.onServerUnload();
        });
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // The returned table is discarded; the call is made here so it runs before the bake
            // table loads and the scheduler starts.
            BlockTable.get();
            BakeTable.load();
            RenderScheduler.start(server);
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(RenderScheduler::stop);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            Cameras.clear(server);
            FootageStore.close(server);
        });
        CommandRegistrationCallback.EVENT.register((dispatcher, registries, selection) -> CamerasCommands.register(dispatcher));

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // get() can return null, and then the tick is skipped, but recorder events are still
            // flushed every tick.
            RenderScheduler r = RenderScheduler.get();
            if (r != null) r.tick();
            VideoRecorderPeripheral.flushEvents();
        });

        LOG.info("CC: Cameras loaded");
    }
}
