/*
 * Walks the client's block, entity-type and item registries plus two colour-map images and fills
 * one BakeData, which export then writes to disk along with a summary. Passes run blocks,
 * entities, items, then colour maps, all sharing two caches. textureIds gives each texture one
 * index in data.textures, whether it came from an atlas sprite or a resource image, and modelIds
 * gives each distinct quad list one index in data.models. A quad is stored as corner 0 plus edges
 * to corners 1 and 3, with matching UV origin and deltas in texels. Counters are kept only for the
 * summary line.
 */
package dev.eml.cameras.client.bake;

import dev.eml.cameras.CCCameras;
import dev.eml.cameras.render.bake.BakeData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_1011;
import net.minecraft.class_1058;
import net.minecraft.class_1068;
import net.minecraft.class_1087;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2259;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_324;
import net.minecraft.class_3298;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_5819;
import net.minecraft.class_583;
import net.minecraft.class_776;
import net.minecraft.class_777;
import net.minecraft.class_7833;
import net.minecraft.class_7923;
import net.minecraft.class_898;
import net.minecraft.class_918;
import net.minecraft.class_922;

/**
 * Bakes the running client's resources into a bake data file: every model-rendered
 * block state's geometry and tint kind, living entities' model quads, item colours,
 * the textures they use and the grass and foliage colour maps.
 */
public final class BakeExporter
{
    private final class_310 mc = class_310.method_1551();
    private final BakeData data = new BakeData();
    /**
     * Two key kinds share this map: sprite-contents ids from sprite() and resource locations from
     * texture(). Both map to positions in data.textures.
     */
    private final Map<Object, Integer> textureIds = new HashMap<>();   // sprite contents ids and texture ids
    /**
     * Keyed by the text form of a whole quad list, built in model().
     */
    private final Map<String, Integer> modelIds = new HashMap<>();

    private int blockStates, entitiesOk, entitiesSkipped;

    /** Bakes everything and writes the file; returns a one-line summary. */
    public static String export(Path out, String source) throws IOException
    {
        // Each call builds a fresh exporter, so caches and counters start empty.
        BakeExporter b = new BakeExporter();
        b.data.source = source;

        b.bakeBlocks();
        b.bakeEntities();
        b.bakeItems();
        b.bakeColourMaps();

        // Parent directories are created first so the output stream can open a file in a new
        // folder.
        Files.createDirectories(out.toAbsolutePath().getParent());
        try (OutputStream o = Files.newOutputStream(out)) { b.data.write(o); }
        // The size is rounded down to whole KB, e.g. 1500 bytes prints as 1.
        return String.format("%d block states (%d models), %d entity models (%d skipped), %d items, %d textures -> %s (%d KB)",
            b.blockStates, b.data.models.size(), b.entitiesOk, b.entitiesSkipped,
            b.data.items.size(), b.data.textures.size(), out, Files.size(out) / 1024);
    }

    // ---- blocks -------------------------------------------------------------

