/*
 * Drives a camera and a video recorder through a running server. Each test builds the same scene:
 * a camera at CAM, a recorder at REC and a StandInComputer attached to the recorder. The tests
 * then exercise the recorder's menu and automation sides, its disc functions and events, recording
 * and pausing, refusals and stop reasons, playback decoding, persistence across a restart, and the
 * admin commands. Frames come from the render threads, so wherever a frame must have been written
 * the tests wait with tickUntil rather than a fixed number of ticks. Tests change the shared
 * CamerasConfig directly, and restoreConfig reloads it after each one so the changes never carry
 * over.
 */
package dev.eml.cameras.block;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan200.computercraft.api.StandInComputer;
import dan200.computercraft.api.lua.LuaException;

import dev.eml.cameras.Registration;
import dev.eml.cameras.TestGame;
import dev.eml.cameras.config.CamerasConfig;
import dev.eml.cameras.frame.FrameCodec;
import dev.eml.cameras.render.Frame;
import dev.eml.cameras.render.RenderScheduler;
import dev.eml.cameras.storage.FootageStore;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1836;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3965;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RecorderTest {
    // The recorder sits in the chunk west of the camera's, so the camera's chunk can unload alone.
    static final class_2338 CAM = new class_2338(0, 64, 0), REC = new class_2338(-3, 64, 0);

    /**
     * Lets a wait condition call peripheral methods, which can throw LuaException.
     */
    interface Check {
        boolean ok() throws Exception;
    }

    /** Ticks, giving the render threads time, until the check holds. */
    static void tickUntil(TestGame g, Check check) throws Exception {
        // The check runs before each tick, so a condition that already holds costs no ticks;
        // otherwise the wait gives up after 1500 ticks, each followed by a 1 ms sleep.
        for (int i = 0; i < 1500 && !check.ok(); i++) {
            g.tick(1);
            Thread.sleep(1);
        }
        // The check is made once more after the loop, so the effect of the last tick still counts.
        assertTrue(check.ok(), "timed out");
    }

    static Object call(StandInComputer c, String method, Object... args) throws LuaException {
        Object[] r = c.call(method, args);
        // A method that returns nothing gives an empty array, which becomes null; any return
        // values after the first are dropped.
        return r.length == 0 ? null : r[0];
    }

    static String refusal(StandInComputer c, String method, Object... args) {
        // Returns the message of the LuaException the call must throw; the assertion fails if the
        // call succeeds.
        return assertThrows(LuaException.class, () -> c.call(method, args)).getMessage();
    }

    static int length(StandInComputer c) throws LuaException {
        // getLength reports the number of frames on the disc as an Integer.
        return (Integer) call(c, "getLength");
    }

    static List<List<Object>> events(StandInComputer c) {
        // Each queued event array becomes a list, so whole events can be compared with
        // List.equals.
        return c.events().stream().map(Arrays::asList).toList();
    }

    static List<Object> lastEvent(StandInComputer c) {
        List<List<Object>> e = events(c);
        // Fails with an index error if no event has been queued.
        return e.get(e.size() - 1);
    }

    static Frame frameAt(StandInComputer c, int i) throws LuaException {
        // Decoded with null as the previous frame, so this relies on getFrame returning a frame
        // that decodes on its own.
        return FrameCodec.decode(TestGame.bytes(call(c, "getFrame", (double) i)), null);
    }

    /** Frames 1..n through getFrames, each call a keyframe then deltas. */
    static List<Frame> frames(StandInComputer c, int n) throws LuaException {
        List<Frame> out = new ArrayList<>();
        // Fetches in batches of 40 starting at 1, 41, 81 and so on; for n = 95 the three calls
        // return 40, 40 and 15 frames.
        for (int s = 1; s <= n; s += 40) {
            List<?> part = (List<?>) call(c, "getFrames", (double) s, 40.0);
            assertEquals(Math.min(40, n - s + 1), part.size());
            // prev is reset for each batch because every batch starts with a keyframe.
            Frame prev = null;
            for (int k = 0; k < part.size(); k++) {
                byte[] raw = TestGame.bytes(part.get(k));
                assertEquals(k == 0 ? FrameCodec.KEY : FrameCodec.DELTA, FrameCodec.header(raw).type());
                // Each delta is applied to the frame decoded just before it, so the frames of a
                // batch must be decoded in order.
                out.add(prev = FrameCodec.decode(raw, prev));
            }
        }
        return out;
    }

    static List<String> tooltip(class_1799 stack, boolean advanced) {
        List<class_2561> lines = new ArrayList<>();
        // Called with null as the second argument; advanced picks field_41071, which the disc test
        // shows adds the disc number line.
        stack.method_7909().method_7851(stack, null, lines, advanced ? class_1836.field_41071 : class_1836.field_41070);
        return lines.stream().map(class_2561::getString).toList();
    }

    static long reelFiles(TestGame g) throws Exception {
        // Files.list throws if the reels folder is missing, so this is called only after a reel
        // has been written.
        try (var s = Files.list(g.worldDir.resolve("data/cccameras/reels"))) {
            return s.count();
        }
    }

    /**
     * Set by scene for each test; the restart test reassigns rec and pc.
     */
    CameraBlockEntity cam;
    VideoRecorderBlockEntity rec;
    StandInComputer pc;

    /** A camera on the floor and a recorder with a computer attached. */
    TestGame scene() throws Exception {
        // Set before the server starts, so the very first ticks already use it.
        CamerasConfig.get().tickBudgetMicros = 50000; // whole views copied in one tick
        TestGame g = TestGame.start();
        g.world.method_29959(6000); // noon: the sky keeps its colour for thousands of ticks
        cam = g.place(Registration.CAMERA_ITEM, CAM);
        rec = g.place(Registration.VIDEO_RECORDER_ITEM, REC);
        // The computer is attached to the recorder, so the events in these tests come from it and
        // name it video_recorder_0.
        pc = g.computer(REC);
        return g;
    }

    @AfterEach
    void restoreConfig() {
        // Reloading reads the file again, undoing any fields a test set on CamerasConfig.get().
        CamerasConfig.reload();
    }

    @Test
    void recorderMenuFacesComparatorAndBreaking() throws Exception {
        try (TestGame g = scene()) {
            class_2680 state = g.world.method_8320(REC);
            // method_9572 gives 0 for the empty recorder, 7 once a disc and maps are in, and 15
            // while recording.
            assertEquals(0, Registration.VIDEO_RECORDER.method_9572(state, g.world, REC));
            class_1657 player = new class_1657(g.world, "tester");
            class_1661 inv = player.method_31548();
            // Inventory slots 9 to 12 hold a disc, three field_8895, two field_8407 and one
            // field_8204.
            inv.method_5447(9, new class_1799(Registration.VIDEO_DISC));
            inv.method_5447(10, new class_1799(class_1802.field_8895, 3));
            inv.method_5447(11, new class_1799(class_1802.field_8407, 2));
            inv.method_5447(12, new class_1799(class_1802.field_8204));
            // Uses the block as the player would, on its top face at its centre, which opens the
            // recorder menu as player.field_7512.
            state.method_55781(g.world, player, new class_3965(class_243.method_24953(REC), class_2350.field_11036, REC, false));
            VideoRecorderMenu menu = assertInstanceOf(VideoRecorderMenu.class, player.field_7512);
            // The menu has 8 recorder slots plus the player's 36 inventory slots.
            assertEquals(8 + 36, menu.field_7761.size());
            // Shift-clicks; menu slots 8-34 are inventory slots 9-35.
            menu.method_7601(player, 10);
            assertEquals(class_1802.field_8407, rec.method_5438(VideoRecorderBlockEntity.MAP_SLOT).method_7909());
            // Menu slot 10 (inventory slot 11) put the two field_8407 into MAP_SLOT; moving
            // MAP_SLOT back out frees it for the three field_8895 from menu slot 9, and menu slot
            // 8 moves the disc in.
            menu.method_7601(player, VideoRecorderBlockEntity.MAP_SLOT);
            menu.method_7601(player, 9);
            menu.method_7601(player, 8);
            // field_8204 fits no recorder slot: the move returns an empty stack, and the item
            // stays in inventory slot 12.
            assertTrue(menu.method_7601(player, 11).method_7960());
            assertTrue(rec.hasDisc());
            assertEquals(3, rec.method_5438(VideoRecorderBlockEntity.MAP_SLOT).method_7947());
            assertEquals(class_1802.field_8895, rec.method_5438(VideoRecorderBlockEntity.MAP_SLOT).method_7909());
            assertEquals(class_1802.field_8204, inv.method_5438(12).method_7909());

            // Automation: discs and maps in through the top and sides, outputs out of the bottom.
            class_1799 map = new class_1799(class_1802.field_8895);
            // The bottom exposes only slots 2 to 7, while the top and sides expose only slots 0
            // and 1.
            assertArrayEquals(new int[] {2, 3, 4, 5, 6, 7}, rec.method_5494(class_2350.field_11033));
            assertArrayEquals(new int[] {0, 1}, rec.method_5494(class_2350.field_11036));
            assertArrayEquals(new int[] {0, 1}, rec.method_5494(class_2350.field_11043));
            // Slot 1 takes a map through a side but not through the bottom.
            assertTrue(rec.method_5492(1, map, class_2350.field_11043));
            assertFalse(rec.method_5492(1, map, class_2350.field_11033));
            assertFalse(rec.method_5492(0, new class_1799(Registration.VIDEO_DISC), class_2350.field_11036)); // slot taken
            // Slot 2 can be taken out through the bottom but not through a side, and slot 1 can't
            // be taken out through the bottom.
            assertTrue(rec.method_5493(2, map, class_2350.field_11033));
            assertFalse(rec.method_5493(2, map, class_2350.field_11034));
            assertFalse(rec.method_5493(1, map, class_2350.field_11033));

            assertEquals(7, Registration.VIDEO_RECORDER.method_9572(state, g.world, REC));
            call(pc, "record", (double) cam.cameraId());
            // record takes effect within the call, before any tick, and raises the value to 15.
            assertEquals(15, Registration.VIDEO_RECORDER.method_9572(state, g.world, REC));
            g.tick(1);

            // Breaking it stops quietly and drops the block and its contents.
            g.world.method_22352(REC, true);
            // One tick lets the breaking reach the recorder's and the camera's state.
            g.tick(1);
            assertFalse(rec.isRecording());
            assertFalse(cam.isRecording());
            assertTrue(events(pc).stream().noneMatch(e -> e.get(0).equals("recorder_stopped") || e.get(0).equals("recorder_disc_removed")));
            // Collects the item entities in a box around both blocks, which should be exactly the
            // recorder item, the disc and the field_8895 stack from MAP_SLOT.
            List<class_1792> drops = g.world.method_8333(null, new class_238(new class_243(-8, 60, -8), new class_243(8, 70, 8)),
                    e -> e instanceof class_1542).stream().map(e -> ((class_1542) e).method_6983().method_7909()).toList();
            assertEquals(3, drops.size());
            assertTrue(drops.containsAll(List.of(Registration.VIDEO_RECORDER_ITEM, Registration.VIDEO_DISC, class_1802.field_8895)));
        }
    }

    @Test
    void discFunctionsTooltipAndEvents() throws Exception {
        try (TestGame g = scene()) {
            // Before any disc goes in, getFrameRate already reports the configured 2.
            assertEquals(false, call(pc, "hasDisc"));
            assertNull(call(pc, "getDisc"));
            assertEquals(0, length(pc));
            assertEquals(2, call(pc, "getFrameRate"));
            // setLabel with no disc is refused with exactly "No disc".
            assertEquals("No disc", refusal(pc, "setLabel", "x"));
            class_1799 disc = new class_1799(Registration.VIDEO_DISC);
            // A blank disc's tooltip is just "Blank", even in advanced mode.
            assertEquals(List.of("Blank"), tooltip(disc, true));

            rec.method_5447(0, disc);
            // After one tick, the insert event is the only event queued, and its second value
            // names the recorder.
            g.tick(1);
            assertEquals(List.of(List.of("recorder_disc_inserted", "video_recorder_0")), events(pc));
            assertEquals(true, call(pc, "hasDisc"));
            // A new disc gets id 1 and 600 seconds of capacity, shown as 10:00; length is in
            // seconds as a double, while frames is a count.
            assertEquals(Map.of("id", 1, "label", "", "length", 0.0, "capacity", 600.0, "frames", 0, "frameRate", 2),
                    call(pc, "getDisc"));
            assertEquals(List.of("0:00 / 10:00"), tooltip(disc, false));
            // 64 characters is the longest label accepted; the 65-character label is refused and
            // leaves "Harbour" in place.
            call(pc, "setLabel", "x".repeat(64));
            call(pc, "setLabel", "Harbour");
            assertTrue(refusal(pc, "setLabel", "x".repeat(65)).startsWith("Label too long"));
            assertEquals("Harbour", ((Map<?, ?>) call(pc, "getDisc")).get("label"));
            // The label becomes the tooltip's first line, and advanced mode adds the disc number
            // as a last line.
            assertEquals(List.of("Harbour", "0:00 / 10:00"), tooltip(disc, false));
            assertEquals(List.of("Harbour", "0:00 / 10:00", "Disc #1"), tooltip(disc, true));

            // Emptying slot 0 directly, without the menu, still raises the removal event.
            rec.method_5447(0, class_1799.field_8037);
            g.tick(1);
            assertEquals(List.of("recorder_disc_removed", "video_recorder_0"), lastEvent(pc));
            assertEquals(false, call(pc, "hasDisc"));
        }
    }

    @Test
    void recordingWritesAFramePerSlotAndPausesWhileTheCameraIsUnloaded() throws Exception {
        try (TestGame g = scene()) {
            rec.method_5447(0, new class_1799(Registration.VIDEO_DISC));
            int id = cam.cameraId();
            // record returns true, and the recording source is the camera's numeric id.
            assertEquals(true, call(pc, "record", (double) id));
            assertEquals(true, call(pc, "isRecording"));
            assertEquals(id, call(pc, "getRecordingSource"));
            // When the first frame lands depends on the render threads, so it is waited for; after
            // that, frames follow the 10-tick slot clock.
            tickUntil(g, () -> length(pc) == 1);
            // 2 frames a second: one slot every 10 ticks.
            g.tick(9);
            assertEquals(1, length(pc));
            // After nine ticks the length is still 1, and the tenth tick writes frame 2.
            g.tick(1);
            assertEquals(2, length(pc));
            assertEquals(CameraBlockEntity.RECORDING, cam.status());
            assertTrue(events(pc).contains(List.of("recorder_started", "video_recorder_0", id)));

            // Chunk (0, 0) holds CAM but not REC, so only the camera unloads; for 30 ticks, three
            // slots, the recording is paused but not stopped, and no frames are written.
            g.world.method_14178().unloadChunk(0, 0);
            g.tick(30);
            assertEquals(true, call(pc, "isPaused"));
            assertEquals(true, call(pc, "isRecording"));
            assertEquals(2, length(pc));
            g.world.method_14178().loadChunk(0, 0);
            // The block entity is fetched again after the chunk reloads, rather than reusing cam.
            CameraBlockEntity again = (CameraBlockEntity) g.world.method_8321(CAM);
            g.tick(10);
            assertEquals(false, call(pc, "isPaused"));
            // Frame 3 is the first written after the pause; the paused slots leave no frames.
            tickUntil(g, () -> length(pc) == 3);
            assertEquals(CameraBlockEntity.RECORDING, again.status());

            // stop returns true while a recording runs, and false when none does.
            assertEquals(true, call(pc, "stop"));
            g.tick(1);
            // The stop reason is the event's third value: "stopped" here, and "disc_removed",
            // "storage_full" or "full" in the next test.
            assertEquals(List.of("recorder_stopped", "video_recorder_0", "stopped"), lastEvent(pc));
            assertEquals(false, call(pc, "isRecording"));
            assertNull(call(pc, "getRecordingSource"));
            assertEquals(false, call(pc, "stop"));
            assertNotEquals(CameraBlockEntity.RECORDING, again.status());
            // Three frames at 2 fps make 1.5 seconds.
            assertEquals(1.5, ((Map<?, ?>) call(pc, "getDisc")).get("length"));
        }
    }

    @Test
    void recordingRefusalsAndStopReasons() throws Exception {
        try (TestGame g = scene()) {
            CamerasConfig.get().discCapacitySeconds = 10; // 20 frames at 2 fps
            int id = cam.cameraId();
            // With no disc, record is refused as "No disc" even for a valid camera id; the unknown
            // id 999 is checked once a disc is in.
            assertEquals("No disc", refusal(pc, "record", (double) id));
            class_1799 disc = new class_1799(Registration.VIDEO_DISC);
            rec.method_5447(0, disc);
            assertTrue(refusal(pc, "record", 999.0).startsWith("No camera with id 999"));
            call(pc, "record", (double) id);
            assertEquals("Already recording", refusal(pc, "record", (double) id));
            assertEquals("Can't erase while recording", refusal(pc, "erase"));
            tickUntil(g, () -> length(pc) == 1);

            // Taking the disc out mid-recording stops the recording with the reason
            // "disc_removed".
            rec.method_5447(0, class_1799.field_8037);
            g.tick(1);
            assertEquals(List.of("recorder_stopped", "video_recorder_0", "disc_removed"), lastEvent(pc));
            assertFalse(rec.isRecording());

            // Another disc's reel fills the store (a closed reel's size is read from the index).
            rec.method_5447(0, disc);
            // The same disc stack went back in with its one frame, and record is still accepted
            // while the store has room.
            call(pc, "record", (double) id);
            FootageStore fs = rec.store();
            // A segment for disc 99 from this camera, with its reel's bytes set to capBytes, fills
            // the store.
            int big = fs.startSegment(99, 16, 9, 2, id);
            fs.reel(big).bytes = fs.capBytes();
            // The next frame can't be stored, so the recording stops with "storage_full" and the
            // length stays 1.
            tickUntil(g, () -> !rec.isRecording());
            assertEquals(List.of("recorder_stopped", "video_recorder_0", "storage_full"), lastEvent(pc));
            assertEquals(1, length(pc));
            assertTrue(refusal(pc, "record", (double) id).startsWith("Footage storage is full"));
            // Purging disc 99 frees the space for the next recording.
            fs.purge(99);

            call(pc, "record", (double) id);
            // With a capacity of 10 s at 2 fps, the recording stops on its own at 20 frames,
            // queueing recorder_full and then recorder_stopped with the reason "full".
            tickUntil(g, () -> !rec.isRecording());
            assertEquals(20, length(pc));
            List<List<Object>> ev = events(pc);
            assertEquals(List.of(List.of("recorder_full", "video_recorder_0"), List.of("recorder_stopped", "video_recorder_0", "full")),
                    ev.subList(ev.size() - 2, ev.size()));
            assertEquals("Disc is full", refusal(pc, "record", (double) id));
        }
    }

    @Test
    void playbackDecodesToTheRecordedPictures() throws Exception {
        try (TestGame g = scene()) {
            CamerasConfig.get().recordFps = 20; // a slot every tick; reels keep a keyframe every 40 frames
            rec.method_5447(0, new class_1799(Registration.VIDEO_DISC));
            // A second computer, on the camera, turns it and takes frames straight from it.
            StandInComputer cc = g.computer(CAM);
            // The second argument set to 60 and then to -60 makes two views whose pixels differ,
            // as checked below.
            cc.call("setRotation", 0.0, 60.0);
            Frame a = FrameCodec.decode(TestGame.bytes(call(cc, "getFrame", 128.0, 72.0)), null);
            call(pc, "record", (double) cam.cameraId());
            tickUntil(g, () -> length(pc) >= 3);
            cc.call("setRotation", 0.0, -60.0);
            Frame b = FrameCodec.decode(TestGame.bytes(call(cc, "getFrame", 128.0, 72.0)), null);
            assertFalse(Arrays.equals(a.pixels(), b.pixels()));
            // Waits for at least 50 frames with the newest one matching b, so the reel spans more
            // than one 40-frame keyframe interval and ends on the new view.
            tickUntil(g, () -> length(pc) >= 50 && Arrays.equals(b.pixels(), frameAt(pc, length(pc)).pixels()));
            call(pc, "stop");

            int len = length(pc);
            // getFrames returns at most 40 frames even when 100 are asked for, and only 1 when it
            // starts at the last frame.
            assertEquals(40, ((List<?>) call(pc, "getFrames", 1.0, 100.0)).size());
            assertEquals(1, ((List<?>) call(pc, "getFrames", (double) len, 5.0)).size());
            List<Frame> all = frames(pc, len);
            // Frame 1 was recorded before the turn, so it matches a, and the last frame matches b.
            assertArrayEquals(a.pixels(), all.get(0).pixels());
            assertArrayEquals(b.pixels(), all.get(len - 1).pixels());
            // Frame 41 starts the second keyframe interval and 45 lies inside it; getFrame must
            // give the same picture as decoding the chain.
            for (int i : new int[] {2, 41, 45, len}) assertArrayEquals(all.get(i - 1).pixels(), frameAt(pc, i).pixels());

            String range = "out of range (disc has " + len + " frames)";
            // Frames are numbered from 1 to len, so 0 and len + 1 are out of range, with the same
            // message for getFrame and getFrames.
            assertEquals("Frame 0 " + range, refusal(pc, "getFrame", 0.0));
            assertEquals("Frame " + (len + 1) + " " + range, refusal(pc, "getFrame", len + 1.0));
            assertEquals("Frame " + (len + 1) + " " + range, refusal(pc, "getFrames", len + 1.0, 1.0));
            assertEquals("Count must be at least 1", refusal(pc, "getFrames", 1.0, 0.0));
        }
    }

    @Test
    void footageAndARunningRecordingSurviveARestart() throws Exception {
        try (TestGame g = scene()) {
            rec.method_5447(0, new class_1799(Registration.VIDEO_DISC));
            int id = cam.cameraId();
            call(pc, "record", (double) id);
            tickUntil(g, () -> length(pc) >= 3);
            int n = length(pc);
            List<Frame> before = frames(pc, n);
            // So far, all the frames are in one reel file.
            assertEquals(1, reelFiles(g));

            // The restart replaces the server, world and block entities, so rec and pc are fetched
            // again from the new server.
            g.restart();
            // The store's index is kept under the world's data folder.
            assertTrue(Files.exists(g.worldDir.resolve("data/cccameras/index.dat")));
            rec = (VideoRecorderBlockEntity) g.world.method_8321(REC);
            pc = g.computer(REC);
            // The recording carries on after the restart without another record call.
            assertEquals(true, call(pc, "isRecording"));
            assertEquals(id, call(pc, "getRecordingSource"));
            tickUntil(g, () -> length(pc) >= n + 3);
            call(pc, "stop");
            // The old frames read back the same, and the new ones (deltas on the reopened reel) show the same scene.
            List<Frame> after = frames(pc, length(pc));
            // The scene doesn't change, so every frame equals the last one from before the
            // restart; Math.min caps the index at n - 1 for the newer frames.
            for (int i = 0; i < after.size(); i++) assertArrayEquals(before.get(Math.min(i, n - 1)).pixels(), after.get(i).pixels());
            // Frames written after the restart go into the same reel file, not a new one.
            assertEquals(1, reelFiles(g));

            // erase removes the frames and also the reel file.
            call(pc, "erase");
            assertEquals(0, length(pc));
            assertEquals(0, reelFiles(g));
        }
    }

    @Test
    void adminCommands() throws Exception {
        try (TestGame g = scene()) {
            // An empty store reports 0 B of 2.00 GB, with no discs and no reels.
            assertEquals(List.of("Footage: 0 B of 2.00 GB used (0.0%), 0 discs, 0 reels"), g.command("/cccameras storage", 2));
            // Level 1 can't run the storage command.
            assertTrue(g.command("/cccameras storage", 1).get(0).startsWith("ERROR: "));
            class_1799 first = new class_1799(Registration.VIDEO_DISC);
            rec.method_5447(0, first);
            call(pc, "record", (double) cam.cameraId());
            tickUntil(g, () -> length(pc) >= 1);
            // Purging a disc that is recording is refused until the recording stops.
            assertEquals(List.of("ERROR: Disc #1 is recording; stop it first"), g.command("/cccameras purge 1", 2));
            call(pc, "stop");
            assertTrue(g.command("/cccameras storage", 2).get(0).endsWith("1 discs, 1 reels"));

            // Disc 1 leaves the recorder; disc 2, in it, is kept by purge-unused.
            rec.method_5447(0, new class_1799(Registration.VIDEO_DISC));
            // The fresh disc replaces disc 1 in slot 0 and gets id 2.
            assertEquals(2, ((Map<?, ?>) call(pc, "getDisc")).get("id"));
            // A few milliseconds pass, so disc 1's last use is already in the past when
            // purge-unused checks an age of 0 days.
            Thread.sleep(5);
            String purged = g.command("/cccameras purge-unused 0", 2).get(0);
            assertTrue(purged.startsWith("Purged 1 discs not used in 0.0 days, freed "), purged);
            // Disc 1 had a reel, so the bytes freed are more than 0.
            assertFalse(purged.endsWith(" 0 B"), purged);
            assertTrue(g.command("/cccameras storage", 2).get(0).endsWith("1 discs, 0 reels"));
            assertEquals(0, reelFiles(g));
            // Disc 2 has no footage, so purging it frees 0 B, and a second purge no longer finds
            // it.
            assertEquals(List.of("Purged disc #2, freed 0 B"), g.command("/cccameras purge 2", 2));
            assertEquals(List.of("ERROR: No disc #2 in storage"), g.command("/cccameras purge 2", 2));
            // A missing argument, a non-number, 0, a negative age and an unknown subcommand each
            // get a reply starting with "ERROR: ".
            for (String bad : List.of("purge", "purge x", "purge 0", "purge-unused -1", "nothing"))
                assertTrue(g.command("/cccameras " + bad, 2).get(0).startsWith("ERROR: "), bad);

            assertTrue(g.command("/cccameras stats", 2).get(0).startsWith("Cameras: "));
            // Once the scheduler is stopped, stats returns 0 and sends no message.
            RenderScheduler.stop(g.server);
            class_2168 source = new class_2168(g.server, 2);
            assertEquals(0, g.server.runCommand(source, "/cccameras stats"));
            assertEquals(List.of(), source.messages());

            // The reply depends on whether a baked texture file exists in the config folder, so
            // both outcomes are accepted.
            boolean baked = Files.exists(FabricLoader.getInstance().getConfigDir().resolve("cccameras/bake.bin"));
            String textures = g.command("/cccameras reloadtextures", 2).get(0);
            if (baked) assertTrue(textures.startsWith("Camera textures: "), textures);
            else assertEquals("No camera textures loaded; cameras draw flat colours", textures);
        }
    }
}
