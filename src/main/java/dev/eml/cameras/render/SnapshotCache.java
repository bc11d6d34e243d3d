/*
 * Keeps per-tick copies of world data for rendering: one map of section snapshots (block states,
 * sky and block light, biomes) and one map of column snapshots (top block height, id and biome per
 * XZ). Callers ask fresh or freshColumn first, which return a cached entry only while its age in
 * ticks is below maxAge. On a miss they call copy or copyColumn, which read the chunk, store the
 * result, and add their elapsed time to shared static counters. Both maps are ConcurrentHashMaps,
 * and evict trims them by age.
 */
package dev.eml.cameras.render;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1923;
import net.minecraft.class_1944;
import net.minecraft.class_1959;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2804;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_2841;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3568;
import net.minecraft.class_4076;
import net.minecraft.class_6880;

/**
 * Section and column snapshot cache, keyed by packed section / chunk position.
 */
final class SnapshotCache {
    private final class_3218 level;
    /**
     * One snapshot per packed section key; each copy replaces the previous entry.
     */
    private final Map<Long, SectionSnap> sections = new ConcurrentHashMap<>();

    SectionSnap fresh(long key, long now, int maxAge) {
        SectionSnap s = sections.get(key);
        // The age test is strict: with maxAge 20, a snap copied at tick 100 is fresh through tick
        // 119 and stale at 120; null means the caller must copy.
        return s != null && now - s.copiedAt < maxAge ? s : null;
    }

    SectionSnap copy(long key, long now) {
        long t0 = System.nanoTime();
        // The finally block records timing even when copy0 throws, and the exception still
        // propagates; the counters are static, so they sum over every cache instance.
        try { return copy0(key, now); } finally {
            long d = System.nanoTime() - t0;
            sectionNanos.addAndGet(d);
            // accumulateAndGet with Math::max keeps the slowest single copy without a lock.
            maxSectionNanos.accumulateAndGet(d, Math::max);
            sectionCopies.incrementAndGet();
        }
    }

    private SectionSnap copy0(long key, long now) {
        int sx = class_4076.method_18686(key), sy = class_4076.method_18689(key), sz = class_4076.method_18690(key);
        class_2818 chunk = level.method_14178().method_21730(sx, sz);
        SectionSnap snap;
        // An unloaded chunk is still cached, stamped with now, so fresh returns that unloaded snap
        // until it ages out instead of forcing a retry.
        if (chunk == null) snap = SectionSnap.unloadedAt(now);
        else {
            class_2826 section = chunk.method_38259(level.method_31603(sy));
            class_4076 sp = class_4076.method_18676(sx, sy, sz);
            class_3568 light = level.method_22336();
            // Sky light is read only when comp_642 is true; otherwise the snapshot stores a null
            // sky array.
            class_2804 sky = level.method_8597().comp_642() ? light.method_15562(class_1944.field_9284).method_15544(sp) : null;
            class_2804 block = light.method_15562(class_1944.field_9282).method_15544(sp);
            // For an empty section the states and biomes are stored as null, but both light arrays
            // are still taken.
            boolean empty = section.method_38292();
            // Biomes are kept only when the section's biome object is a class_2841; any other type
            // leaves them null.
            class_2841<class_6880<class_1959>> biomes =
                section.method_38294() instanceof class_2841<?> pc
                    ? (class_2841<class_6880<class_1959>>) pc.method_39957() : null;
            snap = new SectionSnap(empty ? null : section.method_12265().method_39957(),
                sky == null ? null : sky.method_12144(), block == null ? null : block.method_12144(),
                empty ? null : biomes, false, empty, now);
        }
        sections.put(key, snap);
        return snap;
    }

    // Column snapshots (surface height, block id and biome per XZ); fresh if
    // copied within maxAge ticks.
    private final Map<Long, ColumnSnap> columns = new ConcurrentHashMap<>();

    ColumnSnap freshColumn(long key, long now, int maxAge) {
        ColumnSnap c = columns.get(key);
        return c != null && now - c.copiedAt < maxAge ? c : null;
    }