    private void bakeBlocks()
    {
        class_776 blockRenderer = mc.method_1541();
        class_324 colours = mc.method_1505();
        for (class_2248 block : class_7923.field_41175)
        {
            for (class_2680 state : block.method_9595().method_11662())
            {
                // States whose render type is not the model kind are skipped and do not count
                // toward blockStates.
                if (state.method_26217() != class_2464.field_11458) continue;

                class_1087 model = blockRenderer.method_3349(state);
                List<BakeData.Quad> quads = new ArrayList<>();
                boolean tinted = false;
                // The null direction fetches the quads that are never culled, followed by the six
                // faces; only face quads get the culled flag.
                for (class_2350 d : new class_2350[] {null, class_2350.field_11033, class_2350.field_11036, class_2350.field_11043,
                                                    class_2350.field_11035, class_2350.field_11039, class_2350.field_11034})
                {
                    List<class_777> list;
                    // A fixed seed makes random model variants resolve the same way on every
                    // export. A face that throws is skipped and the state's other faces are still
                    // used.
                    try { list = model.method_4707(state, d, class_5819.method_43049(42)); }
                    catch (RuntimeException e) { continue; }
                    for (class_777 q : list)
                    {
                        BakeData.Quad c = convert(q, d != null);
                        if (c == null) continue;
                        quads.add(c);
                        // A single quad with a tint index of 0 or more marks the whole state as
                        // tinted.
                        tinted |= q.method_3359() >= 0;
                    }
                }
                if (quads.isEmpty()) continue;  // nothing visible to bake

                // Tint kind per state: grass, foliage and water follow the biome, the rest get a fixed colour.
                byte kind = BakeData.TINT_NONE; int tint = 0xFFFFFF;
                // TINT_NONE with white is the untinted default. A tinted state is checked against the
                // sets in order grass, foliage, water. A block in none of them gets TINT_CONST.
                if (tinted)
                {
                    if (GRASS_TINT.contains(block)) kind = BakeData.TINT_GRASS;
                    else if (FOLIAGE_TINT.contains(block)) kind = BakeData.TINT_FOLIAGE;
                    else if (WATER_TINT.contains(block)) kind = BakeData.TINT_WATER;
                    else
                    {
                        // Fixed tint: the colour handler evaluated once with no world or position.
                        kind = BakeData.TINT_CONST;
                        try
                        {
                            // A result of -1 becomes white; otherwise alpha is dropped, e.g.
                            // 0xFF48B518 becomes 0x48B518. A handler that throws also gives white.
                            int c = colours.method_1697(state, null, null, 0);
                            tint = c == -1 ? 0xFFFFFF : c & 0xFFFFFF;
                        }
                        catch (RuntimeException e) { tint = 0xFFFFFF; }
                    }
                }
                // States are keyed by the string that class_2259 builds for the state; identical
                // geometry across states is shared through model().
                data.states.put(class_2259.method_9685(state),
                    new BakeData.StateEntry(model(quads), kind, tint));
                blockStates++;
            }
        }
        // Water isn't baked as a block model; record its sprite separately.
        data.waterTexture = sprite(blockRenderer.method_3351().method_3339(class_2246.field_10382.method_9564()));
    }

    /** A client quad -> a Minecraft-space quad with texel-space UVs, or null if its vertex data is too short. */
    private BakeData.Quad convert(class_777 q, boolean culled)
    {
        int[] v = q.method_3357();
        // Vertex data holds four vertices, so stride is the number of ints per vertex. Below 6
        // there would be no UV pair at offsets 4 and 5.
        int stride = v.length / 4;
        if (stride < 6) return null;

        class_1058 sprite = q.method_35788();
        // Registering the sprite first guarantees data.textures holds its entry before it is read.
        int tex = sprite(sprite);
        BakeData.Texture t = data.textures.get(tex);
        float[][] pos = new float[4][3], uv = new float[4][2];
        // Example: a sprite spanning atlas u 0.25 to 0.5 and 16 texels wide maps atlas u 0.3125 to
        // (0.0625 / 0.25) * 16 = 4 texels.
        float du = sprite.method_4577() - sprite.method_4594(), dv = sprite.method_4575() - sprite.method_4593();
        for (int i = 0; i < 4; i++)
        {
            int o = i * stride;
            // Each position is stored as raw float bits at offsets 0 to 2 of the vertex; offset 3
            // is not read.
            pos[i][0] = Float.intBitsToFloat(v[o]);
            pos[i][1] = Float.intBitsToFloat(v[o + 1]);
            pos[i][2] = Float.intBitsToFloat(v[o + 2]);
            // Packed vertices carry atlas UVs; invert the atlas mapping to sprite-local texels.
            uv[i][0] = (Float.intBitsToFloat(v[o + 4]) - sprite.method_4594()) / du * t.width();
            uv[i][1] = (Float.intBitsToFloat(v[o + 5]) - sprite.method_4593()) / dv * t.height();
        }
        // Flag bits are 1 for tinted, 2 for shaded and 4 for culled; a tinted, shaded face quad
        // gives 7.
        return quad(normal(q.method_3358()),
            (q.method_3359() >= 0 ? 1 : 0) | (q.method_24874() ? 2 : 0) | (culled ? 4 : 0), tex, pos, uv);
    }

    private static BakeData.Quad quad(int normal, int flags, int tex, float[][] pos, float[][] uv)
    {
        // Corner 2 is not kept. Readers get it as v0 + e1 + e2, as capture() does when it measures
        // height.
        return new BakeData.Quad(normal, flags, tex,
            pos[0].clone(), sub(pos[1], pos[0]), sub(pos[3], pos[0]),
            uv[0].clone(), sub(uv[1], uv[0]), sub(uv[3], uv[0]));
    }

    private static float[] sub(float[] a, float[] b)
    {
        float[] r = new float[a.length];
        for (int i = 0; i < a.length; i++) r[i] = a[i] - b[i];
        return r;
    }

