/*
 * Exposes a video recorder block entity to ComputerCraft Lua scripts: disc details and labelling,
 * starting and stopping recording, reading recorded frames as encoded byte buffers, and printing
 * frames or live camera views onto maps or Exposure photographs. Every Lua function except
 * printLive and printPhoto runs on the main thread and acts on the recorder directly. Those two
 * return a FrameRequests await instead, schedule their work on the server thread, and complete
 * from a RenderScheduler callback that re-checks the recorder before producing output. Events are
 * not delivered at once: event() adds them to a static queue shared by all instances, and nothing
 * reaches a computer until flushEvents drains it. Every recorded-frame read goes through frame(),
 * which checks the 1-based index and looks the footage up in the recorder's store.
 */
package dev.eml.cameras.peripheral;

import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.lua.MethodResult;
import dan200.computercraft.api.peripheral.IComputerAccess;
import dan200.computercraft.api.peripheral.IPeripheral;

import dev.eml.cameras.Registration;
import dev.eml.cameras.block.CameraBlockEntity;
import dev.eml.cameras.block.Cameras;
import dev.eml.cameras.block.VideoRecorderBlockEntity;
import dev.eml.cameras.compat.ExposureCompat;
import dev.eml.cameras.compat.exposure.ExposurePhotos;
import dev.eml.cameras.item.VideoDiscItem;
import dev.eml.cameras.print.MapPrinter;
import dev.eml.cameras.render.Frame;
import dev.eml.cameras.render.RenderScheduler;
import dev.eml.cameras.render.ViewSpec;
import dev.eml.cameras.storage.CamerasData;
import dev.eml.cameras.storage.FootageStore;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import net.minecraft.class_1799;

import org.jetbrains.annotations.Nullable;

/**
 * Lua peripheral on a video recorder: manage the inserted disc, record from cameras, read or
 * print frames.
 */
public class VideoRecorderPeripheral implements IPeripheral {

    /** Most frames a single {@code getFrames} call returns. */
    public static final int MAX_FRAMES_PER_CALL = 40;

    /**
     * The block entity that every Lua call reads and changes; equals also compares peripherals by
     * this exact instance.
     */
    protected final VideoRecorderBlockEntity recorder;
    /**
     * Copy-on-write, so send iterates a snapshot and an attach or detach during a delivery cannot
     * cause a ConcurrentModificationException.
     */
    private final Set<IComputerAccess> computers = new CopyOnWriteArraySet<>();

    public VideoRecorderPeripheral(VideoRecorderBlockEntity recorder) {
        this.recorder = recorder;
    }

    @Override
    public String getType() {
        return "video_recorder";
    }

    @Override
    public boolean equals(@Nullable IPeripheral other) {
        // Reference comparison: two wrappers count as the same peripheral only when they wrap the
        // very same block entity object.
        return other instanceof VideoRecorderPeripheral p && p.recorder == recorder;
    }

    @Override
    public Object getTarget() {
        return recorder;
    }

    @Override
    public void attach(IComputerAccess computer) {
        // Set semantics make a repeated attach of the same computer a no-op, so it still gets each
        // event only once.
        computers.add(computer);
    }

    @Override
    public void detach(IComputerAccess computer) {
        computers.remove(computer);
    }

    /** Event deliveries waiting for {@link #flushEvents}. */
    private static final java.util.concurrent.ConcurrentLinkedQueue<Runnable> PENDING =
            new java.util.concurrent.ConcurrentLinkedQueue<>();

    /**
     * Queue an event to all attached computers; it is sent when {@link #flushEvents} runs.
     */
    public void event(String name, Object... args) {
        // The computer set is read only when the queued runnable runs, so a computer detached
        // before the flush gets nothing and one attached in between does.
        PENDING.add(() -> send(name, args));
    }

    /**
     * Static, so one call drains the queue shared by every recorder peripheral, in FIFO order;
     * events queued while it runs are delivered in the same pass because polling continues until
     * the queue is empty.
     */
    public static void flushEvents() {
        Runnable r;
        while ((r = PENDING.poll()) != null)
            r.run();
    }

