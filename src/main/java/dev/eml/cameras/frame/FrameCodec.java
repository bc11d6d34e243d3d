/*
 * Encodes rendered frames as byte arrays with an 8-byte header followed by raw deflate, and
 * decodes them back. keyframe and delta both end in pack, which writes the header and deflates the
 * payload. decode parses the header with header and inflates the rest. It then either takes the
 * payload as the whole pixel array or replays delta records over a copy of the previous frame. A
 * delta frame decodes only against a frame of the same size it was diffed from, so frames must be
 * applied in the order they were encoded.
 */
package dev.eml.cameras.frame;

import dev.eml.cameras.render.Frame;
import dev.eml.cameras.render.Palette;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Frame payload format. Per frame:
 * {@code MAGIC VERSION TYPE PALETTE WIDTH HEIGHT payload}, where the payload is
 * raw deflate. Keyframes deflate the whole index matrix; delta frames deflate a
 * copy-from-previous stream (varint skip/len records followed by literals), so
 * only changed runs cost bytes.
 */
public final class FrameCodec {
    public static final int MAGIC = 'C';
    public static final int VERSION = 1;
    public static final int KEY = 0;
    public static final int DELTA = 1;
    /**
     * Header length in bytes: magic, version, type, palette, then width and height as big-endian
     * 16-bit values, each holding 0 to 65535.
     */
    public static final int HEADER = 8;

    /** Changed runs separated by fewer unchanged bytes than this are merged into one record. */
    private static final int MERGE_GAP = 4;

    private FrameCodec() {
    }

    /**
     * The payload is the pixel index array as is, one byte per pixel, so decode expects exactly
     * width*height bytes after inflating.
     */
    public static byte[] keyframe(Frame frame) {
        return pack(KEY, frame.width(), frame.height(), frame.pixels());
    }

    /**
     * Bytes changed since {@code prev}; full keyframe if there is no usable prev.
     */
    public static byte[] delta(Frame prev, Frame cur) {
        // A missing or differently sized previous frame cannot be diffed, so the whole frame is
        // sent instead.
        if (prev == null || prev.width() != cur.width() || prev.height() != cur.height()) {
            return keyframe(cur);
        }

        byte[] a = prev.pixels();
        byte[] b = cur.pixels();
        ByteArrayOutputStream out = new ByteArrayOutputStream(256);

        // Both arrays have the same length here because the dimensions matched; lastEnd is where
        // the previous record's copy ended, and each skip is measured from it.
        int n = b.length;
        int i = 0;
        int lastEnd = 0;
        while (i < n) {
            if (a[i] == b[i]) {
                i++;
                continue;
            }

            // A changed run starts at i and grows until MERGE_GAP or more unchanged bytes, or the
            // end of the array, follow it.
            int start = i++;
            int end = i;
            while (end < n) {
                if (a[end] != b[end]) {
                    end++;
                    continue;
                }

                // Borderline skip: look ahead to see whether the run continues.
                int next = end;
                while (next < n && (next - end) < MERGE_GAP && a[next] == b[next]) {
                    next++;
                }
                // Merge only when a changed byte was found inside the gap. With prev all 0 and cur
                // changed at 2 and 4, the single equal byte at 3 is absorbed into one record: skip
                // 2, len 3, literals cur[2..4]. Changes at 0 and 5, with four equal bytes between
                // them, stay two records.
                if (next < n && (next - end) < MERGE_GAP) {
                    end = next;
                } else {
                    break;
                }
            }

            // Record layout: varint skip, varint length, then that many bytes from cur; merged
            // equal bytes are copied from cur, which holds the same values as prev there.
            varint(out, start - lastEnd);
            varint(out, end - start);
            out.write(b, start, end - start);
            lastEnd = end;
            i = end;
        }

        // An unchanged frame yields an empty record stream, which decodes to a copy of prev.
        return pack(DELTA, cur.width(), cur.height(), out.toByteArray());
    }