    /**
     * Indices are west 0, east 1, down 2, up 3, north 4, south 5. The Capture class uses the same
     * order: negative x, y and z give 0, 2 and 4.
     */
    static int normal(class_2350 d)
    {
        return switch (d)
        {
            case field_11039 -> 0; case field_11034 -> 1; case field_11033 -> 2; case field_11036 -> 3;
            case field_11043 -> 4; case field_11035 -> 5;
        };
    }

    private int model(List<BakeData.Quad> quads)
    {
        // Dedupe by content: identical quad lists share one model.
        StringBuilder key = new StringBuilder();
        for (BakeData.Quad q : quads)
            key.append(q.normal()).append(',').append(q.flags()).append(',').append(q.texture())
               .append(Arrays.toString(q.v0())).append(Arrays.toString(q.e1())).append(Arrays.toString(q.e2()))
               .append(Arrays.toString(q.uv0())).append(Arrays.toString(q.duv1())).append(Arrays.toString(q.duv2())).append(';');
        // The list is added to data.models only the first time its key appears, so the index
        // returned is its position there. The same quads in a different order count as a different
        // model.
        return modelIds.computeIfAbsent(key.toString(), k -> { data.models.add(quads); return data.models.size() - 1; });
    }

    private int sprite(class_1058 sprite)
    {
        // Sprites with the same contents id share one texture entry even when they are separate
        // sprite objects.
        Object key = sprite.method_45851().method_45816();
        return textureIds.computeIfAbsent(key, k ->
        {
            class_1011 img = sprite.method_45851().field_40539;
            int w = sprite.method_45851().method_45807(), h = sprite.method_45851().method_45815();
            int[] px = new int[w * h];
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                    px[y * w + x] = abgrToArgb(img.method_4315(x, y));
            data.textures.add(new BakeData.Texture(w, h, px));
            return data.textures.size() - 1;
        });
    }

    /** A resource-pack image by id (entity skins), decoded to ARGB. */
    private int texture(class_2960 loc) throws IOException
    {
        // A skin already loaded returns its cached index. A missing resource throws, which
        // bakeEntities catches and counts as a skipped entity.
        Integer id = textureIds.get(loc);
        if (id != null) return id;
        Optional<class_3298> res = mc.method_1478().method_14486(loc);
        if (res.isEmpty()) throw new IOException("missing " + loc);
        try (InputStream in = res.get().method_14482();
             class_1011 img = class_1011.method_4309(in))
        {
            int w = img.method_4307(), h = img.method_4323();
            int[] px = new int[w * h];
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                    px[y * w + x] = abgrToArgb(img.method_4315(x, y));
            data.textures.add(new BakeData.Texture(w, h, px));
            textureIds.put(loc, data.textures.size() - 1);
            return data.textures.size() - 1;
        }
    }

    /** Swaps the red and blue channels: an ABGR image pixel to ARGB. */
    static int abgrToArgb(int abgr)
    {
        // Alpha and green stay in place while red and blue swap, e.g. 0xFF0000FF becomes
        // 0xFFFF0000. The mask after the signed shift drops copied sign bits.
        return (abgr & ~0x00FF00FF) | ((abgr & 0xFF) << 16) | ((abgr >> 16) & 0xFF);
    }

    // ---- entities -----------------------------------------------------------

    private void bakeEntities()
    {
        class_898 dispatcher = mc.method_1561();
        for (class_1299<?> type : class_7923.field_41177)
        {
            String id = class_7923.field_41177.method_10221(type).toString();
            try
            {
                // Players are baked through this branch only when a local player exists; otherwise
                // the type is neither counted as baked nor as skipped.
                if (type == class_1299.field_6097)
                {
                    // Players can't be created from the type: use the local player's renderer and the default skin.
                    if (mc.field_1724 != null && dispatcher.method_3953(mc.field_1724) instanceof class_922 r)
                        capture(id, r.method_4038(), class_1068.method_4649(), 1.8f, null);
                    continue;
                }

                class_1297 e = type.method_5883(mc.field_1687);
                // Entities that are not living are dropped without touching either counter.
                if (!(e instanceof class_1309 le)) { continue; }  // only living entities are baked

                var r = dispatcher.method_3953(e);
                if (!(r instanceof class_922 lr)) { entitiesSkipped++; continue; }

                class_583 model = lr.method_4038();
                class_2960 tex = lr.method_3931(le);
                // At rest: not riding, adult, no arm swing.
                try
                {
                    model.field_3448 = false;
                    model.field_3449 = false;
                    model.field_3447 = 0;
                    model.method_2816(le, 0, 0, 0);
                    model.method_2819(le, 0, 0, 0, 0, 0);
                }
                catch (RuntimeException ignored) {}   // posing failed: bake unposed

                // The entity's height is passed so capture() can rescale models whose geometry
                // height differs a lot from it.
                capture(id, model, tex, le.method_17682(), le);
            }
            catch (Throwable ex)
            {
                // Any throwable, including a missing texture, counts as a skip and is logged at
                // debug level only.
                entitiesSkipped++;
                CCCameras.LOG.debug("Couldn't bake entity {}: {}", id, ex.toString());
            }
        }
    }

