/*
 * Holds a video disc, a map slot and six output slots, and records frames from a camera onto a
 * reel on the inserted disc. startRecording checks the disc, camera and storage, then opens a
 * segment in the footage store and resets the per-session fields. Once per frame interval,
 * serverTick writes the newest capture (or repeats the last one) and queues the next render
 * request, whose callback only counts if the session counter still matches. stopRecording bumps
 * that counter, drops an empty segment and sends a peripheral event. A weak static set of
 * server-side recorders lets the static queries scan every loaded instance, and the menu reads
 * five synced values through the data object.
 */
package dev.eml.cameras.block;

import dev.eml.cameras.Registration;
import dev.eml.cameras.command.CamerasCommands;
import dev.eml.cameras.compat.ExposureCompat;
import dev.eml.cameras.config.CamerasConfig;
import dev.eml.cameras.item.DiscData;
import dev.eml.cameras.item.VideoDiscItem;
import dev.eml.cameras.peripheral.VideoRecorderPeripheral;
import dev.eml.cameras.render.Frame;
import dev.eml.cameras.render.RenderScheduler;
import dev.eml.cameras.storage.CamerasData;
import dev.eml.cameras.storage.FootageStore;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.class_1262;
import net.minecraft.class_1278;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2371;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2624;
import net.minecraft.class_2680;
import net.minecraft.class_3913;
import net.minecraft.class_7225;

/**
 * The video recorder. While recording it requests frames from the {@link RenderScheduler} at the
 * disc's frame rate and appends them to a {@link FootageStore} reel.
 */
public class VideoRecorderBlockEntity extends class_2624 implements class_1278 {
    /**
     * Slot layout: index 0 holds the disc, 1 the map or photo paper, and 2 through 7 are the six
     * outputs, so SIZE equals OUTPUT_START plus OUTPUT_SLOTS.
     */
    public static final int DISC_SLOT = 0;
    public static final int MAP_SLOT = 1;
    public static final int OUTPUT_START = 2;
    public static final int OUTPUT_SLOTS = 6;
    public static final int SIZE = 8;

    /**
     * Slot lists handed to automation by side, chosen in method_5494: the two input slots for most
     * faces and the six output slots for the bottom.
     */
    private static final int[] INPUT_FACES = {DISC_SLOT, MAP_SLOT};
    private static final int[] OUTPUT_FACE = {2, 3, 4, 5, 6, 7};

    /**
     * Codes returned by menuState and synced as value 0; EMPTY means slot 0 holds no video disc,
     * whatever the recording fields say.
     */
    public static final int STATE_EMPTY = 0;
    public static final int STATE_IDLE = 1;
    public static final int STATE_RECORDING = 2;
    public static final int STATE_PAUSED = 3;

    private class_2371<class_1799> items = class_2371.method_10213(SIZE, class_1799.field_8037);

    // values synced to the open menu; read-only from the client side
    protected final class_3913 data = new class_3913() {
        // The index order must match the VideoRecorderMenu getters: 0 state, 1 frames, 2 capacity,
        // 3 fps, 4 camera. Any other index reads 0, and every value is computed fresh on each
        // read.
        @Override
        public int method_17390(int index) {
            return switch (index) {
                case 0 -> menuState();
                case 1 -> menuFrames();
                case 2 -> menuCapacity();
                case 3 -> menuFps();
                case 4 -> menuCamera();
                default -> 0;
            };
        }

        // Writes are dropped, so nothing the menu sends back can change the recorder.
        @Override
        public void method_17391(int index, int value) {
        }

        // The count comes from the menu, so both sides agree on how many values are synced.
        @Override
        public int method_17389() {
            return VideoRecorderMenu.DATA_COUNT;
        }
    };

    public VideoRecorderBlockEntity(class_2338 pos, class_2680 state) {
        super(Registration.VIDEO_RECORDER_BE, pos, state);
    }

    // --- accessors ---

    public static boolean isEmptyMap(class_1799 stack) {
        return stack.method_31574(class_1802.field_8895);
    }

    /**
     * Built on the first call to peripheral() and then reused, so every event goes through one
     * instance.
     */
    private VideoRecorderPeripheral peripheral;

    /** The (cached) ComputerCraft peripheral bound to this recorder. */
    public VideoRecorderPeripheral peripheral() {
        if (peripheral == null) {
            peripheral = new VideoRecorderPeripheral(this);
        }
        return peripheral;
    }

    // --- recording state (server-authoritative) ---

