package dev.eml.cameras.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2495;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_4284;
import net.minecraft.class_5218;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * Persistent bookkeeping for the Cameras world data: the next id counters, the disc table,
 * and the reel metadata. Reel payload bytes live outside this in {@code reels/<id>.reel} files
 * owned by {@link FootageStore}. Small and rewritten wholesale on each save; the frame bytes
 * are what need incremental IO.
 */
@SuppressWarnings("deprecation")
public class CamerasData extends class_18 {
    /**
     * Key passed to the lookup in get(); both load() and method_75 go through that lookup under
     * this name.
     */
    public static final String NAME = "cccameras/index";

    /** Ids that outlive the server: {@code n} means the next id handed out is {@code n}. */
    private int nextCameraId = 1;
    private int nextDiscId = 1;
    private int nextReelId = 1;

    /** A recording disc: an ordered playlist of reel spans. */
    public static final class Disc {
        public String label = "";
        public final List<Segment> segments = new ArrayList<>();
        /** Wall-clock millis of the last access to the disc. */
        public long lastAccess;

        /**
         * Playable frame count is the sum of the span lengths. For example, spans [0,10) and [5,8)
         * give 13, and an empty playlist gives 0.
         */
        public int length() {
            int n = 0;
            for (Segment s : segments) n += s.length();
            return n;
        }
    }

    /** A span of frames {@code [start, end)} of a reel. */
    public record Segment(int reel, int start, int end) {
        /**
         * end is exclusive, so [3,7) holds 4 frames. A span just started by startSegment has start
         * == end and length 0.
         */
        public int length() {
            return end - start;
        }
    }

    /**
     * Cached reel metadata so listing disc lengths never has to open the reel file.
     * {@code bytes} is the reel file length including its header.
     */
    public static final class ReelMeta {
        public int width;
        public int height;
        public int fps;
        public int keyInterval;
        public int frames;
        /** The camera that recorded this reel. */
        public int source;
        public long bytes;
        /**
         * Wall-clock millis taken when createReel wrote the file.
         */
        public long created;
    }

    /**
     * Insertion-ordered, so saves list discs and reels in the order they were added. The map key
     * is also written inside each saved entry as "id".
     */
    final Map<Integer, Disc> discs = new LinkedHashMap<>();
    final Map<Integer, ReelMeta> reels = new LinkedHashMap<>();

    /**
     * Creates reels/ and its parents on every call, so callers can resolve reel files without
     * checking first. IO failure is rethrown unchecked.
     */
    public static Path dir(MinecraftServer server) {
        Path dir = server.method_27050(class_5218.field_24188).resolve("data").resolve("cccameras");
        try {
            Files.createDirectories(dir.resolve("reels"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    public static CamerasData get(MinecraftServer server) {
        dir(server); // create the directory layout before anything reads or writes a reel
        return server.method_30002().method_17983().method_17924(
            new class_18.class_8645(CamerasData::new, CamerasData::load, class_4284.field_45077), NAME);
    }

    /**
     * Post-increment: returns the stored value and keeps value+1 for the next call. With the
     * counters starting at 1, id 0 is never handed out.
     */
    public int newCameraId() { method_80(); return nextCameraId++; }
    public int newDiscId() { method_80(); return nextDiscId++; }
    int newReelId() { method_80(); return nextReelId++; }

    public Map<Integer, Disc> discMap() { return discs; }
    public Map<Integer, ReelMeta> reelMap() { return reels; }

    /**
     * Field names here must match those written in method_75.
     */
    public static CamerasData load(class_2487 tag, class_7225.class_7874 registries) {
        CamerasData d = new CamerasData();
        // A stored counter below 1 is raised to 1, so loading can never lead to handing out id 0
        // or a negative id.
        d.nextCameraId = Math.max(1, tag.method_10550("nextCamera"));
        d.nextDiscId = Math.max(1, tag.method_10550("nextDisc"));
        d.nextReelId = Math.max(1, tag.method_10550("nextReel"));
        for (class_2520 t : tag.method_10554("discs", 10)) {
            class_2487 c = (class_2487) t;
            Disc disc = new Disc();
            disc.label = c.method_10558("label");
            disc.lastAccess = c.method_10537("lastAccess");
            for (class_2520 s : c.method_10554("segments", 11 /* int array */)) {
                int[] a = ((class_2495) s).method_10588();
                // Entries that are not exactly [reel, start, end] are dropped rather than failing
                // the whole load.
                if (a.length == 3) disc.segments.add(new Segment(a[0], a[1], a[2]));
            }
            // If two entries share an id, the later one replaces the earlier.
            d.discs.put(c.method_10550("id"), disc);
        }
        for (class_2520 t : tag.method_10554("reels", 10)) {
            class_2487 c = (class_2487) t;
            ReelMeta m = new ReelMeta();
            m.width = c.method_10550("width");
            m.height = c.method_10550("height");
            m.fps = c.method_10550("fps");
            m.keyInterval = c.method_10550("keyInterval");
            m.frames = c.method_10550("frames");
            m.source = c.method_10550("source");
            m.bytes = c.method_10537("bytes");
            m.created = c.method_10537("created");
            d.reels.put(c.method_10550("id"), m);
        }
        return d;
    }

    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 registries) {
        tag.method_10569("nextCamera", nextCameraId);
        tag.method_10569("nextDisc", nextDiscId);
        tag.method_10569("nextReel", nextReelId);
        class_2499 discList = new class_2499();
        for (Map.Entry<Integer, Disc> e : discs.entrySet()) {
            class_2487 c = new class_2487();
            c.method_10569("id", e.getKey());
            c.method_10582("label", e.getValue().label);
            c.method_10544("lastAccess", e.getValue().lastAccess);
            class_2499 segs = new class_2499();
            for (Segment s : e.getValue().segments) {
                // Each span is stored as a 3-int array in the order load() expects.
                segs.add(new class_2495(new int[] { s.reel(), s.start(), s.end() }));
            }
            c.method_10566("segments", segs);
            discList.add(c);
        }
        tag.method_10566("discs", discList);
        class_2499 reelList = new class_2499();
        for (Map.Entry<Integer, ReelMeta> e : reels.entrySet()) {
            ReelMeta m = e.getValue();
            class_2487 c = new class_2487();
            c.method_10569("id", e.getKey());
            c.method_10569("width", m.width);
            c.method_10569("height", m.height);
            c.method_10569("fps", m.fps);
            c.method_10569("keyInterval", m.keyInterval);
            c.method_10569("frames", m.frames);
            c.method_10569("source", m.source);
            c.method_10544("bytes", m.bytes);
            c.method_10544("created", m.created);
            reelList.add(c);
        }
        tag.method_10566("reels", reelList);
        return tag;
    }
}