    /** Renders a model into a capturing vertex consumer and records the quads it emits. */
    private void capture(String id, class_583<?> model, class_2960 tex, float bbHeight, class_1309 e) throws IOException
    {
        // The texture is resolved before rendering so its size can scale captured UVs to texels.
        int t = texture(tex);
        BakeData.Texture texture = data.textures.get(t);

        class_4587 ps = new class_4587();
        // Vanilla's living-entity transform: turn, flip upright and lift the model onto the origin.
        ps.method_22907(class_7833.field_40716.rotationDegrees(180));
        ps.method_22905(-1, -1, 1);
        ps.method_46416(0, -1.501f, 0);
        Capture cap = new Capture(texture.width(), texture.height(), t);
        model.method_2828(ps, cap, 15728880, class_4608.field_21444, -1);

        // An empty capture is counted as skipped and stores no entity entry.
        if (cap.quads.isEmpty()) { entitiesSkipped++; return; }

        // Rescale to the bounding-box height when the model's own height disagrees with it.
        float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        // Walks all four corners of each quad, rebuilding corner 2 from the two edges.
        for (BakeData.Quad q : cap.quads)
            for (float[] p : new float[][] {q.v0(), add(q.v0(), q.e1()), add(q.v0(), q.e2()),
                                            add(add(q.v0(), q.e1()), q.e2())})
            {
                minY = Math.min(minY, p[1]);
                maxY = Math.max(maxY, p[1]);
            }
        // Geometry below the origin is ignored when measuring height, e.g. minY -0.2 and maxY 1.0
        // give h 1.0.
        float h = maxY - Math.max(0, minY);

        List<BakeData.Quad> quads = cap.quads;
        if (h > 0.05f && bbHeight > 0.05f)
        {
            float k = bbHeight / h;
            // Example: bbHeight 1.8 over h 0.9 gives k 2, so positions are scaled about the
            // origin; h 1.6 gives 1.125 and the quads stay as they are. UVs are never scaled.
            if (k < 0.7f || k > 1.4f)
            {
                List<BakeData.Quad> scaled = new ArrayList<>();
                for (BakeData.Quad q : quads)
                    scaled.add(new BakeData.Quad(q.normal(), q.flags(), q.texture(),
                        mul(q.v0(), k), mul(q.e1(), k), mul(q.e2(), k),
                        q.uv0(), q.duv1(), q.duv2()));
                quads = scaled;
            }
        }

        // Entity models go through the same dedupe as block models, so an entity can share an
        // index with identical block geometry.
        data.entities.put(id, model(quads));
        entitiesOk++;
    }

    private static float[] add(float[] a, float[] b) { return new float[] {a[0] + b[0], a[1] + b[1], a[2] + b[2]}; }
    private static float[] mul(float[] a, float k) { return new float[] {a[0] * k, a[1] * k, a[2] * k}; }

    /** A VertexConsumer that collects every four emitted vertices into a quad. */
    private static final class Capture implements class_4588
    {
        final List<BakeData.Quad> quads = new ArrayList<>();
        final int tw, th, tex;
        final float[][] pos = new float[4][3], uv = new float[4][2];
        /**
         * Starting at -1 puts the first vertex in slot 0; after slot 3 the counter wraps back to
         * 0.
         */
        int n = -1;

        Capture(int tw, int th, int tex) { this.tw = tw; this.th = th; this.tex = tex; }

        @Override public class_4588 method_22912(float x, float y, float z)
        {
            // Each vertex is expected as position, then UV, then normal. UV and normal apply to
            // the slot that the latest position filled.
            if (++n == 4) n = 0;
            pos[n][0] = x; pos[n][1] = y; pos[n][2] = z;
            return this;
        }