    private boolean recording;
    /**
     * The session's camera, disc, reel, capture size and fps are fixed in startRecording and saved
     * to NBT only while recording.
     */
    private int recCamera;
    private int recDisc;
    private int recReel;
    private int recWidth;
    private int recHeight;
    private int recFps;
    private boolean paused;
    /**
     * Game time at which serverTick next handles a frame slot.
     */
    private long nextSlot;
    private int session;        // bumped on start and stop; capture callbacks from an old session drop
    /**
     * True while a render request is queued, so serverTick never has more than one capture
     * outstanding.
     */
    private boolean inFlight;
    private Frame latest;       // newest captured frame
    private Frame lastFrame;    // last frame put on tape - repeated if a sample is late

    /** Disc ids currently inserted into a loaded video recorder. */
    public static Set<Integer> loadedDiscIds() {
        // Removed entries and discs whose id is still 0 are skipped; the set collapses duplicate
        // ids.
        Set<Integer> ids = new HashSet<>();
        for (VideoRecorderBlockEntity be : LOADED) {
            if (be.method_11015()) continue;
            int id = VideoDiscItem.data(be.method_5438(DISC_SLOT)).id();
            if (id > 0) ids.add(id);
        }
        return ids;
    }

    // Weakly tracked server-side recorders
    private static final Set<VideoRecorderBlockEntity> LOADED = Collections.newSetFromMap(new WeakHashMap<>());

    /** True if a loaded video recorder is recording from {@code cameraId}. */
    public static boolean isCameraRecorded(int cameraId) {
        // The cameraId > 0 test makes id 0 always answer false, since idle recorders report camera
        // 0.
        for (VideoRecorderBlockEntity be : LOADED) {
            if (!be.method_11015() && be.recordingCamera() == cameraId && cameraId > 0) return true;
        }
        return false;
    }

    /** True if any loaded recorder is currently recording onto {@code discId}. */
    public static boolean isRecordingDisc(int discId) {
        for (VideoRecorderBlockEntity be : LOADED) {
            if (!be.method_11015() && be.recordingDisc() == discId) return true;
        }
        return false;
    }

    @Override
    public void method_31662(class_1937 level) {
        super.method_31662(level);
        // Only server-side instances are tracked, so the static queries reflect server state.
        if (!level.field_9236) LOADED.add(this);
    }

    /** True if this recorder is rolling tape right now. */
    public boolean isRecording() {
        return recording;
    }

    /** Id of the camera being recorded, or 0 when idle. */
    public int recordingCamera() {
        return recording ? recCamera : 0;
    }

    /** Id of the disc being recorded onto, or 0 when idle. */
    public int recordingDisc() {
        return recording ? recDisc : 0;
    }

    /** True while recording but the camera is unavailable. */
    public boolean isPaused() {
        return recording && paused;
    }

    // --- items ---

    public class_1799 disc() {
        return method_5438(DISC_SLOT);
    }

    public boolean hasDisc() {
        return disc().method_31574(Registration.VIDEO_DISC);
    }

    /** The footage id on the inserted disc, assigned lazily the first time it's used. */
    public int discId() {
        class_1799 d = disc();
        // Returns 0 without a video disc, a level or a server, so the client never allocates an
        // id.
        if (!d.method_31574(Registration.VIDEO_DISC) || field_11863 == null || field_11863.method_8503() == null) return 0;
        DiscData data = VideoDiscItem.data(d);
        // On first use, a new id is taken from the server's CamerasData, the label is kept,
        // frames, capacity and fps start at 0, and the stack is updated, marked changed and then
        // refreshed from storage.
        if (data.id() == 0) {
            data = new DiscData(CamerasData.get(field_11863.method_8503()).newDiscId(), data.label(), 0, 0, 0);
            d.method_57379(Registration.DISC, data);
            method_5431();
            refreshDiscItem();
        }
        return data.id();
    }

    /** The server's footage store. */
    public FootageStore store() {
        return FootageStore.get(field_11863.method_8503());
    }

    /** Video fps of a disc, taken from the first segment whose reel is known. */
    public int discFps(CamerasData.Disc disc) {
        // Segments whose reel has no metadata are skipped; with no known reel at all, the
        // configured recordFps applies.
        for (CamerasData.Segment s : disc.segments) {
            CamerasData.ReelMeta m = store().reel(s.reel());
            if (m != null) return m.fps;
        }
        return CamerasConfig.get().recordFps;
    }