    /** Queue the event on every attached computer, with its attachment name as first argument. */
    private void send(String name, Object... args) {
        for (IComputerAccess c : computers) {
            // A fresh array is built per computer because slot 0 differs: event("x", 5) to a
            // computer attached as "left" is queued as ("x", ["left", 5]).
            Object[] a = new Object[args.length + 1];
            a[0] = c.getAttachmentName();
            System.arraycopy(args, 0, a, 1, args.length);
            // One failing computer must not stop the event reaching the rest.
            try {
                c.queueEvent(name, a);
            } catch (RuntimeException ignored) {}
        }
    }

    /**
     * Fails with "No disc" before any store lookup, otherwise returns the store's record for the
     * inserted disc's id.
     */
    private CamerasData.Disc requireDisc() throws LuaException {
        if (!recorder.hasDisc())
            throw new LuaException("No disc");
        return recorder.store().disc(recorder.discId());
    }

    @LuaFunction(mainThread = true)
    public final boolean hasDisc() {
        return recorder.hasDisc();
    }

    @LuaFunction(mainThread = true)
    @Nullable
    public final Map<String, Object> getDisc() {
        if (!recorder.hasDisc())
            return null;
        int id = recorder.discId();
        CamerasData.Disc disc = recorder.store().disc(id);
        // Both durations are divided by this rate, e.g. 120 recorded frames at 20 fps give a
        // length of 6.0 seconds.
        int fps = recorder.discFps(disc);
        // Length and capacity in seconds at the disc's frame rate, plus the raw frame count.
        Map<String, Object> m = new HashMap<>();
        m.put("id", id);
        m.put("label", disc.label);
        m.put("length", (double) disc.length() / fps);
        m.put("capacity", (double) recorder.capacityFrames(disc) / fps);
        m.put("frames", disc.length());
        m.put("frameRate", fps);
        return m;
    }

    @LuaFunction(mainThread = true)
    public final void setLabel(String label) throws LuaException {
        // The length check comes before the disc check, so an overlong label reports that error
        // even with no disc inserted.
        if (label.length() > 64)
            throw new LuaException("Label too long (max 64 characters)");
        requireDisc();
        int id = recorder.discId();
        // The store's record changes first, then the inserted item stack gets the same label.
        recorder.store().setLabel(id, label);
        // Keep the item's DISC component in step so an ejected copy shows the new label.
        class_1799 stack = recorder.disc();
        stack.method_57379(Registration.DISC, VideoDiscItem.data(stack).withLabel(label));
        recorder.refreshDiscItem();
        recorder.method_5431();
    }

    @LuaFunction(mainThread = true)
    public final void erase() throws LuaException {
        requireDisc();
        // With no disc, "No disc" is raised before the recording check is reached.
        if (recorder.isRecording())
            throw new LuaException("Can't erase while recording");
        recorder.store().erase(recorder.discId());
        recorder.refreshDiscItem();
    }

    @LuaFunction(mainThread = true)
    public final boolean record(int cameraId) throws LuaException {
        // startRecording reports failure as a message and success as null; a message becomes a Lua
        // error, so a returned value is always true.
        String err = recorder.startRecording(cameraId);
        if (err != null)
            throw new LuaException(err);
        return true;
    }

    @LuaFunction(mainThread = true)
    public final boolean stop() {
        // The stop reason is passed as "stopped", and whatever boolean the recorder gives back
        // goes straight to Lua.
        return recorder.stopRecording("stopped");
    }

    @LuaFunction(mainThread = true)
    public final boolean isRecording() {
        return recorder.isRecording();
    }

    /** Whether the recorder is paused. */
    @LuaFunction(mainThread = true)
    public final boolean isPaused() {
        return recorder.isPaused();
    }

    @LuaFunction(mainThread = true)
    @Nullable
    public final Integer getRecordingSource() {
        // Returns nil to Lua when idle, not a stale camera id.
        return recorder.isRecording() ? recorder.recordingCamera() : null;
    }

    @LuaFunction(mainThread = true)
    public final int getLength() {
        // Unlike the frame readers, no disc gives 0 here rather than an error.
        if (!recorder.hasDisc())
            return 0;
        return recorder.store().disc(recorder.discId()).length();
    }

