/*
 * Tests printing from the video recorder through its peripheral: live views and recorded frames
 * printed onto maps, photographs stored in the Exposure repository, and every refusal message.
 * Each test builds the same rig, a camera facing a red wool wall beside a recorder whose labelled
 * disc holds at least three recorded frames. It then compares the printed maps or photo pixels
 * with a reference rendered straight through RenderScheduler or decoded from the disc. The
 * recorder's slots are driven directly: slot 0 holds the disc, slot 1 the maps or paper, and slots
 * 2 to 7 are outputs filled first-free.
 */
package dev.eml.cameras;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan200.computercraft.api.StandInComputer;
import dan200.computercraft.api.lua.LuaException;

import dev.eml.cameras.block.CameraBlockEntity;
import dev.eml.cameras.block.VideoRecorderBlockEntity;
import dev.eml.cameras.compat.exposure.ExposurePhotos;
import dev.eml.cameras.config.CamerasConfig;
import dev.eml.cameras.frame.FrameCodec;
import dev.eml.cameras.print.MapPrinter;
import dev.eml.cameras.render.Frame;
import dev.eml.cameras.render.Quantizer;
import dev.eml.cameras.render.RenderScheduler;
import dev.eml.cameras.render.ViewSpec;

import io.github.mortuusars.exposure.Exposure;
import io.github.mortuusars.exposure.ExposureServer;
import io.github.mortuusars.exposure.world.camera.ExposureType;
import io.github.mortuusars.exposure.world.level.storage.ExposureData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.IntStream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_9334;

import org.junit.jupiter.api.Test;

class PrintingTest {
    /** A camera facing a red wall at noon, and a recorder beside it whose disc "Tape" holds at least 3 frames. */
    private record Rig(TestGame g, CameraBlockEntity cam, VideoRecorderBlockEntity rec, StandInComputer pc) {
        /**
         * Returns the first result, or null when the method returned none.
         */
        Object call(String method, Object... args) throws LuaException {
            Object[] out = pc.call(method, args);
            return out.length == 0 ? null : out[0];
        }

        void put(int slot, class_1799 stack) {
            rec.method_5447(slot, stack);
        }

        class_1799 slot(int slot) {
            return rec.method_5438(slot);
        }
    }

    private static Rig rig(TestGame g) throws Exception {
        g.world.method_29959(6000);
        for (int x = -6; x <= 6; x++)
            for (int y = 64; y < 69; y++) g.world.method_8652(new class_2338(x, y, -6), class_2246.field_10314.method_9564(), 3);
        // The camera faces yaw 180, toward the wall at z -6. One tick passes before the computer
        // is attached at the recorder's position.
        CameraBlockEntity cam = g.place(new class_1799(Registration.CAMERA_ITEM), new class_2338(0, 64, 0), class_2350.field_11036, 180, 0);
        VideoRecorderBlockEntity rec = g.place(Registration.VIDEO_RECORDER_ITEM, new class_2338(3, 64, 1));
        g.tick(1);
        Rig r = new Rig(g, cam, rec, g.computer(rec.method_11016()));
        r.put(0, new class_1799(Registration.VIDEO_DISC));
        r.call("setLabel", "Tape");
        r.call("record", cam.cameraId());
        // Ticks until getLength reaches 3, giving up after 3000 ticks so a recorder that never
        // writes fails instead of hanging.
        for (int i = 0; (Integer) r.call("getLength") < 3; i++) {
            assertTrue(i < 3000, "recording wrote no frames");
            tick(g);
        }
        r.call("stop");
        return r;
    }

    private static void tick(TestGame g) throws InterruptedException {
        g.tick(1);
        Thread.sleep(1);
    }

    /** The camera's current view rendered straight through the scheduler, for comparison. */
    private static Frame render(Rig r, int w, int h, Quantizer q) throws Exception {
        // The identity function passes the rendered frame through unchanged, and out::set receives
        // it on delivery; the loop ticks until it arrives, at most 3000 times.
        AtomicReference<Frame> out = new AtomicReference<>();
        RenderScheduler.get().request(r.cam.view(), w, h, r.cam, q, f -> f, out::set);
        for (int i = 0; out.get() == null && i < 3000; i++) tick(r.g);
        assertNotNull(out.get(), "reference render never arrived");
        return out.get();
    }

    private static Frame recorded(Rig r, int index) throws LuaException {
        return FrameCodec.decode(TestGame.bytes(r.call("getFrame", index)), null);
    }