    /** Capture width/height of a disc. */
    public int[] discSize(CamerasData.Disc disc) {
        // This is the same lookup as discFps, so size and fps both come from the first segment
        // with known reel metadata; otherwise the config size is used.
        for (CamerasData.Segment s : disc.segments) {
            CamerasData.ReelMeta m = store().reel(s.reel());
            if (m != null) return new int[] {m.width, m.height};
        }
        CamerasConfig c = CamerasConfig.get();
        return new int[] {c.recordWidth, c.recordHeight};
    }

    public int capacityFrames(CamerasData.Disc disc) {
        // Example: discCapacitySeconds 300 at 10 fps gives 3000 frames, so a disc's capacity
        // follows the fps of its first known reel.
        return CamerasConfig.get().discCapacitySeconds * discFps(disc);
    }

    /** Syncs the inserted disc item's cosmetic fields from storage (tooltip length/capacity). */
    public void refreshDiscItem() {
        class_1799 d = disc();
        // Skipped without a level, on the client, and for discs that have no id yet.
        if (!d.method_31574(Registration.VIDEO_DISC) || field_11863 == null || field_11863.field_9236) return;
        DiscData data = VideoDiscItem.data(d);
        if (data.id() == 0) return;
        CamerasData.Disc disc = store().disc(data.id());
        int fps = discFps(disc);
        DiscData next = new DiscData(data.id(), disc.label, disc.length(), capacityFrames(disc), fps);
        // The component is replaced and the entity marked changed only when a field differs.
        if (!next.equals(data)) {
            d.method_57379(Registration.DISC, next);
            method_5431();
        }
    }

    // --- recording control ---

    /** Starts rolling tape from {@code cameraId}. Returns null on success, else the reason it failed. */
    public String startRecording(int cameraId) {
        // The checks run in this order and return the first failing reason as text; discId() may
        // still assign a disc id before the disc-full check fails.
        if (recording) return "Already recording";
        if (!hasDisc()) return "No disc";
        CameraBlockEntity cam = Cameras.get(cameraId);
        if (cam == null) return "No camera with id " + cameraId + " (it must exist and be loaded)";
        FootageStore fs = store();
        if (fs.full()) {
            return "Footage storage is full (" + CamerasCommands.size(fs.totalBytes())
                    + " of " + CamerasCommands.size(fs.capBytes()) + "); ask an admin to free space";
        }
        int id = discId();
        CamerasData.Disc disc = fs.disc(id);
        // A disc at or past capacity refuses a new session, e.g. 3000 of 3000 frames used.
        if (disc.length() >= capacityFrames(disc)) return "Disc is full";
        // A blank disc takes size and fps from the config; later sessions reuse the disc's first
        // known reel settings.
        int[] size = discSize(disc);
        int fps = discFps(disc);
        // The returned reel id is kept so appends and the empty-segment cleanup in stopRecording
        // target this segment.
        recReel = fs.startSegment(id, size[0], size[1], fps, cameraId);
        recording = true;
        recCamera = cameraId;
        recDisc = id;
        recWidth = size[0];
        recHeight = size[1];
        recFps = fps;
        paused = false;
        // Bumping session makes late callbacks from earlier sessions drop; clearing inFlight lets
        // the first tick request a frame at once.
        session++;
        inFlight = false;
        lastFrame = null;
        latest = null;
        // The first slot is the current game time, so the next serverTick acts immediately.
        nextSlot = field_11863.method_8510();
        method_5431();
        peripheral().event("recorder_started", cameraId);
        return null;
    }

    /** Stops rolling tape. Returns false if not recording. */
    public boolean stopRecording(String reason) {
        if (!recording) return false;
        recording = false;
        session++;              // invalidate in-flight captures from this session
        lastFrame = null;
        latest = null;
        inFlight = false;
        // The camera's recording mark is cleared only when no other loaded recorder is still
        // rolling from it.
        CameraBlockEntity cam = Cameras.get(recCamera);
        if (cam != null && !otherRecorderOn(recCamera)) {
            cam.stopRecordingMark();
        }
        // a session that captured nothing leaves a 0-frame segment behind - drop it
        if (field_11863 != null && field_11863.method_8503() != null) {
            FootageStore fs = store();
            CamerasData.Disc disc = fs.disc(recDisc);
            // Only a zero-frame segment on this session's reel is removed, and fs.gc() runs only
            // if something was removed.
            if (disc.segments.removeIf(seg -> seg.reel() == recReel && seg.length() == 0)) {
                fs.gc();
            }
            refreshDiscItem();
        }
        method_5431();
        if (!"broken".equals(reason)) peripheral().event("recorder_stopped", reason);
        return true;
    }