        /**
         * Colour, overlay and light values are ignored; only geometry and UVs are recorded.
         */
        @Override public class_4588 method_1336(int r, int g, int b, int a) { return this; }

        @Override public class_4588 method_22913(float u, float v)
        {
            // UVs arrive in 0..1 and are scaled to texels, e.g. u 0.5 on a 64-wide skin becomes
            // 32.
            uv[n][0] = u * tw; uv[n][1] = v * th;
            return this;
        }

        @Override public class_4588 method_60796(int u, int v) { return this; }

        @Override public class_4588 method_22921(int u, int v) { return this; }

        @Override public class_4588 method_22914(float x, float y, float z)
        {
            if (n != 3) return this;  // the fourth vertex's normal completes the quad
            // Face axis from the normal's largest component.
            float ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
            // Ties favour x, then y. For example a normal of (0, -0.9, 0.3) has y largest and
            // negative, giving 2.
            int normal = ax >= ay && ax >= az ? (x < 0 ? 0 : 1)
                : ay >= az ? (y < 0 ? 2 : 3)
                : (z < 0 ? 4 : 5);
            // Entity quads are flagged as shaded; degenerate ones are skipped.
            float[] e1 = sub(pos[1], pos[0]), e2 = sub(pos[3], pos[0]);
            // A quad is dropped when either edge's summed absolute components are 1e-5 or less.
            if (Math.abs(e1[0]) + Math.abs(e1[1]) + Math.abs(e1[2]) > 1e-5
                && Math.abs(e2[0]) + Math.abs(e2[1]) + Math.abs(e2[2]) > 1e-5)
                quads.add(quad(normal, 2, tex, pos, uv));
            return this;
        }
    }

    // ---- items --------------------------------------------------------------

    private void bakeItems()
    {
        class_918 renderer = mc.method_1480();
        for (class_1792 item : class_7923.field_41178)
        {
            try
            {
                // The model is looked up without world or entity, with seed 0.
                class_1087 m = renderer.method_4019(new class_1799(item), null, null, 0);
                class_1058 s = m.method_4711();
                BakeData.Texture t = data.textures.get(sprite(s));
                long r = 0, g = 0, b = 0, n = 0;
                for (int p : t.argb())
                    if (p >>> 24 >= 128)   // opaque pixels only
                    {
                        r += p >> 16 & 0xFF; g += p >> 8 & 0xFF; b += p & 0xFF; n++;
                    }
                if (n > 0) data.items.put(class_7923.field_41178.method_10221(item).toString(),
                    (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n));
            }
            catch (RuntimeException ignored) {}    // items whose model fails are skipped
        }
    }

    // ---- colour maps --------------------------------------------------------

    private void bakeColourMaps() throws IOException
    {
        // Both maps are resampled to 256 by 256, whatever size the source image is.
        data.mapSize = 256;
        data.grassMap = colourMap(class_2960.method_60656("textures/colormap/grass.png"));
        data.foliageMap = colourMap(class_2960.method_60656("textures/colormap/foliage.png"));
    }

    private int[] colourMap(class_2960 loc) throws IOException
    {
        class_3298 res = mc.method_1478().method_14486(loc)
            .orElseThrow(() -> new IOException("missing " + loc));
        try (InputStream in = res.method_14482(); class_1011 img = class_1011.method_4309(in))
        {
            int[] px = new int[256 * 256];
            for (int y = 0; y < 256; y++)
                for (int x = 0; x < 256; x++)
                    px[y * 256 + x] = abgrToArgb(img.method_4315(
                        x * img.method_4307() / 256, y * img.method_4323() / 256)) & 0xFFFFFF;
            return px;
        }
    }

    /** Blocks tinted by the grass, foliage and water colours. */
    private static final Set<class_2248> GRASS_TINT = Set.of(class_2246.field_10219, class_2246.field_10479,
        class_2246.field_10214, class_2246.field_10112, class_2246.field_10313, class_2246.field_10128,
        class_2246.field_10424);
    /**
     * A block listed in more than one set takes the first match in the order grass, foliage,
     * water.
     */
    private static final Set<class_2248> FOLIAGE_TINT = Set.of(class_2246.field_10503, class_2246.field_10335,
        class_2246.field_10098, class_2246.field_10035, class_2246.field_37551, class_2246.field_10597);
    private static final Set<class_2248> WATER_TINT = Set.of(class_2246.field_10382, class_2246.field_10422, class_2246.field_27097);
}