    /** Frames per second of the inserted disc; the configured recording rate with no disc. */
    @LuaFunction(mainThread = true)
    public final int getFrameRate() {
        // Without a disc, this reports the configured recording rate.
        if (!recorder.hasDisc())
            return dev.eml.cameras.config.CamerasConfig.get().recordFps;
        return recorder.discFps(recorder.store().disc(recorder.discId()));
    }

    /** Frame n as a self-contained keyframe record. */
    @LuaFunction(mainThread = true)
    public final java.nio.ByteBuffer getFrame(int index) throws LuaException {
        // The index is 1-based; frame() rejects anything outside 1..length.
        CamerasData.Disc disc = requireDisc();
        Frame f = frame(disc, index);
        // A keyframe carries the whole frame, so a single call needs no earlier frame to decode.
        return java.nio.ByteBuffer.wrap(dev.eml.cameras.frame.FrameCodec.keyframe(f));
    }

    /**
     * Up to {@value #MAX_FRAMES_PER_CALL} frames from {@code start}: the first as a keyframe,
     * each later one as a delta of the frame before it.
     */
    @LuaFunction(mainThread = true)
    public final java.util.List<java.nio.ByteBuffer> getFrames(int start, int count) throws LuaException {
        CamerasData.Disc disc = requireDisc();
        int len = disc.length();
        // The count is validated before the start index, so getFrames(0, 0) reports the count
        // error.
        if (count < 1)
            throw new LuaException("Count must be at least 1");
        if (start < 1 || start > len)
            throw new LuaException("Frame " + start + " out of range (disc has " + len + " frames)");
        // Clamps to the per-call cap and to the frames left on the disc: with 100 frames, start 90
        // and count 50 gives min(50, 40) = 40, then min(40, 11) = 11, so frames 90 to 100.
        count = Math.min(Math.min(count, MAX_FRAMES_PER_CALL), len - start + 1);

        java.util.List<java.nio.ByteBuffer> out = new java.util.ArrayList<>(count);
        Frame prev = null;
        for (int i = 0; i < count; i++) {
            Frame f = frame(disc, start + i);
            // Only the first entry is a keyframe and each later one is a delta against the entry
            // before it, so the caller must decode the list in order from the first element; each
            // call starts again with a keyframe.
            out.add(java.nio.ByteBuffer.wrap(prev == null ? dev.eml.cameras.frame.FrameCodec.keyframe(f)
                    : dev.eml.cameras.frame.FrameCodec.delta(prev, f)));
            prev = f;
        }
        return out;
    }

    /** Print a camera's live view onto maps once it has been rendered. */
    @LuaFunction
    public final MethodResult printLive(IComputerAccess computer, int cameraId,
            java.util.Optional<Integer> cols, java.util.Optional<Integer> rows) throws LuaException {
        // Missing sizes default to a single 1x1 map.
        int c = cols.orElse(1), r = rows.orElse(1);
        if (!MapPrinter.validSize(c, r))
            throw new LuaException("Print size must be 1-3 maps wide and 1-2 maps high (e.g. 1x1, 2x1, 2x2, 3x2)");
        net.minecraft.class_1937 level = recorder.method_10997();
        // Without a level or its server, the call fails synchronously before any render is
        // requested.
        if (level == null || level.method_8503() == null)
            throw new LuaException("Recorder is not available");
        // The Lua result is whatever is later passed to done, either a Failure or the value from
        // MapPrinter.print.
        return FrameRequests.await(computer, done -> level.method_8503().execute(() -> {
            String err = printCheck(c, r);
            CameraBlockEntity cam = Cameras.get(cameraId);
            // The camera lookup only yields an error if the print checks passed, so a print-check
            // error takes precedence.
            if (err == null && cam == null)
                err = "No camera with id " + cameraId + " (it must exist and be loaded)";
            if (err != null || RenderScheduler.get() == null) {
                done.accept(new FrameRequests.Failure(err != null ? err : "Renderer not running"));
                return;
            }
            cam.markViewed();
            // An unnamed camera is labelled by its id, e.g. "Camera 7".
            String name = cam.name().isEmpty() ? "Camera " + cam.cameraId() : cam.name();
            // The render size is whole maps in pixels, c * MAP by r * MAP; the final callback
            // re-runs printCheck so that a recorder emptied during the render answers with a
            // Failure instead of a print.
            RenderScheduler.get().request(cam.view(), c * MapPrinter.MAP, r * MapPrinter.MAP, cam,
                    frame -> MapPrinter.layout(frame, c, r, true),
                    canvas -> {
                        String again = printCheck(c, r);
                        done.accept(again != null ? new FrameRequests.Failure(again)
                                : MapPrinter.print(recorder, canvas, c, r, name));
                    });
        }));
    }

