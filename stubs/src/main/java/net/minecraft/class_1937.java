// Stand-in for Minecraft's World (intermediary class_1937): chunks of block-state sections, block entities, entities, time and map data.
package net.minecraft;

import blue.endless.jankson.Jankson;
import blue.endless.jankson.JsonArray;
import blue.endless.jankson.JsonElement;
import blue.endless.jankson.JsonObject;
import blue.endless.jankson.JsonPrimitive;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerBlockEntityEvents;
import net.minecraft.server.MinecraftServer;

public abstract class class_1937 implements class_1922 {
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(
            class_5321.method_29180(class_2960.method_60656("dimension")), class_2960.method_60656("overworld"));
    /**
     * Every dimension here spans y -64 to 320, including the nether, whose dimension type in the
     * game starts at 0 and is 256 high.
     */
    static final int BOTTOM = -64, TOP = 320;

    public final boolean field_9236;
    private final class_5321<class_1937> dimension;
    private final class_2874 dimensionType;
    final Map<Long, class_2818> chunks = new ConcurrentHashMap<>();
    final List<class_1297> entities = new ArrayList<>();
    private final Map<class_9209, class_22> maps = new HashMap<>();
    private final class_3568 light = new class_3568();
    int nextMapId;
    long time, dayTime;

    protected class_1937(boolean client, class_5321<class_1937> dim) {
        field_9236 = client;
        dimension = dim;
        dimensionType = dim.method_29177().toString().equals("minecraft:the_nether")
                ? new class_2874(false, true, true, 0.1f) : new class_2874(true, false, false, 0f);
    }

    static class_2680 air() { return class_2246.field_10124.method_9564(); }

    /** Host: the chunk at chunk coordinates, created (all air) if never touched. */
    public class_2818 chunk(int cx, int cz) {
        return chunks.computeIfAbsent(((long) cz << 32) | (cx & 0xFFFFFFFFL), k -> new class_2818(this, cx, cz));
    }

    private class_2818 chunkAt(class_2338 pos) { return chunk(pos.method_10263() >> 4, pos.method_10260() >> 4); }

    @Override public class_2680 method_8320(class_2338 pos) { return chunkAt(pos).method_8320(pos); }
    @Override public class_2586 method_8321(class_2338 pos) { return chunkAt(pos).method_8321(pos); }