    /** Decodes one transport frame onto {@code prev} (needed for DELTA; ignored for KEY). */
    public static Frame decode(byte[] data, Frame prev) {
        Header hdr = header(data);
        // The keyframe size only sizes the output buffer; delta payloads have no known size, so -1
        // selects the default buffer.
        byte[] payload = inflate(data, hdr.type == KEY ? hdr.width * hdr.height : -1);

        if (hdr.type == KEY) {
            // A truncated or wrong-size keyframe is rejected rather than producing a frame whose
            // array disagrees with its dimensions.
            if (payload.length != hdr.width * hdr.height) {
                throw new IllegalArgumentException("Keyframe size mismatch");
            }
            return new Frame(hdr.width, hdr.height, payload);
        }

        if (prev == null || prev.width() != hdr.width || prev.height() != hdr.height) {
            throw new IllegalArgumentException("Delta frame needs the previous frame");
        }

        // Records are applied to a copy, so prev is left as it was for the caller.
        byte[] pixels = Arrays.copyOf(prev.pixels(), prev.pixels().length);
        int[] cursor = {0};
        int pos = 0;
        while (cursor[0] < payload.length) {
            // Skips accumulate into pos exactly as delta measured them from lastEnd, so pos lands
            // on the first byte the record overwrites.
            pos += readVarint(payload, cursor);
            int count = readVarint(payload, cursor);
            System.arraycopy(payload, cursor[0], pixels, pos, count);
            cursor[0] += count;
            pos += count;
        }

        return new Frame(hdr.width, hdr.height, pixels);
    }

    public record Header(int version, int type, int palette, int width, int height) {
    }

    public static Header header(byte[] data) {
        // Only length and magic are checked here; decode itself reads only type, width and height
        // from the result.
        if (data.length < HEADER || (data[0] & 0xFF) != MAGIC) {
            throw new IllegalArgumentException("Not a frame");
        }
        return new Header(
                data[1] & 0xFF,
                data[2] & 0xFF,
                data[3] & 0xFF,
                ((data[4] & 0xFF) << 8) | (data[5] & 0xFF),
                ((data[6] & 0xFF) << 8) | (data[7] & 0xFF));
    }

    static byte[] pack(int type, int width, int height, byte[] payload) {
        // Level 6 with nowrap=true produces raw deflate with no zlib header or checksum, matching
        // the nowrap Inflater in inflate.
        Deflater deflater = new Deflater(6, true);
        deflater.setInput(payload);
        deflater.finish();

        ByteArrayOutputStream out = new ByteArrayOutputStream(payload.length / 4 + 64);
        out.write(MAGIC);
        out.write(VERSION);
        out.write(type);
        out.write(Palette.VERSION);
        // ByteArrayOutputStream.write keeps only the low 8 bits, so each dimension goes out high
        // byte first, then low byte.
        out.write(width >> 8);
        out.write(width);
        out.write(height >> 8);
        out.write(height);

        byte[] buf = new byte[8192];
        // Because finish was called, deflate keeps draining into buf until the whole compressed
        // stream is out; end then frees the deflater's native memory.
        while (!deflater.finished()) {
            int n = deflater.deflate(buf);
            out.write(buf, 0, n);
        }
        deflater.end();

        return out.toByteArray();
    }

    private static byte[] inflate(byte[] data, int expected) {
        Inflater inflater = new Inflater(true);
        inflater.setInput(data, HEADER, data.length - HEADER);
        ByteArrayOutputStream out = new ByteArrayOutputStream(expected > 0 ? expected : 1024);
        byte[] buf = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                // Stops when input runs out before the stream's end marker and returns what was
                // inflated so far; a keyframe cut short this way then fails the size check in
                // decode.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buf, 0, n);
            }
        } catch (DataFormatException e) {
            throw new IllegalArgumentException("Corrupt frame", e);
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    /**
     * Base-128, low group first: seven bits per byte, with the high bit set on every byte but the
     * last; e.g. 300 becomes 0xAC 0x02.
     */
    private static void varint(ByteArrayOutputStream out, int v) {
        while (v >= 0x80) {
            out.write((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        out.write(v);
    }

    private static int readVarint(byte[] bytes, int[] cursor) {
        int v = 0;
        int shift = 0;
        while (true) {
            // Reverses varint, reading 0xAC 0x02 as 0x2C | (2 << 7) = 300 and advancing the shared
            // cursor past every byte consumed.
            int b = bytes[cursor[0]++] & 0xFF;
            v |= (b & 0x7F) << shift;
            if (b < 0x80) {
                return v;
            }
            shift += 7;
        }
    }
}