    /** Checks a filled map's name and that its colours are cell (c, row) of the canvas. */
    private static void assertMap(Rig r, class_1799 map, String name, byte[] canvas, int cols, int c, int row) {
        assertEquals(class_1802.field_8204, map.method_7909());
        assertEquals(name, map.method_57824(class_9334.field_49631).getString());
        byte[] want = new byte[128 * 128];
        // The canvas is cols × 128 bytes wide, so row y of cell (c, row) starts at (row × 128 + y)
        // × cols × 128 + c × 128. For cols 2, c 1, row 0 and y 0 that is byte 128.
        for (int y = 0; y < 128; y++) System.arraycopy(canvas, (row * 128 + y) * cols * 128 + c * 128, want, y * 128, 128);
        // The map's colour array is fetched from the world through the component stored on the
        // stack and must match byte for byte.
        assertArrayEquals(want, r.g.world.method_17891(map.method_57824(class_9334.field_49646)).field_122, name);
    }

    private static void refused(String message, Rig r, String method, Object... args) {
        // The message is compared exactly, so rewording a refusal breaks these tests.
        assertEquals(message, assertThrows(LuaException.class, () -> r.pc.call(method, args)).getMessage());
    }

    @Test
    void printLiveAndPrintFramePutNamedMapsOfThePictureInFreeOutputSlots() throws Exception {
        try (TestGame g = TestGame.start()) {
            Rig r = rig(g);
            int id = r.cam.cameraId();
            r.put(1, new class_1799(class_1802.field_8895, 5));
            r.put(2, new class_1799(class_1802.field_8407)); // a taken output slot is skipped

            // A 2 by 1 print takes two maps, 5 down to 3, skips the taken slot 2 and lands in
            // slots 3 and 4.
            assertEquals(2, r.call("printLive", id, 2, 1));
            byte[] live = MapPrinter.layout(render(r, 256, 128, null), 2, 1, true);
            // More than one distinct byte rules out a blank canvas, which would match any blank
            // map.
            assertTrue(IntStream.range(0, live.length).map(i -> live[i]).distinct().count() > 1, "the camera sees one colour");
            assertMap(r, r.slot(3), "Camera " + id + " (1/2)", live, 2, 0, 0);
            assertMap(r, r.slot(4), "Camera " + id + " (2/2)", live, 2, 1, 0);
            assertEquals(3, r.slot(1).method_7947());

            // Frame 3 at 2 fps is one second in; a 16:9 frame fits a square map with margins.
            assertEquals(1, r.call("printFrame", 3, 1, 1));
            // The print goes to the next free slot, 5, uses one more map, and leaves the paper in
            // slot 2 alone.
            assertMap(r, r.slot(5), "Tape 0:01", MapPrinter.layout(recorded(r, 3), 1, 1, false), 1, 0, 0);
            assertEquals(2, r.slot(1).method_7947());
            assertEquals(class_1802.field_8407, r.slot(2).method_7909());
        }
    }

    @Test
    void photographsStoreThePictureAndUseOnePaperEach() throws Exception {
        try (TestGame g = TestGame.start()) {
            Rig r = rig(g);
            r.put(1, new class_1799(class_1802.field_8407, 3));
            r.put(2, new class_1799(class_1802.field_8895));

            // Wall-clock seconds and day time are read before and after the call, so the stored
            // timestamp and day_time must fall between each pair.
            long t0 = System.currentTimeMillis() / 1000, d0 = g.world.method_8532();
            assertEquals(1, r.call("printPhoto", r.cam.cameraId()));
            long t1 = System.currentTimeMillis() / 1000, d1 = g.world.method_8532();
            class_1799 photo = r.slot(3);
            assertEquals(Exposure.Items.PHOTOGRAPH.get(), photo.method_7909());
            assertEquals(ExposureType.COLOR, photo.method_57824(Exposure.DataComponents.PHOTOGRAPH_TYPE));
            assertEquals("Camera " + r.cam.cameraId(), photo.method_57824(class_9334.field_49631).getString());
            var frame = photo.method_57824(Exposure.DataComponents.PHOTOGRAPH_FRAME);
            assertEquals(ExposureType.COLOR, frame.type());
            Map<String, Object> extra = frame.extraData();
            long ts = (Long) extra.get("timestamp");
            assertTrue(ts >= t0 && ts <= t1);
            // The photo's extra data repeats the camera's view (eye position, yaw and pitch) plus
            // the world's dimension id.
            ViewSpec view = r.cam.view();
            assertEquals(view.eye(), extra.get("position"));
            assertEquals(view.yaw(), extra.get("yaw"));
            assertEquals(view.pitch(), extra.get("pitch"));
            assertEquals(g.world.method_27983().method_29177(), extra.get("dimension"));
            int day = (Integer) extra.get("day_time");
            assertTrue(day >= d0 && day <= d1);
            ExposureData data = ExposureServer.exposureRepository().get(frame.identifier().id());
            int size = CamerasConfig.get().photoSize;
            assertEquals(ExposurePhotos.defaultPaletteId(g.server), data.paletteId());
            assertEquals(size, data.width());
            assertEquals(size, data.height());
            // The stored pixels must equal a photoSize square render quantized with the server's
            // default Exposure palette.
            assertArrayEquals(render(r, size, size, ExposurePhotos.defaultPalette(g.server)).pixels(), data.pixels());
            // One paper per photo: 3 down to 2.
            assertEquals(2, r.slot(1).method_7947());

            // A recorded 128x72 frame sits in the middle of a 128x128 square, margins in map colour 0x77.
            assertEquals(1, r.call("printFramePhoto", 3));
            photo = r.slot(4);
            assertEquals("Tape 0:01", photo.method_57824(class_9334.field_49631).getString());
            frame = photo.method_57824(Exposure.DataComponents.PHOTOGRAPH_FRAME);
            assertTrue(frame.extraData().containsKey("timestamp"));
            assertFalse(frame.extraData().containsKey("position"));
            data = ExposureServer.exposureRepository().get(frame.identifier().id());
            assertEquals(ExposurePhotos.MAP_COLORS, data.paletteId());
            // The disc label Tape becomes the creator, and the MAP_COLORS palette id shows the
            // frame keeps its map colours.
            assertEquals("Tape", data.tag().creator());
            Frame f = recorded(r, 3);
            byte[] want = new byte[128 * 128];
            Arrays.fill(want, (byte) 0x77);
            // (128 - 72) / 2 = 28 rows of margin above, so the 72 frame rows start at byte 28 ×
            // 128, with 28 rows of margin below.
            System.arraycopy(f.pixels(), 0, want, 28 * 128, 128 * 72);
            assertEquals(128, data.width());
            assertArrayEquals(want, data.pixels());
            assertEquals(1, r.slot(1).method_7947());
        }
    }

