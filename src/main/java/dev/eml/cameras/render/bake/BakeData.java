/*
 * Holds baked model data in memory and moves it to and from a gzipped binary stream. write emits
 * the magic "CCBK", a version byte, and the source string, then textures, models, state entries,
 * entity and item mappings, the two colormaps and the water texture. Every list is preceded by its
 * count. read consumes exactly the same sequence and rejects a wrong magic or version, so both
 * methods must change together. The maps are LinkedHashMaps, so they are written in insertion
 * order and rebuilt in file order.
 */
package dev.eml.cameras.render.bake;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Baked model/texture data: textures, quads, block state, entity and item
 * model mappings, and tint colormaps, stored as a gzipped binary file.
 */
public final class BakeData {
    /**
     * read accepts only this exact value, so a layout change needs a new number.
     */
    public static final int VERSION = 1;

    /** Texture pixels as ARGB ints. */
    public record Texture(int width, int height, int[] argb) {}

    /**
     * One baked face: corner v0, edge vectors e1/e2, and texture coordinates
     * uv0 with deltas duv1/duv2 for the corners at v0+e1 and v0+e2.
     */
    public record Quad(
        int normal,
        int flags,
        int texture,    // index into BakeData.textures
        float[] v0,
        float[] e1,
        float[] e2,
        float[] uv0,
        float[] duv1,   // {du, dv} for corner1
        float[] duv2    // {du, dv} for corner2
    ) {}

    // Tint rule kinds.
    public static final byte TINT_NONE = 0;
    public static final byte TINT_GRASS = 1;
    public static final byte TINT_FOLIAGE = 2;
    public static final byte TINT_WATER = 3;
    public static final byte TINT_CONST = 4;

    /**
     * Serialized as int model, byte tintKind, int tint, in that order.
     */
    public record StateEntry(int model, byte tintKind, int tint) {}

    public String source = "";
    public final List<Texture> textures = new ArrayList<>();
    public final List<List<Quad>> models = new ArrayList<>();
    public final Map<String, StateEntry> states = new LinkedHashMap<>();
    public final Map<String, Integer> entities = new LinkedHashMap<>();   // entity type id -> model
    public final Map<String, Integer> items = new LinkedHashMap<>();      // item id -> model
    /**
     * mapSize is the colormap side length; read resizes both maps to mapSize² from the stored
     * value.
     */
    public int mapSize = 256;
    public int[] grassMap = new int[256 * 256];
    public int[] foliageMap = new int[256 * 256];
    public int waterTexture = -1;

    public void write(OutputStream raw) throws IOException {
        // Closing the DataOutputStream flushes the 64 KiB buffer, finishes the gzip trailer, and
        // closes the caller's stream as well.
        try (var out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(raw), 1 << 16))) {
            out.writeBytes("CCBK");
            out.writeByte(VERSION);
            out.writeUTF(source);
            out.writeInt(textures.size());
            for (var t : textures) {
                // Width and height are shorts that read takes back unsigned, so sizes up to 65535
                // round-trip; no pixel count is written, because read derives it as w*h.
                out.writeShort(t.width);
                out.writeShort(t.height);
                for (int p : t.argb) out.writeInt(p);
            }
            out.writeInt(models.size());
            for (var m : models) {
                // The quad count is a short read back unsigned, which allows at most 65535 quads
                // per model.
                out.writeShort(m.size());
                for (var q : m) {
                    // normal and flags take one byte each and come back unsigned as 0..255.
                    out.writeByte(q.normal);
                    out.writeByte(q.flags);
                    out.writeInt(q.texture);
                    // Each quad writes 3+3+3+2+2+2 = 15 floats, which is 66 bytes with the header
                    // fields; read assumes exactly these array lengths.
                    for (float[] a : new float[][]{q.v0, q.e1, q.e2, q.uv0, q.duv1, q.duv2})
                        for (float f : a) out.writeFloat(f);
                }
            }
            out.writeInt(states.size());
            for (var e : states.entrySet()) {
                // writeUTF uses a two-byte length, so a key over 65535 encoded bytes throws
                // UTFDataFormatException.
                out.writeUTF(e.getKey());
                out.writeInt(e.getValue().model);
                out.writeByte(e.getValue().tintKind);
                out.writeInt(e.getValue().tint);
            }
            out.writeInt(entities.size());
            for (var e : entities.entrySet()) {
                out.writeUTF(e.getKey());
                out.writeInt(e.getValue());
            }
            out.writeInt(items.size());
            for (var e : items.entrySet()) {
                out.writeUTF(e.getKey());
                out.writeInt(e.getValue());
            }
            out.writeShort(mapSize);
            for (int p : grassMap) out.writeInt(p);
            for (int p : foliageMap) out.writeInt(p);
            out.writeInt(waterTexture);
        }
    }

    /** @throws IOException on malformed/foreign files. */
    public static BakeData read(InputStream raw) throws IOException {
        var d = new BakeData();
        // Input that is not gzip fails in the GZIPInputStream constructor with an IOException.
        try (var in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(raw), 1 << 16))) {
            byte[] magic = new byte[4];
            // readFully throws EOFException if fewer than four bytes are present.
            in.readFully(magic);
            if (!"CCBK".equals(new String(magic, java.nio.charset.StandardCharsets.US_ASCII)))
                throw new IOException("Not a CC: Cameras bake file");
            int version = in.readUnsignedByte();
            if (version != VERSION) throw new IOException("Unsupported bake version " + version);
            d.source = in.readUTF();
            int nt = in.readInt();
            for (int i = 0; i < nt; i++) {
                int w = in.readUnsignedShort(), h = in.readUnsignedShort();
                int[] px = new int[w * h];
                for (int k = 0; k < px.length; k++) px[k] = in.readInt();
                d.textures.add(new Texture(w, h, px));
            }
            int nm = in.readInt();
            for (int i = 0; i < nm; i++) {
                int nq = in.readUnsignedShort();
                List<Quad> m = new ArrayList<>(nq);
                for (int k = 0; k < nq; k++) {
                    int normal = in.readUnsignedByte(), flags = in.readUnsignedByte(), tex = in.readInt();
                    // The array sizes mirror the write order: three 3-float vectors, then three
                    // 2-float UV values.
                    var a = new float[][]{new float[3], new float[3], new float[3],
                        new float[2], new float[2], new float[2]};
                    for (var arr : a) for (int j = 0; j < arr.length; j++) arr[j] = in.readFloat();
                    m.add(new Quad(normal, flags, tex, a[0], a[1], a[2], a[3], a[4], a[5]));
                }
                d.models.add(m);
            }
            int ns = in.readInt();
            for (int i = 0; i < ns; i++)
                d.states.put(in.readUTF(), new StateEntry(in.readInt(), in.readByte(), in.readInt()));
            int ne = in.readInt();
            for (int i = 0; i < ne; i++) d.entities.put(in.readUTF(), in.readInt());
            int ni = in.readInt();
            for (int i = 0; i < ni; i++) d.items.put(in.readUTF(), in.readInt());
            d.mapSize = in.readUnsignedShort();
            // The arrays are reallocated from the file's size, for example 256 gives 65536 ints
            // each, before their values are read.
            d.grassMap = new int[d.mapSize * d.mapSize];
            d.foliageMap = new int[d.mapSize * d.mapSize];
            for (int k = 0; k < d.grassMap.length; k++) d.grassMap[k] = in.readInt();
            for (int k = 0; k < d.foliageMap.length; k++) d.foliageMap[k] = in.readInt();
            d.waterTexture = in.readInt();
        }
        return d;
    }
}
