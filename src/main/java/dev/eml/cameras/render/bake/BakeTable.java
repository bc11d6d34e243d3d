package dev.eml.cameras.render.bake;

import dev.eml.cameras.CCCameras;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_1959;
import net.minecraft.class_2248;
import net.minecraft.class_2259;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4763;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

/**
 * The bake as loaded runtime data: per block state a model of textured quads, the textures with their mip chains,
 * entity models, item colours and the grass / foliage colour maps used for biome tints.
 */
public final class BakeTable {

    /** Floats per quad in {@link #modelQuads}. */
    public static final int QF = 24;

    /** The loaded table, or {@code null} when no bake could be read. */
    private static volatile BakeTable instance;

    /** Label of the bake, shown in the load log. */
    public final String source;

    /** Per block-state id: index into {@link #modelQuads}, else {@code -1}. */
    public final int[] stateModel;

    /**
     * Per block-state id, the tint kind (see topColour).
     */
    public final byte[] stateTint;
    /**
     * Per block-state id, the fixed colour used by tint kind 4.
     */
    public final int[] stateTintColour;

    /**
     * Per model: 24 floats per quad: v0, e1, e2, the unit normal, the dual basis of the two edges, then the UV at v0
     * and the UV deltas along e1 and e2.
     */
    public final float[][] modelQuads;

    /** Per model: the texture index of each quad. */
    public final int[][] modelTex;

    /** Per model: the face direction of each quad. */
    public final byte[][] modelNormal;

    /**
     * Per model and quad, flag bits. Bit 0 marks a quad whose colour takes the biome or state
     * tint.
     */
    public final byte[][] modelFlags;

    /** Per model: extents {@code [0..2] min xyz, [3..5] max xyz} over the quad corners. */
    public final float[][] modelBounds;

    /**
     * Per texture index, its mip chain of ARGB pixels, base level first.
     */
    public final int[][][] textures;
    /**
     * Base-level size of each texture.
     */
    public final int[] texW, texH;

    /** Entity models and item colours from the bake. */
    public final Map<class_1299<?>, Integer> entityModels = new HashMap<>();
    public final Map<class_1792, Integer> itemColours = new HashMap<>();

    /**
     * Width and height of the square grass and foliage maps, stored row by row.
     */
    final int mapSize;
    final int[] grassMap, foliageMap;
    public final int waterTexture;

    /** Cached {@code [grass, foliage, water]} tints per biome. */
    private final Map<class_6880<class_1959>, int[]> biomeTints = new ConcurrentHashMap<>();

    /**
     * Per model, the RGB from the top-colour pass and whether any contributing quad was tinted.
     */
    private final int[] modelTop;
    private final boolean[] modelTopTinted;

    /** Block states found in the bake, for the load log. */
    public final int statesMatched;