    @LuaFunction(mainThread = true)
    public final int printFrame(int index, java.util.Optional<Integer> cols, java.util.Optional<Integer> rows)
            throws LuaException {
        int c = cols.orElse(1), r = rows.orElse(1);
        CamerasData.Disc disc = requireDisc();
        Frame f = frame(disc, index);
        String err = printCheck(c, r);
        if (err != null)
            throw new LuaException(err);

        String label = disc.label.isEmpty() ? "Disc " + recorder.discId() : disc.label;
        int fps = recorder.discFps(disc);
        // Whole seconds from the start, from the 0-based frame: index 1201 at 20 fps gives s = 60,
        // shown as "1:00", so an unlabelled disc 3 prints as "Disc 3 1:00".
        int s = (index - 1) / fps;
        String name = label + " " + s / 60 + ":" + String.format("%02d", s % 60);
        // Returns MapPrinter.print's result for the laid-out frame to Lua.
        return MapPrinter.print(recorder, MapPrinter.layout(f, c, r, false), c, r, name);
    }

    // --- Photographs (Exposure mod) -----------------------------------------------------------

    /**
     * Photograph a camera's live view using Exposure's default palette. The render is
     * asynchronous, so the result is delivered through {@link FrameRequests}.
     */
    @LuaFunction
    public final MethodResult printPhoto(IComputerAccess computer, int cameraId) throws LuaException {
        // Checked first, so without Exposure no disc, level or camera check runs.
        if (!ExposureCompat.loaded())
            throw new LuaException("Photographs need the Exposure mod, which is not installed on this server");
        net.minecraft.class_1937 level = recorder.method_10997();
        if (level == null || level.method_8503() == null)
            throw new LuaException("Recorder is not available");
        // The server is captured once and used for scheduling, the palette and the photograph.
        net.minecraft.server.MinecraftServer server = level.method_8503();
        return FrameRequests.await(computer, done -> server.execute(() -> {
            String err = photoCheck();
            CameraBlockEntity cam = Cameras.get(cameraId);
            if (err == null && cam == null)
                err = "No camera with id " + cameraId + " (it must exist and be loaded)";
            if (err != null || RenderScheduler.get() == null) {
                done.accept(new FrameRequests.Failure(err != null ? err : "Renderer not running"));
                return;
            }
            cam.markViewed();
            String name = cam.name().isEmpty() ? "Camera " + cam.cameraId() : cam.name();
            // Live photos are square, at the configured side length.
            int size = dev.eml.cameras.config.CamerasConfig.get().photoSize;
            ViewSpec view = cam.view();
            dev.eml.cameras.render.Quantizer quantizer = ExposurePhotos.defaultPalette(server);
            // The render is quantized with Exposure's default palette, and f -> f passes the frame
            // through unchanged.
            RenderScheduler.get().request(view, size, size, cam, quantizer, f -> f, frame -> {
                String again = photoCheck();
                // The paper or output space may have gone during the render; this check fails the
                // request before any paper is used.
                if (again != null) {
                    done.accept(new FrameRequests.Failure(again));
                    return;
                }
                net.minecraft.class_1799 photo = ExposurePhotos.photograph(server,
                        frame.width(), frame.height(), frame.pixels(),
                        ExposurePhotos.defaultPaletteId(server), name, name, view);
                deliverPhoto(photo);
                // One photo printed, so the Lua result is 1.
                done.accept(1);
            });
        }));
    }