    // Copy timing counters: total time, number of copies and worst single copy.
    static final java.util.concurrent.atomic.AtomicLong columnNanos = new java.util.concurrent.atomic.AtomicLong();
    static final java.util.concurrent.atomic.AtomicLong columnCopies = new java.util.concurrent.atomic.AtomicLong();
    static final java.util.concurrent.atomic.AtomicLong sectionNanos = new java.util.concurrent.atomic.AtomicLong();
    static final java.util.concurrent.atomic.AtomicLong sectionCopies = new java.util.concurrent.atomic.AtomicLong();
    static final java.util.concurrent.atomic.AtomicLong maxColumnNanos = new java.util.concurrent.atomic.AtomicLong();
    static final java.util.concurrent.atomic.AtomicLong maxSectionNanos = new java.util.concurrent.atomic.AtomicLong();

    ColumnSnap copyColumn(long key, long now) {
        long t0 = System.nanoTime();
        try { return copyColumn0(key, now); } finally {
            long d = System.nanoTime() - t0;
            columnNanos.addAndGet(d);
            maxColumnNanos.accumulateAndGet(d, Math::max);
            columnCopies.incrementAndGet();
        }
    }

    // Per XZ: start at the heightmap top, then walk down to the first block the
    // block table knows; store its height, id and biome. ColumnSnap.NONE marks no block.
    @SuppressWarnings("unchecked")
    private ColumnSnap copyColumn0(long key, long now) {
        int cx = class_1923.method_8325(key), cz = class_1923.method_8332(key);
        class_2818 chunk = level.method_14178().method_21730(cx, cz);
        ColumnSnap snap;
        if (chunk == null) snap = ColumnSnap.unloadedAt(now);
        else {
            // 256 slots cover 16×16 columns at index (z << 4) | x, so x=3, z=2 is slot 35.
            short[] top = new short[256];
            int[] ids = new int[256];
            class_6880<class_1959>[] biomes = new class_6880[256];
            int minY = level.method_31607();
            var table = BlockTable.get();
            class_2338.class_2339 pos = new class_2338.class_2339();
            for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
                int i = (z << 4) | x;
                int y = chunk.method_12005(class_2902.class_2903.field_13197, x, z);
                // A heightmap value below minY marks the column as holding no block.
                if (y < minY) { top[i] = ColumnSnap.NONE; continue; }
                // World X is (cx << 4) | x, for example cx=2, x=5 gives 37; for cx=-1 it gives -16
                // | 5 = -11, because the low four bits of cx << 4 are zero.
                pos.method_10103((cx << 4) | x, y, (cz << 4) | z);
                int id = class_2248.field_10651.method_10206(chunk.method_8320(pos));
                // Steps down while the block table gives AIR, stopping at minY. The block found
                // at minY is checked once more below.
                while (table.kind[id] == BlockTable.AIR && y > minY) {
                    y--; pos.method_33098(y);
                    id = class_2248.field_10651.method_10206(chunk.method_8320(pos));
                }
                // This repeats the AIR test for the block where the loop stopped at minY, which
                // the loop itself never rejected.
                if (table.kind[id] == BlockTable.AIR) { top[i] = ColumnSnap.NONE; continue; }
                top[i] = (short) y;
                ids[i] = id;
                // Biome lookup uses quarter-block coordinates (>> 2), so y=70 queries biome row
                // 17.
                biomes[i] = chunk.method_16359(pos.method_10263() >> 2, y >> 2, pos.method_10260() >> 2);
            }
            snap = new ColumnSnap(top, ids, biomes, false, now);
        }
        columns.put(key, snap);
        return snap;
    }

    void evict(long now, int keepTicks, int keepColumnTicks) {
        // Removal uses a strict >, so with keepTicks 40 an entry copied at tick 100 survives tick
        // 140 and is dropped at 141.
        sections.values().removeIf(s -> now - s.copiedAt > keepTicks);
        columns.values().removeIf(c -> now - c.copiedAt > keepColumnTicks);
    }

    SnapshotCache(class_3218 level) { this.level = level; }
    /**
     * Counts section snapshots only; columnCount reports the other map.
     */
    int size() { return sections.size(); }
    int columnCount() { return columns.size(); }
}