    @Test
    void printsAndPhotosAreRefusedWithoutMaterialsRoomOrPermission() throws Exception {
        Path config = FabricLoader.getInstance().getConfigDir().resolve("cccameras.json5");
        // The config text is kept so finally can write it back and reload, even when an assertion
        // fails.
        String original = Files.readString(config);
        try (TestGame g = TestGame.start()) {
            Rig r = rig(g);
            int id = r.cam.cameraId();
            String size = "Print size must be 1-3 maps wide and 1-2 maps high (e.g. 1x1, 2x1, 2x2, 3x2)";
            r.put(1, new class_1799(class_1802.field_8895, 2));
            // Width 4 is outside 1-3.
            refused(size, r, "printLive", id, 4, 1);
            // The arguments after the frame index are width then height, so 1, 3 asks for 3 maps
            // high, outside 1-2.
            refused(size, r, "printFrame", 1, 1, 3);
            // A 3 by 1 print needs 3 maps, and the slot holds 2.
            refused("Need 3 empty maps in the map slot (have 2)", r, "printFrame", 1, 3, 1);
            refused("No camera with id 9999 (it must exist and be loaded)", r, "printLive", 9999);
            // Slot 1 holds maps, not paper, so the photo has nothing to print on.
            refused("Need photo paper (plain paper by default) in the paper slot", r, "printPhoto", id);
            // Filling slots 2 to 6 leaves slot 7 as the only free output, one short of a two-map
            // print.
            for (int s = 2; s < 7; s++) r.put(s, new class_1799(class_1802.field_8407));
            refused("Not enough room in the output slots (1 free, 2 needed)", r, "printLive", id, 2, 1);
            // With slot 7 taken and 2 paper in slot 1, the photo has paper but no output room.
            r.put(7, new class_1799(class_1802.field_8407));
            r.put(1, new class_1799(class_1802.field_8407, 2));
            refused("Not enough room in the output slots (0 free, 1 needed)", r, "printPhoto", id);
            // Paper in the map slot counts as no maps.
            refused("Need 1 empty map in the map slot (have 0)", r, "printFrame", 1);
            // Emptying slot 7 again restores room, so the refusals below come only from the
            // printing setting.
            r.put(7, class_1799.field_8037);

            // The replace needs that exact spacing; if it matched nothing, the assertFalse below
            // fails instead of the test running with stale settings.
            Files.writeString(config, original.replace("\"printingEnabled\": true", "\"printingEnabled\": false"));
            CamerasConfig.reload();
            assertFalse(CamerasConfig.get().printingEnabled);
            refused("Printing is disabled on this server", r, "printFramePhoto", 1);
            refused("Printing is disabled on this server", r, "printPhoto", id);
            // The maps are put back so printLive and printFrame have materials and room, leaving
            // the setting as their only reason to refuse.
            r.put(1, new class_1799(class_1802.field_8895, 2));
            refused("Printing is disabled on this server", r, "printLive", id);
            refused("Printing is disabled on this server", r, "printFrame", 1);
            // Both maps remain and slot 7 stays empty, so none of the refused calls printed
            // anything or used material.
            assertEquals(2, r.slot(1).method_7947());
            assertTrue(r.slot(7).method_7960());
        } finally {
            Files.writeString(config, original);
            CamerasConfig.reload();
        }
    }
}