    /**
     * Photograph a recorded frame, centred on a square canvas, using the map colour palette.
     * The photo goes straight into an output slot.
     */
    @LuaFunction(mainThread = true)
    public final int printFramePhoto(int index) throws LuaException {
        if (!ExposureCompat.loaded())
            throw new LuaException("Photographs need the Exposure mod, which is not installed on this server");
        CamerasData.Disc disc = requireDisc();
        Frame f = frame(disc, index);
        String err = photoCheck();
        if (err != null)
            throw new LuaException(err);

        String label = disc.label.isEmpty() ? "Disc " + recorder.discId() : disc.label;
        int fps = recorder.discFps(disc);
        int s = (index - 1) / fps;

        // The frame is centred on a square of its longer side: a 128x72 frame gives side 128, ox 0
        // and oy 28, so rows 28 to 99 hold the image and the rest stays BLACK.
        int side = Math.max(f.width(), f.height());
        byte[] square = new byte[side * side];
        java.util.Arrays.fill(square, MapPrinter.BLACK); // margin colour around the frame
        int ox = (side - f.width()) / 2;
        int oy = (side - f.height()) / 2;
        for (int y = 0; y < f.height(); y++)
            System.arraycopy(f.pixels(), y * f.width(), square, (y + oy) * side + ox, f.width());

        String name = label + " " + s / 60 + ":" + String.format("%02d", s % 60);
        // Recorded frames use the map colour palette and no view spec, unlike live photos.
        deliverPhoto(ExposurePhotos.photograph(recorder.method_10997().method_8503(), side, side, square,
                ExposurePhotos.MAP_COLORS, name, label, null));
        return 1;
    }

    /** Photos need printing enabled, photo paper and a free output slot. */
    private String photoCheck() {
        // Returns null when a photo can be made, otherwise the message shown to Lua.
        if (!dev.eml.cameras.config.CamerasConfig.get().printingEnabled)
            return "Printing is disabled on this server";
        net.minecraft.class_1799 paper = recorder.method_5438(VideoRecorderBlockEntity.MAP_SLOT);
        if (!ExposureCompat.isPhotoPaper(paper))
            return "Need photo paper (plain paper by default) in the paper slot";
        // A single empty output slot is enough, as each photo fills one slot.
        for (int i = 0; i < VideoRecorderBlockEntity.OUTPUT_SLOTS; i++) {
            if (recorder.method_5438(VideoRecorderBlockEntity.OUTPUT_START + i).method_7960())
                return null;
        }
        return "Not enough room in the output slots (0 free, 1 needed)";
    }

    private void deliverPhoto(net.minecraft.class_1799 photo) {
        // Uses one piece of paper from the paper slot, then puts the photo in the first empty
        // output slot, the slot photoCheck has just found in the same server-thread step.
        recorder.method_5438(VideoRecorderBlockEntity.MAP_SLOT).method_7934(1);
        for (int i = 0; i < VideoRecorderBlockEntity.OUTPUT_SLOTS; i++) {
            if (recorder.method_5438(VideoRecorderBlockEntity.OUTPUT_START + i).method_7960()) {
                recorder.method_5447(VideoRecorderBlockEntity.OUTPUT_START + i, photo);
                break;
            }
        }
        recorder.method_5431();
    }

    /**
     * Everything about a print except the frame rendering; the live path re-runs it when the
     * frame arrives because the recorder's contents may have changed in the meantime.
     */
    private String printCheck(int c, int r) {
        // Returns null when a print can go ahead; the map-specific checks for this size are left
        // to MapPrinter.check.
        if (!dev.eml.cameras.config.CamerasConfig.get().printingEnabled)
            return "Printing is disabled on this server";
        return MapPrinter.check(recorder, c, r);
    }

    private Frame frame(CamerasData.Disc disc, int index) throws LuaException {
        int len = disc.length();
        // Lua indices are 1-based, so valid indices run from 1 to the disc length.
        if (index < 1 || index > len)
            throw new LuaException("Frame " + index + " out of range (disc has " + len + " frames)");
        FootageStore fs = recorder.store();
        // The store is queried with the 0-based position (index 1 is position 0); a null lookup or
        // an absent frame both end as "Footage missing".
        int[] at = fs.locate(disc, index - 1);
        Frame f = at == null ? null : fs.frame(at[0], at[1]);
        if (f == null)
            throw new LuaException("Footage missing for frame " + index);
        return f;
    }
}