    /**
     * Builds every array from the bake. Entity and item ids that do not resolve in the registries
     * are dropped.
     */
    private BakeTable(BakeData data) {
        source = data.source;
        int n = class_2248.field_10651.method_10204();
        stateModel = new int[n];
        stateTint = new byte[n];
        stateTintColour = new int[n];
        // -1 marks states the bake has no entry for. topColour treats these as having no colour.
        Arrays.fill(stateModel, -1);
        int matched = 0;
        for (int id = 0; id < n; id++) {
            class_2680 state = class_2248.field_10651.method_10200(id);
            if (state == null) continue;
            BakeData.StateEntry entry = data.states.get(class_2259.method_9685(state));
            if (entry == null) continue;
            stateModel[id] = entry.model();
            stateTint[id] = entry.tintKind();
            stateTintColour[id] = entry.tint();
            matched++;
        }
        statesMatched = matched;
        int models = data.models.size();
        modelQuads = new float[models][];
        modelTex = new int[models][];
        modelNormal = new byte[models][];
        modelFlags = new byte[models][];
        modelBounds = new float[models][];
        for (int m = 0; m < models; m++) {
            List<BakeData.Quad> quads = data.models.get(m);
            float[] q = new float[quads.size() * QF];
            int[] texQ = new int[quads.size()];
            byte[] nQ = new byte[quads.size()];
            byte[] fQ = new byte[quads.size()];
            // Bounds start inverted so the first corner replaces them. A model without quads keeps
            // min above max.
            float[] bnd = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                    -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
            for (int i = 0; i < quads.size(); i++) {
                BakeData.Quad qd = quads.get(i);
                int o = i * QF;
                put(q, o, qd.v0());
                put(q, o + 3, qd.e1());
                put(q, o + 6, qd.e2());
                // Slot 9: the unit face normal.
                float[] normal = cross(qd.e1(), qd.e2());
                float nl = (float) Math.sqrt(dot(normal, normal));
                // A degenerate quad keeps a zero normal instead of dividing by zero.
                if (nl > 1e-9f) for (int a = 0; a < 3; a++) normal[a] /= nl;
                put(q, o + 9, normal);
                // Slots 12 and 15: the dual basis of the edges (inverse Gram matrix), so a point's edge coordinates
                // are two dot products. A degenerate quad keeps zero vectors.
                float g11 = dot(qd.e1(), qd.e1()), g12 = dot(qd.e1(), qd.e2()), g22 = dot(qd.e2(), qd.e2());
                float g = g11 * g22 - g12 * g12;
                float[] au = new float[3];
                float[] av = new float[3];
                if (Math.abs(g) > 1e-12f) {
                    for (int a = 0; a < 3; a++) {
                        // The dual basis satisfies au·e1 = 1, au·e2 = 0, av·e1 = 0 and av·e2 = 1.
                        // For example, e1 = (2,0,0) and e2 = (0,3,0) give g = 36, au = (0.5,0,0)
                        // and av = (0,1/3,0).
                        au[a] = (g22 * qd.e1()[a] - g12 * qd.e2()[a]) / g;
                        av[a] = (g11 * qd.e2()[a] - g12 * qd.e1()[a]) / g;
                    }
                }
                put(q, o + 12, au);
                put(q, o + 15, av);
                // Slots 18..23: the UV at v0 and the UV deltas along e1 and e2.
                q[o + 18] = qd.uv0()[0];
                q[o + 19] = qd.uv0()[1];
                q[o + 20] = qd.duv1()[0];
                q[o + 21] = qd.duv1()[1];
                q[o + 22] = qd.duv2()[0];
                q[o + 23] = qd.duv2()[1];
                texQ[i] = qd.texture();
                nQ[i] = (byte) qd.normal();
                fQ[i] = (byte) qd.flags();
                // Bounds over the four corners.
                for (float[] v : new float[][]{qd.v0(), add(qd.v0(), qd.e1()), add(qd.v0(), qd.e2()),
                        add(add(qd.v0(), qd.e1()), qd.e2())}) {
                    for (int a = 0; a < 3; a++) {
                        bnd[a] = Math.min(bnd[a], v[a]);
                        bnd[3 + a] = Math.max(bnd[3 + a], v[a]);
                    }
                }
            }
            modelQuads[m] = q;
            modelTex[m] = texQ;
            modelNormal[m] = nQ;
            modelFlags[m] = fQ;
            modelBounds[m] = bnd;
        }
        int textureCount = data.textures.size();
        textures = new int[textureCount][][];
        texW = new int[textureCount];
        texH = new int[textureCount];
        for (int i = 0; i < textureCount; i++) {
            BakeData.Texture t = data.textures.get(i);
            texW[i] = t.width();
            texH[i] = t.height();
            textures[i] = mips(t.argb(), t.width(), t.height());
        }
        for (Map.Entry<String, Integer> e : data.entities.entrySet()) {
            // Only ids present in the entity registry are kept.
            class_7923.field_41177.method_17966(class_2960.method_12829(e.getKey())).ifPresent(type -> entityModels.put(type, e.getValue()));
        }
        for (Map.Entry<String, Integer> e : data.items.entrySet()) {
            class_7923.field_41178.method_17966(class_2960.method_12829(e.getKey())).ifPresent(item -> itemColours.put(item, e.getValue()));
        }
        // Per model, the alpha-weighted mean colour of the smallest mips of its upward faces, or of all its faces
        // when the upward ones give nothing.
        modelTop = new int[models];
        modelTopTinted = new boolean[models];
        for (int m = 0; m < models; m++) {
            long r = 0, g = 0, b = 0, aw = 0;
            boolean tinted = false;
            // The second pass over all faces runs only if the upward faces gave no alpha weight. A
            // tint flag set in the first pass stays set.
            for (int pass = 0; pass < 2 && aw == 0; pass++) {
                for (int i = 0; i < modelTex[m].length; i++) {
                    // Face direction 3 is up.
                    if (pass == 0 && modelNormal[m][i] != 3) continue;
                    int[][] mips = textures[modelTex[m][i]];
                    // Only the smallest mip is read, which for a 16x16 texture is a single texel.
                    for (int px : mips[mips.length - 1]) {
                        int w = px >>> 24;
                        r += ((px >> 16) & 0xFF) * w;
                        g += ((px >> 8) & 0xFF) * w;
                        b += (px & 0xFF) * w;
                        aw += w;
                    }
                    tinted |= (modelFlags[m][i] & 1) != 0;
                }
            }
            // Models with no quads or no opaque texels fall back to mid grey.
            modelTop[m] = aw == 0 ? 0x808080
                    : (int) (r / aw) << 16 | (int) (g / aw) << 8 | (int) (b / aw);
            modelTopTinted[m] = tinted;
        }
        mapSize = data.mapSize;
        grassMap = data.grassMap;
        foliageMap = data.foliageMap;
        waterTexture = data.waterTexture;
    }

