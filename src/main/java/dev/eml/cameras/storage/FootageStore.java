package dev.eml.cameras.storage;

import dev.eml.cameras.CCCameras;
import dev.eml.cameras.config.CamerasConfig;
import dev.eml.cameras.frame.FrameCodec;
import dev.eml.cameras.render.Frame;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.MinecraftServer;

/**
 * The single owner of footage on disk: disc metadata in {@link CamerasData}, reel payloads in
 * {@code .reel} files under {@code world/data/cccameras/reels/}.
 *
 * <p>Per reel: a 16-byte header, then frames appended back to back, each prefixed with its
 * 32-bit byte length. Appends go through one single-thread executor so their writes never
 * interleave; reads share the reel's channel and take the reel's lock to see a consistent
 * frame index.</p>
 */
public final class FootageStore {
    private static final byte[] MAGIC = { 'C', 'C', 'R', 'L' };
    private static final int HEADER = 16; // magic(4) version(1) 0(1) width(2) height(2) fps(1) keyInterval(1) 0(4)

    /**
     * One store per server; get() replaces it when handed a different server instance.
     */
    private static FootageStore instance;

    private final MinecraftServer server;
    private final Path reelDir;
    /**
     * Touched only from the calling thread. The writer task touches only the Reel objects, never
     * this map.
     */
    private final Map<Integer, Reel> open = new HashMap<>();
    /** Frame encoding and writing run serially on one background thread. */
    private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "CC Cameras storage");
        t.setDaemon(true);
        return t;
    });

    /** Open reel state: frame offsets live in memory so seeking never needs a scan. */
    private static final class Reel {
        final int id;
        final Path file;
        /**
         * Byte position of each frame's length prefix, indexed by frame number. Starts with 64
         * slots and is doubled by addOffset when full.
         */
        long[] offsets = new long[64];
        /**
         * Frames actually written and indexed; lags submitted while writes are queued, and for
         * good once a write has failed.
         */
        int count;
        /**
         * File position just past the last written frame; the next write lands here.
         */
        long end;
        FileChannel channel;
        /** Last appended frame, the base for the next delta. */
        Frame lastAppended;
        /** Number of frames handed to the writer; may run ahead of {@code count} while writes sit in the queue. */
        int submitted;
        Future<?> lastWrite;
        /**
         * Last decoded frame, so sequential playback decodes one delta instead of replaying from
         * the keyframe. -1 means nothing is cached.
         */
        int cachedIndex = -1;
        Frame cached;

        Reel(int id, Path file) {
            this.id = id;
            this.file = file;
        }
    }

    private FootageStore(MinecraftServer server) {
        this.server = server;
        reelDir = CamerasData.dir(server).resolve("reels");
    }

    public static FootageStore get(MinecraftServer server) {
        if (instance == null || instance.server != server) instance = new FootageStore(server);
        return instance;
    }

    /** Server stopping: drain the writer, close every reel handle. */
    public static void close(MinecraftServer server) {
        if (instance != null) {
            // Tasks already queued still run after shutdown(); the channels are closed only after
            // waiting, for at most 30 seconds.
            instance.writer.shutdown();
            try {
                instance.writer.awaitTermination(30, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
            for (Reel r : instance.open.values()) closeQuietly(r);
            instance.open.clear();
            instance = null;
        }
    }

    private CamerasData data() {
        return CamerasData.get(server);
    }

    // ---- discs ----

    /** Get or create a disc; touching it resets its idle-purge clock. */
    public CamerasData.Disc disc(int discId) {
        CamerasData d = data();
        // Every call creates a missing disc, including calls from setLabel and erase.
        CamerasData.Disc disc = d.discMap().computeIfAbsent(discId, k -> new CamerasData.Disc());
        disc.lastAccess = System.currentTimeMillis();
        d.method_80();
        return disc;
    }

    public boolean hasDisc(int discId) {
        return data().discMap().containsKey(discId);
    }

    public CamerasData.ReelMeta reel(int reelId) {
        return data().reelMap().get(reelId);
    }

    public void setLabel(int discId, String label) {
        disc(discId).label = label;
        data().method_80();
    }

    /**
     * Start an empty span on a new reel at the end of the disc (creating the disc if it does not
     * exist yet). Returns the reel to append to.
     */
    public int startSegment(int discId, int width, int height, int fps, int source) {
        int reelId = createReel(width, height, fps, source);
        CamerasData.Disc disc = disc(discId);
        disc.segments.add(new CamerasData.Segment(reelId, 0, 0));
        data().method_80();
        return reelId;
    }

    /** Clear the disc's playlist (GC reclaims the reels); the disc entry stays. */
    public void erase(int discId) {
        CamerasData.Disc disc = disc(discId);
        disc.segments.clear();
        data().method_80();
        gc();
    }

    /** Remove the disc entirely and reclaim reels nothing references any more. */
    public boolean purge(int discId) {
        boolean had = data().discMap().remove(discId) != null;
        data().method_80();
        gc();
        return had;
    }

    /** Remove discs idle for longer than {@code days}, except those in {@code keep}. */
    public int purgeUnused(double days, Set<Integer> keep) {
        // days may be fractional. For example, 0.5 puts the cutoff 43,200,000 ms (12 hours) back.
        long cutoff = System.currentTimeMillis() - (long) (days * 86_400_000);
        int n = 0;
        Iterator<Map.Entry<Integer, CamerasData.Disc>> it = data().discMap().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, CamerasData.Disc> e = it.next();
            if (e.getValue().lastAccess < cutoff && !keep.contains(e.getKey())) {
                it.remove();
                n++;
            }
        }
        data().method_80();
        gc();
        return n;
    }

    /** Resolve a frame index against a disc's playlist: (reelId, frameIndex) or null out of range. */
    public int[] locate(CamerasData.Disc disc, int index) {
        // Walks spans in playlist order, subtracting each length. With spans of 10 and 5 frames,
        // index 12 maps to the second span's start + 2.
        if (index < 0) return null;
        for (CamerasData.Segment s : disc.segments) {
            if (index < s.length()) return new int[] { s.reel(), s.start() + index };
            index -= s.length();
        }
        return null;
    }

    // ---- reels ----

    private int createReel(int width, int height, int fps, int source) {
        CamerasData d = data();
        int id = d.newReelId();
        CamerasData.ReelMeta m = new CamerasData.ReelMeta();
        m.width = width;
        m.height = height;
        m.fps = fps;
        // One keyframe per two seconds of footage; for example, 20 fps gives one every 40 frames.
        // The floor of 1 keeps the modulo in append and decode from dividing by zero when fps is
        // 0.
        m.keyInterval = Math.max(1, fps * 2);
        m.source = source;
        m.created = System.currentTimeMillis();
        Path file = reelDir.resolve(id + ".reel");
        // width and height are written as 16 bits and fps and keyInterval as 8 bits, so larger
        // values keep only their low bits in the header. openReel skips the header and all reads
        // use ReelMeta.
        ByteBuffer hd = ByteBuffer.allocate(HEADER);
        hd.put(MAGIC).put((byte) 1).put((byte) 0).putShort((short) width).putShort((short) height)
            .put((byte) fps).put((byte) m.keyInterval).putInt(0).flip();
        // TRUNCATE_EXISTING makes a leftover file with the same id start over empty.
        try (FileChannel ch = FileChannel.open(file, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE)) {
            while (hd.hasRemaining()) ch.write(hd);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        m.bytes = HEADER;
        d.reelMap().put(id, m);
        d.method_80();
        return id;
    }

    /**
     * Append one frame to a reel and grow the disc's trailing span on that reel. Encoding and
     * the byte write are queued on the writer thread.
     */
    public void append(int discId, int reelId, Frame frame) {
        CamerasData.ReelMeta m = reel(reelId);
        if (m == null) throw new IllegalStateException("No reel " + reelId);
        Reel r = openReel(reelId);
        // After a reopen, the file holds frames but there is no in-memory delta base. The base is
        // rebuilt by decoding the last frame, which needs every queued write on disk first.
        if (r.lastAppended == null && r.submitted > 0) {
            drain(r);
            r.lastAppended = decode(r, m, r.submitted - 1); // resume after a restart
        }
        // Keyframes fall on multiples of keyInterval by reel position, and also whenever there is
        // no base to delta against.
        boolean key = r.submitted % m.keyInterval == 0 || r.lastAppended == null;
        // prev and index are captured now because the task runs later, after lastAppended and
        // submitted have moved on.
        Frame prev = r.lastAppended;
        int index = r.submitted++;
        r.lastWrite = writer.submit(() -> {
            // A frame whose write failed has no offset. A later frame would take its slot and be
            // decoded against it, so once one is lost the rest of the reel is neither encoded nor
            // written. Only this thread changes count once the reel is open.
            if (r.count != index) return;
            byte[] enc = key ? FrameCodec.keyframe(frame) : FrameCodec.delta(prev, frame);
            ByteBuffer buf = ByteBuffer.allocate(4 + enc.length);
            buf.putInt(enc.length).put(enc).flip();
            synchronized (r) { // vs the server-thread reads of the frame index
                try {
                    FileChannel ch = channel(r);
                    // Positional writes at r.end leave the channel position alone for the
                    // positional reads sharing it. The offset is recorded before end advances.
                    long pos = r.end;
                    while (buf.hasRemaining()) pos += ch.write(buf, pos);
                    addOffset(r, r.end);
                    r.end = pos;
                } catch (IOException ex) {
                    CCCameras.LOG.error("Couldn't write frame {} of reel {}", index, r.id, ex);
                }
            }
        });
        r.lastAppended = frame;
        m.frames = r.submitted;
        m.bytes = Math.max(m.bytes, r.end); // r.end lags behind while writes are still queued
        CamerasData d = data();
        // The disc may already be gone; the frame is still written to the reel.
        CamerasData.Disc disc = d.discMap().get(discId);
        if (disc != null) {
            List<CamerasData.Segment> segs = disc.segments;
            for (int i = segs.size() - 1; i >= 0; i--) {
                CamerasData.Segment s = segs.get(i);
                // Only a span ending exactly at the previous frame count grows. If none matches,
                // the frame is stored in the reel but not added to the playlist.
                if (s.reel() == reelId && s.end() == r.submitted - 1) { // grow the trailing span
                    segs.set(i, new CamerasData.Segment(reelId, s.start(), r.submitted));
                    break;
                }
            }
            disc.lastAccess = System.currentTimeMillis();
        }
        d.method_80();
    }

    /** Random-access decode of one frame of a reel, or null if it does not exist. */
    public Frame frame(int reelId, int index) {
        CamerasData.ReelMeta m = reel(reelId);
        if (m == null) return null;
        Reel r = openReel(reelId);
        // Bounds use submitted, so a still-queued frame counts as present; drain() then waits for
        // it to reach the file. A frame whose write failed is not in the index and reads as null.
        if (index < 0 || index >= r.submitted) return null;
        drain(r);
        if (index >= r.count) return null;
        return decode(r, m, index);
    }

    /** Decode one frame, replaying forward from the nearest keyframe at or before it. */
    private Frame decode(Reel r, CamerasData.ReelMeta m, int index) {
        if (r.cachedIndex == index) return r.cached;
        // Nearest keyframe at or before index. For example, with keyInterval 40, index 95 starts
        // at 80 and replays 81..95 as deltas.
        int key = index - index % m.keyInterval;
        int from;
        Frame cur;
        // The cache is reused only when it sits in the same keyframe group and before index;
        // seeking backwards restarts at the keyframe.
        if (r.cachedIndex >= key && r.cachedIndex < index) {
            from = r.cachedIndex + 1;
            cur = r.cached;
        } else {
            from = key + 1;
            cur = FrameCodec.decode(raw(r, key), null);
        }
        for (int i = from; i <= index; i++) cur = FrameCodec.decode(raw(r, i), cur);
        r.cachedIndex = index;
        r.cached = cur;
        return cur;
    }

    private byte[] raw(Reel r, int i) {
        long start;
        // The lock covers the offsets array, which the writer may replace when it grows.
        synchronized (r) { start = r.offsets[i]; }
        try {
            FileChannel ch = channel(r);
            ByteBuffer len = ByteBuffer.allocate(4);
            ch.read(len, start);
            len.flip();
            int n = len.getInt();
            ByteBuffer b = ByteBuffer.allocate(n);
            long pos = start + 4;
            while (b.hasRemaining()) {
                int k = ch.read(b, pos);
                if (k < 0) throw new IOException("Truncated reel " + r.id);
                pos += k;
            }
            return b.array();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Open (or reopen after a restart) a reel, scanning the length-prefixed frames to rebuild the index. */
    private Reel openReel(int reelId) {
        Reel r = open.get(reelId);
        if (r != null) return r;
        r = new Reel(reelId, reelDir.resolve(reelId + ".reel"));
        try (FileChannel ch = FileChannel.open(r.file, StandardOpenOption.READ, StandardOpenOption.WRITE)) {
            long size = ch.size();
            long pos = HEADER;
            ByteBuffer len = ByteBuffer.allocate(4);
            // The scan stops at the first length that is not positive or that runs past the end of
            // the file. Everything from there on is cut off as a torn tail.
            while (pos + 4 <= size) {
                len.clear();
                ch.read(len, pos);
                len.flip();
                int n = len.getInt();
                if (n <= 0 || pos + 4 + n > size) break; // truncated tail
                addOffset(r, pos);
                pos += 4L + n;
            }
            if (pos < size) {
                CCCameras.LOG.warn("Reel {} had a truncated frame at the end; cut to {} frames", reelId, r.count);
                ch.truncate(pos);
            }
            r.end = pos;
            // After a reopen, submitted equals count and lastAppended stays null, so the next
            // append rebuilds its base.
            r.submitted = r.count;
        } catch (IOException e) {
            throw new UncheckedIOException("Can't open reel " + reelId, e);
        }
        CamerasData.ReelMeta m = reel(reelId);
        // The file wins: saved metadata is corrected to match what was actually found on disk.
        if (m != null && (m.frames != r.count || m.bytes != r.end)) {
            m.frames = r.count;
            m.bytes = r.end;
            data().method_80();
        }
        open.put(reelId, r);
        return r;
    }

    /** Wait out queued appends for one reel, so reads see its whole history. */
    private static void drain(Reel r) {
        // Waiting on the last task is enough because the single-thread writer runs tasks in
        // submission order.
        Future<?> w = r.lastWrite;
        if (w == null) return;
        try {
            w.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            CCCameras.LOG.error("Reel write failed", e);
        }
    }

    /** One channel per reel, shared by serial append writes and random-access reads (positional IO). */
    private static FileChannel channel(Reel r) throws IOException {
        // Reopened lazily after closeQuietly, or if the channel has been closed.
        if (r.channel == null || !r.channel.isOpen()) {
            r.channel = FileChannel.open(r.file, StandardOpenOption.READ, StandardOpenOption.WRITE);
        }
        return r.channel;
    }

    private static void addOffset(Reel r, long off) {
        // Capacity doubles: 64, 128, 256, and so on.
        if (r.count == r.offsets.length) r.offsets = Arrays.copyOf(r.offsets, r.count * 2);
        r.offsets[r.count++] = off;
    }

    private static void closeQuietly(Reel r) {
        if (r.channel != null) {
            try {
                r.channel.close();
            } catch (IOException ignored) {
            }
            r.channel = null;
        }
    }

    // ---- housekeeping ----

    /** Reclaim unreferenced reels: drop their metadata and delete the payload files. */
    public int gc() {
        CamerasData d = data();
        Map<Integer, Integer> refs = refCounts();
        int deleted = 0;
        Iterator<Map.Entry<Integer, CamerasData.ReelMeta>> it = d.reelMap().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, CamerasData.ReelMeta> e = it.next();
            // Any referencing span keeps a reel, even a zero-length one. That is why a reel just
            // started by startSegment survives.
            if (refs.getOrDefault(e.getKey(), 0) > 0) continue;
            Reel r = open.remove(e.getKey());
            if (r != null) {
                drain(r); // let pending writes finish before closing the channel
                closeQuietly(r);
            }
            try {
                Files.deleteIfExists(reelDir.resolve(e.getKey() + ".reel"));
            } catch (IOException ex) {
                CCCameras.LOG.warn("Couldn't delete reel {}", e.getKey(), ex);
            }
            it.remove();
            deleted++;
        }
        if (deleted > 0) d.method_80();
        return deleted;
    }

    /** Number of disc segments referencing each reel. */
    public Map<Integer, Integer> refCounts() {
        Map<Integer, Integer> refs = new HashMap<>();
        for (CamerasData.Disc disc : data().discMap().values()) {
            for (CamerasData.Segment s : disc.segments) refs.merge(s.reel(), 1, Integer::sum);
        }
        return refs;
    }

    public long totalBytes() {
        long n = 0;
        for (Map.Entry<Integer, CamerasData.ReelMeta> e : data().reelMap().entrySet()) {
            Reel r = open.get(e.getKey());
            // Open reels report their written size under the lock; closed reels fall back to the
            // saved size.
            if (r != null) synchronized (r) { e.getValue().bytes = r.end; }
            n += e.getValue().bytes;
        }
        return n;
    }

    public long capBytes() {
        // Binary megabytes: 100 gives 104,857,600 bytes.
        return CamerasConfig.get().storageCapMegabytes * 1024L * 1024;
    }

    public boolean full() {
        // Reaching the cap exactly already counts as full.
        return totalBytes() >= capBytes();
    }

    public int discCount() {
        return data().discMap().size();
    }

    public int reelCount() {
        return data().reelMap().size();
    }

    public Map<Integer, CamerasData.Disc> discs() {
        // Read-only view; the Disc objects inside are still the live, mutable ones.
        return Collections.unmodifiableMap(data().discMap());
    }
}
