/*
 * Checks what starting a server on a fresh world sets up: registry entries under the mod's ids,
 * the tab's item order, the written config file, peripherals on placed blocks, the renderer's
 * lifecycle and the admin commands. The second test rewrites the config file on disk with
 * out-of-range values, reloads it through the command and checks that the values came back
 * clamped. It then builds the config screen through the modmenu entrypoint. Each test starts its
 * own TestGame, but the config file is shared by the whole JVM, so the second test always writes
 * the original text back and reloads it.
 */
package dev.eml.cameras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.eml.cameras.config.CamerasConfig;
import dev.eml.cameras.peripheral.CameraPeripheral;
import dev.eml.cameras.peripheral.VideoRecorderPeripheral;
import dev.eml.cameras.render.RenderScheduler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import dan200.computercraft.api.peripheral.PeripheralLookup;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_437;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;

class ServerStartTest {
    @Test
    void startRegistersTheModsContentAndWritesTheConfig() throws Exception {
        // try-with-resources stops the server before the final check, which expects
        // RenderScheduler to be cleared once the server is gone.
        try (TestGame g = TestGame.start()) {
            Path config = FabricLoader.getInstance().getConfigDir().resolve("cccameras.json5");
            assertSame(Registration.CAMERA, class_7923.field_41175.method_10223(CCCameras.id("camera")));
            assertSame(Registration.VIDEO_RECORDER, class_7923.field_41175.method_10223(CCCameras.id("video_recorder")));
            assertSame(Registration.VIDEO_DISC, class_7923.field_41178.method_10223(CCCameras.id("video_disc")));
            assertSame(Registration.CAMERA_BE, class_7923.field_41181.method_10223(CCCameras.id("camera")));
            assertSame(Registration.DISC, class_7923.field_49658.method_10223(CCCameras.id("disc")));
            assertSame(Registration.VIDEO_RECORDER_MENU, class_7923.field_41187.method_10223(CCCameras.id("video_recorder")));
            // The tab's entries are compared as an ordered list of items, so any change in the
            // order the tab receives them fails here.
            assertEquals(List.of(Registration.CAMERA_ITEM, Registration.VIDEO_RECORDER_ITEM, Registration.VIDEO_DISC),
                    ItemGroupEvents.entries(Registration.CC_TAB).stream().map(class_1799::method_7909).toList());
            assertTrue(Files.readString(config).contains("maxLiveWidth"));

            // Both positions sit on the floor that TestGame.start lays at y 63.
            class_2338 cam = new class_2338(0, 64, 0), rec = new class_2338(2, 64, 0);
            g.place(Registration.CAMERA_ITEM, cam);
            g.place(Registration.VIDEO_RECORDER_ITEM, rec);
            // The two peripherals are looked up from different sides, so each must be exposed on
            // at least the side used here.
            assertInstanceOf(CameraPeripheral.class, PeripheralLookup.get().find(g.world, cam, class_2350.field_11043));
            assertInstanceOf(VideoRecorderPeripheral.class, PeripheralLookup.get().find(g.world, rec, class_2350.field_11033));
            // Lifecycle events: the renderer runs while the server does, and the command tree is there.
            assertNotNull(RenderScheduler.get());
            // Level 2 is enough for the storage command, and a fresh world has no footage, so the
            // report starts at 0 B.
            assertTrue(g.command("/cccameras storage", 2).get(0).startsWith("Footage: 0 B of"));
        }
        assertNull(RenderScheduler.get());
    }

    @Test
    void configIsClampedOnReloadAndHasAScreen() throws Exception {
        // Not in try-with-resources, so the finally can stop the server before restoring the file,
        // and the screen check below runs with no server.
        TestGame g = TestGame.start();
        Path config = FabricLoader.getInstance().getConfigDir().resolve("cccameras.json5");
        String original = Files.readString(config);
        try {
            // The values are swapped by exact text, so this relies on the written file containing
            // "recordFps": 2 and "maxPitch": 90 in exactly that form.
            Files.writeString(config, original.replace("\"recordFps\": 2", "\"recordFps\": 7")
                    .replace("\"maxPitch\": 90", "\"maxPitch\": 400"));
            assertEquals(List.of("CC: Cameras config reloaded"), g.command("/cccameras reload", 2));
            // Reload clamps 7 down to 5 and 400 down to 90.
            assertEquals(5, CamerasConfig.get().recordFps);
            assertEquals(90, CamerasConfig.get().maxPitch);
            // Level 1 is refused, and the refusal comes back as a line starting with "ERROR: ".
            assertTrue(g.command("/cccameras reload", 1).get(0).startsWith("ERROR: "));
        } finally {
            g.close();
            Files.writeString(config, original);
            CamerasConfig.reload();
        }
        ModMenuApi menu = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).get(0);
        // The factory is given null as the parent screen, and the screen's title is the mod id.
        class_437 screen = menu.getModConfigScreenFactory().create(null);
        assertEquals("cccameras", screen.method_25440().getString());
    }
}