    /**
     * The mip chain for one texture, base first, at most six levels, each level a 2x2 box filter of the one before.
     */
    static int[][] mips(int[] base, int w, int h) {
        int levels = 1;
        while ((w >> levels) >= 1 && (h >> levels) >= 1 && levels < 6) levels++;
        int[][] mips = new int[levels][];
        mips[0] = base;
        for (int l = 1; l < levels; l++) {
            int pw = w >> (l - 1), ph = h >> (l - 1), nw = w >> l, nh = h >> l;
            int[] prev = mips[l - 1], cur = new int[nw * nh];
            for (int y = 0; y < nh; y++) {
                for (int x = 0; x < nw; x++) {
                    // Alpha-weighted with clamp-to-edge, so fully transparent texels add no colour.
                    long ar = 0, ag = 0, ab = 0, aa = 0;
                    for (int oy = 0; oy < 2; oy++) {
                        for (int ox = 0; ox < 2; ox++) {
                            int p = prev[Math.min(ph - 1, y * 2 + oy) * pw + Math.min(pw - 1, x * 2 + ox)];
                            long pa = p >>> 24;
                            aa += pa;
                            ar += ((p >> 16) & 0xFF) * pa;
                            ag += ((p >> 8) & 0xFF) * pa;
                            ab += (p & 0xFF) * pa;
                        }
                    }
                    // The new alpha is the mean of the four source alphas. A fully transparent
                    // block becomes 0 in every channel.
                    cur[y * nw + x] = aa == 0 ? 0
                            : (int) (aa / 4) << 24 | (int) (ar / aa) << 16 | (int) (ag / aa) << 8 | (int) (ab / aa);
                }
            }
            mips[l] = cur;
        }
        return mips;
    }

    private static void put(float[] dst, int o, float[] v) {
        System.arraycopy(v, 0, dst, o, 3);
    }

    private static float[] add(float[] a, float[] b) {
        return new float[]{a[0] + b[0], a[1] + b[1], a[2] + b[2]};
    }