    /** True if some other recorder is already rolling from {@code cameraId}. */
    private boolean otherRecorderOn(int cameraId) {
        for (VideoRecorderBlockEntity be : LOADED) {
            if (be != this && !be.method_11015() && be.recordingCamera() == cameraId) return true;
        }
        return false;
    }

    // --- server tick ---

    void serverTick() {
        if (!recording || field_11863 == null) return;
        class_1799 d = disc();
        // Ends the session if the disc was taken out or swapped for a disc with another id.
        if (!d.method_31574(Registration.VIDEO_DISC) || VideoDiscItem.data(d).id() != recDisc) {
            stopRecording("disc_removed");
            return;
        }
        long now = field_11863.method_8510();
        if (now < nextSlot) return;
        // Ticks per frame at 20 ticks per second, rounded down and never below 1: 10 fps gives 2,
        // 7 fps gives 2, and 30 fps gives 0, which is clamped to 1.
        int interval = Math.max(1, 20 / Math.max(1, recFps));
        // If more than four intervals behind, the schedule jumps to now plus one interval instead
        // of catching up slot by slot. With interval 2 and nextSlot 100, now 109 (lag 9 > 8) gives
        // 111, while now 104 gives 102.
        nextSlot = (now - nextSlot > interval * 4L) ? now + interval : nextSlot + interval;

        CameraBlockEntity cam = Cameras.get(recCamera);
        // A missing or removed camera pauses rather than stops the session: the slot passes with
        // no write, and the next slot with the camera back clears paused.
        if (cam == null || cam.method_11015()) {
            if (!paused) {
                paused = true;
                method_5431();
            }
            return;
        }
        if (paused) {
            paused = false;
            method_5431();
        }
        // Called on each active slot with the current interval.
        cam.markRecording(interval);

        FootageStore fs = store();
        // put frames on tape: the newest arrival, or a repeat so every slot is written
        Frame f = latest != null ? latest : lastFrame;
        // Nothing is written before the first capture arrives; after that, every slot writes
        // either a new frame or a repeat.
        if (f != null) {
            // Checked before each write, so a full store ends the session instead of appending.
            if (fs.full()) {
                stopRecording("storage_full");
                return;
            }
            fs.append(recDisc, recReel, f);
            lastFrame = f;
            // Clearing latest means the next slot repeats lastFrame unless a new capture lands
            // first.
            latest = null;
            refreshDiscItem();

            CamerasData.Disc disc = fs.disc(recDisc);
            // Capacity is rechecked after each write, so recording stops as soon as the disc
            // reaches its limit.
            if (disc.length() >= capacityFrames(disc)) {
                peripheral().event("recorder_full");
                stopRecording("full");
                return;
            }
        }
        // With no scheduler present no request is made, and slots keep repeating lastFrame if
        // there is one.
        if (!inFlight && RenderScheduler.get() != null) {
            inFlight = true;
            // Captures the current session so the callback can tell whether recording restarted or
            // stopped meanwhile.
            int s = session;
            RenderScheduler.get().request(cam.view(), recWidth, recHeight, cam, frame -> {
                if (s != session) return;   // recording stopped while this was in the queue
                inFlight = false;
                latest = frame;
            });
        }
    }

    /** The recorder block was broken: stop recording without a peripheral event. */
    void onBroken() {
        stopRecording("broken");
    }

    // --- menu data sync ---

    protected int menuState() {
        // The disc check comes first, so a removed disc shows EMPTY even before the next tick
        // stops the session.
        if (!hasDisc()) return STATE_EMPTY;
        if (recording) return paused ? STATE_PAUSED : STATE_RECORDING;
        return STATE_IDLE;
    }

    protected int menuFrames() {
        // Reads the fields cached on the disc item, which refreshDiscItem keeps in step with
        // storage.
        return VideoDiscItem.data(disc()).frames();
    }

    protected int menuCapacity() {
        DiscData d = VideoDiscItem.data(disc());
        // A capacity of 0 (disc not yet refreshed) falls back to discCapacitySeconds times the
        // configured recordFps.
        return d.capacity() > 0 ? d.capacity()
                : CamerasConfig.get().discCapacitySeconds * CamerasConfig.get().recordFps;
    }

    protected int menuFps() {
        DiscData d = VideoDiscItem.data(disc());
        return d.fps() > 0 ? d.fps() : CamerasConfig.get().recordFps;
    }

    protected int menuCamera() {
        // recCamera is not reset by stopRecording, so the menu keeps showing the last camera used.
        return recCamera;
    }