    /**
     * The flags argument is never read, so no neighbour updates or listener calls follow, unlike
     * the game's World.
     */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        if (pos.method_10264() < BOTTOM || pos.method_10264() >= TOP) return false;
        pos = new class_2338(pos.method_10263(), pos.method_10264(), pos.method_10260());
        class_2818 c = chunkAt(pos);
        class_2680 old = c.set(pos, state);
        if (old == state) return false;
        old.method_26204().method_9536(old, this, pos, state, false);
        if (state.method_31709()) {
            class_2586 be = c.blockEntities.get(pos);
            if (be != null && be.method_11017().method_20526(state)) be.method_31664(state);
            else {
                if (be != null) method_8544(pos);
                be = ((class_2343) state.method_26204()).method_10123(pos, state);
                if (be != null) addBlockEntity(c, be);
            }
        }
        return true;
    }

    void addBlockEntity(class_2818 c, class_2586 be) {
        be.method_31662(this);
        c.blockEntities.put(be.method_11016(), be);
        if (this instanceof class_3218 w) ServerBlockEntityEvents.BLOCK_ENTITY_LOAD.invoker().onLoad(be, w);
    }

    void fireUnload(class_2586 be) {
        if (this instanceof class_3218 w) ServerBlockEntityEvents.BLOCK_ENTITY_UNLOAD.invoker().onUnload(be, w);
    }

    public void method_8544(class_2338 pos) {
        class_2586 be = chunkAt(pos).blockEntities.remove(pos);
        if (be != null) {
            fireUnload(be);
            be.method_11012();
        }
    }

    /**
     * Always leaves air, where the game puts back the fluid state of the position, so a
     * waterlogged block leaves water; no break particles or sound play either.
     */
    public boolean method_22352(class_2338 pos, boolean drop) {
        class_2680 state = method_8320(pos);
        if (state.method_26215()) return false;
        if (drop && !field_9236) {
            for (class_1799 s : drops(state, method_8321(pos)))
                method_8649(new class_1542(this, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, s));
        }
        return method_8652(pos, air(), 3);
    }

    /** Reads data/ns/loot_table/blocks/path.json: item entries, with copy_components from the block entity. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<class_1799> drops(class_2680 state, class_2586 be) {
        List<class_1799> out = new ArrayList<>();
        String[] id = class_7923.field_41175.method_10221(state.method_26204()).toString().split(":", 2);
        try (InputStream in = class_1937.class.getClassLoader()
                .getResourceAsStream("data/" + id[0] + "/loot_table/blocks/" + id[1] + ".json")) {
            if (in == null) return out;
            JsonObject table = Jankson.builder().build().load(in);
            for (JsonElement pool : table.get(JsonArray.class, "pools")) {
                for (JsonElement e : ((JsonObject) pool).get(JsonArray.class, "entries")) {
                    JsonObject entry = (JsonObject) e;
                    // Conditions, counts and every function but copy_components are ignored, so
                    // each item entry yields one stack on every break.
                    if (!"minecraft:item".equals(entry.get(String.class, "type"))) continue;
                    class_1792 item = class_7923.field_41178.method_10223(class_2960.method_12829(entry.get(String.class, "name")));
                    if (item == null) continue;
                    class_1799 stack = new class_1799(item);
                    JsonArray fns = entry.get(JsonArray.class, "functions");
                    if (fns != null && be != null) for (JsonElement f : fns) {
                        JsonObject fn = (JsonObject) f;
                        if (!"minecraft:copy_components".equals(fn.get(String.class, "function"))
                                || !"block_entity".equals(fn.get(String.class, "source"))) continue;
                        class_9323 comps = be.method_58693();
                        for (JsonElement inc : fn.get(JsonArray.class, "include")) {
                            class_9331 type = class_7923.field_49658.method_10223(class_2960.method_12829(((JsonPrimitive) inc).asString()));
                            Object v = type == null ? null : comps.method_58694(type);
                            if (v != null) stack.method_57379(type, v);
                        }
                    }
                    out.add(stack);
                }
            }
        } catch (Exception ex) {
            throw new IllegalStateException("Bad loot table for " + String.join(":", id), ex);
        }
        return out;
    }

    public boolean method_8649(class_1297 e) { return entities.add(e); }

    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> filter) {
        List<class_1297> out = new ArrayList<>();
        for (class_1297 e : new ArrayList<>(entities)) {
            if (e == except) continue;
            class_238 b = e.method_5829();
            if (b.field_1323 < box.field_1320 && b.field_1320 > box.field_1323 && b.field_1322 < box.field_1325
                    && b.field_1325 > box.field_1322 && b.field_1321 < box.field_1324 && b.field_1324 > box.field_1321
                    && filter.test(e)) out.add(e);
        }
        return out;
    }

    /** Host: ticks every block entity of the loaded chunks through its block's ticker. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tickBlockEntities() {
        List<class_2586> all = new ArrayList<>();
        for (class_2818 c : chunks.values()) if (c.loaded) all.addAll(c.blockEntities.values());
        for (class_2586 be : all) {
            if (be.method_11015()) continue;
            class_2680 st = be.method_11010();
            if (!(st.method_26204() instanceof class_2343 p)) continue;
            class_5558 t = p.method_31645(this, st, (class_2591) be.method_11017());
            if (t != null) t.method_31703(this, be.method_11016(), st, be);
        }
    }

    /**
     * This and method_8413 below do nothing here, unlike in the game's server and client worlds.
     */
    public void method_8455(class_2338 pos, class_2248 block) {}
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {}
    public MinecraftServer method_8503() { return null; }

    public class_5321<class_1937> method_27983() { return dimension; }
    public class_2874 method_8597() { return dimensionType; }
    public class_3568 method_22336() { return light; }
    public int method_31607() { return BOTTOM; }
    public int method_31600() { return TOP; }
    public int method_32891() { return BOTTOM >> 4; }
    public int method_31597() { return ((TOP - 1) >> 4) + 1; }
    public int method_31603(int sectionY) { return sectionY - method_32891(); }

    public long method_8510() { return time; }
    public long method_8532() { return dayTime; }
    /** Host: setTimeOfDay. */
    public void method_29959(long t) { dayTime = t; }
    /** Rain and thunder gradients: the stand-in world never rains, so both are 0. */
    public float method_8430(float delta) { return 0; }
    public float method_8478(float delta) { return 0; }

    /** 0 at noon, 0.5 at midnight. */
    public float method_30274(float delta) {
        // Linear in the time of day, where the game eases the angle with a cosine term; dayTime
        // 18000 gives 0.75 - 0.25 = 0.5.
        return (float) (Math.floorMod(dayTime, 24000L) / 24000.0 - 0.25 + 1) % 1f;
    }

    public int method_8594() {
        double day = Math.max(0, Math.min(1, Math.cos(method_30274(1f) * Math.PI * 2) * 2 + 0.5));
        day *= (1 - method_8430(1f) * 5 / 16.0) * (1 - method_8478(1f) * 5 / 16.0);
        return (int) ((1 - day) * 11);
    }

    /**
     * Ids count up from 0 per world and live, with the maps, only in memory; the game's server
     * worlds share one saved counter.
     */
    public class_9209 method_17889() { return new class_9209(nextMapId++); }
    public void method_17890(class_9209 id, class_22 map) { maps.put(id, map); }
    /** Host: getMapState. */
    public class_22 method_17891(class_9209 id) { return maps.get(id); }
}