    private static float dot(float[] a, float[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    private static float[] cross(float[] a, float[] b) {
        return new float[]{a[1] * b[2] - a[2] * b[1],
                a[2] * b[0] - a[0] * b[2],
                a[0] * b[1] - a[1] * b[0]};
    }

    /**
     * Returns null when no bake was loaded.
     */
    public static BakeTable get() {
        return instance;
    }

    /**
     * Loads {@code config/cccameras/bake.bin} if present, else the bundled table; when reading fails no table is
     * published and cameras draw flat colours.
     */
    public static void load() {
        Path override = FabricLoader.getInstance().getConfigDir().resolve("cccameras").resolve("bake.bin");
        BakeData data = null;
        try {
            if (Files.exists(override)) {
                try (InputStream in = Files.newInputStream(override)) {
                    data = BakeData.read(in);
                }
            } else {
                // A missing bundled resource leaves data null, so no table is published.
                try (InputStream in = BakeTable.class.getResourceAsStream("/data/cccameras/bake/default.bin")) {
                    if (in != null) data = BakeData.read(in);
                }
            }
        } catch (Exception e) {
            // The path is named only when the override file exists.
            CCCameras.LOG.error("Couldn't read the camera texture bake{}; cameras draw flat colours",
                    Files.exists(override) ? " " + override : "", e);
        }
        if (data == null) {
            // Clearing instance stops a failed reload from leaving the previous table in use.
            instance = null;
            return;
        }
        BakeTable table = new BakeTable(data);
        // Publishing happens only after the constructor finishes. The volatile write makes the
        // whole table visible to readers.
        instance = table;
        CCCameras.LOG.info("Camera textures: {} ({} of {} block states, {} entity models)",
                table.source, table.statesMatched, class_2248.field_10651.method_10204(), table.entityModels.size());
    }

    /**
     * The top colour of a block state, tinted for the biome; with {@code water} set, the biome's water colour.
     * Returns {@code -1} when the bake has no colour for it.
     */
    public int topColour(int stateId, class_6880<class_1959> biome, boolean water) {
        // A null biome uses defaultTints, which builds a new array on every call and is not
        // cached.
        int[] tints = biome == null ? defaultTints() : tints(biome);
        // State ids at or past the table length, and water lookups, fall through to the water or
        // -1 paths.
        if (!water && stateId < stateModel.length && stateModel[stateId] >= 0) {
            int m = stateModel[stateId], rgb = modelTop[m];
            if (modelTopTinted[m]) {
                // Tint kinds: 1 grass, 2 foliage, 3 water, 4 the state's own colour.
                int biomeColour = switch (stateTint[stateId]) {
                    case BakeData.TINT_GRASS -> tints[0];
                    case BakeData.TINT_FOLIAGE -> tints[1];
                    case BakeData.TINT_WATER -> tints[2];
                    case BakeData.TINT_CONST -> stateTintColour[stateId];
                    // Other kinds multiply by white, leaving the colour unchanged.
                    default -> 0xFFFFFF;
                };
                rgb = mul(rgb, biomeColour);
            }
            return rgb;
        }
        if (water && waterTexture >= 0) {
            int[][] mips = textures[waterTexture];
            // Water uses the first texel of the water texture's smallest mip with its alpha
            // dropped.
            return mul(mips[mips.length - 1][0] & 0xFFFFFF, tints[2]);
        }
        return -1;
    }

    /** Channel-wise multiply of an RGB colour by a tint. */
    public static int mul(int rgb, int biomeColour) {
        // Dividing by 255 means a white tint leaves the colour unchanged. For example, 0x80 by
        // 0x80 gives 128·128/255 = 64.
        return ((rgb >> 16) & 0xFF) * ((biomeColour >> 16) & 0xFF) / 255 << 16
                | ((rgb >> 8) & 0xFF) * ((biomeColour >> 8) & 0xFF) / 255 << 8
                | (rgb & 0xFF) * (biomeColour & 0xFF) / 255;
    }

    /** {@code [grass, foliage, water]} for a biome: explicit overrides, else the pack colormaps. */
    public int[] tints(class_6880<class_1959> biome) {
        // Tints are computed once per biome holder and cached for the table's lifetime.
        return biomeTints.computeIfAbsent(biome, holder -> {
            class_1959 b = holder.comp_349();
            class_4763 fx = b.method_24377();
            // Clamping keeps colourMap lookups inside the map.
            float temperature = class_3532.method_15363(b.field_26393.comp_844(), 0.0F, 1.0F);
            float downfall = class_3532.method_15363(b.field_26393.comp_846(), 0.0F, 1.0F);
            int grass = fx.method_30812()
                    .orElseGet(() -> colourMap(grassMap, temperature, downfall));
            switch (fx.method_30814()) {
                // Averages each channel with the fixed colour. Masking with 0xFEFEFE clears each
                // channel's low bit, so the shift cannot move a bit into the channel below. A
                // carry out of a channel's sum lands back in that channel's top bit. For example,
                // 0x80C040 gives (0x80C040 + 0x28340A) >> 1 = 0x547A25.
                case field_26427 -> grass = (grass & 0xFEFEFE) + 0x28340A >> 1;
                // This case replaces the grass colour outright.
                case field_26428 -> grass = 0x6A7039;
                default -> {
                }
            }
            int foliage = fx.method_30811()
                    .orElseGet(() -> colourMap(foliageMap, temperature, downfall));
            return new int[]{grass, foliage, fx.method_24388()};
        });
    }

    private int colourMap(int[] map, double temperature, double downfall) {
        // Scaling downfall by temperature keeps y >= x, so lookups stay in one triangle of the
        // map. At the defaults 0.8 / 0.4 with mapSize 256 this gives x = 50 (1 - 0.8 is just under 0.2)
        // and y = 173.
        downfall = downfall * temperature;
        int x = (int) ((1 - temperature) * (mapSize - 1));
        int y = (int) ((1 - downfall) * (mapSize - 1));
        // Rows are y and columns are x, with both clamped into the map.
        return map[class_3532.method_15340(y, 0, mapSize - 1) * mapSize + class_3532.method_15340(x, 0, mapSize - 1)];
    }

    public int[] defaultTints() {
        // Used when there is no biome. These fixed inputs give the same map cell on every call.
        return new int[]{colourMap(grassMap, 0.8, 0.4), colourMap(foliageMap, 0.8, 0.4), 0x3F76E4};
    }
}