    /** Comparator output: 0 without a disc, 15 while recording, 7 otherwise. */
    int comparatorSignal() {
        if (!hasDisc()) return 0;
        if (recording) return 15;
        return 7;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        // Only disc-slot changes on the server get the extra work below.
        super.method_5447(slot, stack);
        if (slot == DISC_SLOT && field_11863 != null && !field_11863.field_9236) {
            // Discs that already have an id are looked up in the store and refreshed; id 0 waits
            // until discId() assigns one.
            if (stack.method_31574(Registration.VIDEO_DISC) && VideoDiscItem.data(stack).id() > 0) {
                store().disc(VideoDiscItem.data(stack).id());
                refreshDiscItem();
            }
            // An empty stack sends recorder_disc_removed; any other stack sends
            // recorder_disc_inserted.
            peripheral().event(stack.method_7960() ? "recorder_disc_removed" : "recorder_disc_inserted");
        }
    }

    // --- container ---

    @Override
    protected class_2561 method_17823() {
        return class_2561.method_43471("block.cccameras.video_recorder");
    }

    @Override
    protected class_2371<class_1799> method_11282() {
        return items;
    }

    @Override
    protected void method_11281(class_2371<class_1799> items) {
        this.items = items;
    }

    @Override
    protected class_1703 method_5465(int id, class_1661 inventory) {
        return new VideoRecorderMenu(id, inventory, this, data);
    }

    public int method_5439() {
        return SIZE;
    }

    @Override
    public boolean method_5437(int slot, class_1799 stack) {
        return switch (slot) {
            case DISC_SLOT -> stack.method_31574(Registration.VIDEO_DISC);
            case MAP_SLOT -> isEmptyMap(stack) || ExposureCompat.isPhotoPaper(stack);
            default -> false;
        };
    }

    @Override
    public int method_58350(class_1799 stack) {
        // A video disc is capped at 1 per slot; other items keep the inherited limit.
        return stack.method_31574(Registration.VIDEO_DISC) ? 1 : super.method_58350(stack);
    }

    // hoppers/pipes: maps and discs in from the top and sides, output slots out the bottom
    @Override
    public int[] method_5494(class_2350 side) {
        return side == class_2350.field_11033 ? OUTPUT_FACE : INPUT_FACES;
    }

    @Override
    public boolean method_5492(int slot, class_1799 stack, class_2350 side) {
        if (side == class_2350.field_11033) return false;
        // The disc slot accepts automated insertion only while empty, and nothing enters from the
        // bottom.
        if (slot == DISC_SLOT) return method_5438(DISC_SLOT).method_7960() && method_5437(slot, stack);
        return method_5437(slot, stack);
    }

    @Override
    public boolean method_5493(int slot, class_1799 stack, class_2350 side) {
        // Extraction works only from the bottom face and only from slots 2 to 7.
        return side == class_2350.field_11033 && slot >= OUTPUT_START;
    }

    // --- nbt ---

    @Override
    protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11014(tag, registries);
        // The list is rebuilt empty before reading, so slots missing from the tag end up empty
        // instead of keeping old stacks.
        items = class_2371.method_10213(SIZE, class_1799.field_8037);
        class_1262.method_5429(tag, items, registries);
        // session, inFlight, nextSlot and the frame cache are not saved. After loading, nextSlot
        // is 0, so the first tick is far behind and resyncs to now plus one interval, and a new
        // capture is requested.
        recording = tag.method_10577("Recording");
        if (recording) {
            class_2487 r = tag.method_10562("Rec");
            recCamera = r.method_10550("Camera");
            recDisc = r.method_10550("Disc");
            recReel = r.method_10550("Reel");
            recWidth = r.method_10550("Width");
            recHeight = r.method_10550("Height");
            // The fps is clamped to at least 1 so the tick interval never divides by zero.
            recFps = Math.max(1, r.method_10550("Fps"));
            paused = r.method_10577("Paused");
        }
    }

    @Override
    protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11007(tag, registries);
        class_1262.method_5426(tag, items, registries);
        tag.method_10556("Recording", recording);
        // The Rec compound is written only while recording, matching the read side.
        if (recording) {
            class_2487 r = new class_2487();
            r.method_10569("Camera", recCamera);
            r.method_10569("Disc", recDisc);
            r.method_10569("Reel", recReel);
            r.method_10569("Width", recWidth);
            r.method_10569("Height", recHeight);
            r.method_10569("Fps", recFps);
            r.method_10556("Paused", paused);
            tag.method_10566("Rec", r);
        }
    }
}
