/*
 * Checks the frame codec. It checks that keyframes and deltas carry a header giving their type and
 * size and that both decode back to the exact pixels. It checks how delta records merge short
 * unchanged gaps and that the codec falls back to a keyframe when no usable base exists. It also
 * checks that malformed or mismatched input throws IllegalArgumentException. inflate() reads a
 * delta's raw deflate body after the header, so its record layout can be checked byte by byte.
 */
package dev.eml.cameras.frame;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dev.eml.cameras.render.Frame;

import java.util.Arrays;
import java.util.zip.Inflater;

import org.junit.jupiter.api.Test;

class FrameCodecTest {
    private static Frame frame(int w, int h, int seed) {
        byte[] p = new byte[w * h];
        // Pixel i is i * 7 + seed, so neighbouring bytes differ and different seeds give different
        // frames.
        for (int i = 0; i < p.length; i++) p[i] = (byte) (i * 7 + seed);
        return new Frame(w, h, p);
    }

    @Test
    void keyframeCarriesHeaderAndDecodesBack() {
        // A width of 300 is more than one byte can count, so the header must store it whole.
        Frame f = frame(300, 2, 1);
        byte[] data = FrameCodec.keyframe(f);
        FrameCodec.Header h = FrameCodec.header(data);
        assertEquals(FrameCodec.KEY, h.type());
        assertEquals(300, h.width());
        assertEquals(2, h.height());
        assertArrayEquals(f.pixels(), FrameCodec.decode(data, null).pixels());
    }

    @Test
    void deltaRecordsChangedRunsMergingShortGaps() throws Exception {
        Frame a = frame(30, 1, 0);
        byte[] p = a.pixels().clone();
        // The changed bytes are 10 to 12, 15 and 21; the second record's skip of 5 counts from
        // byte 16, the end of the first record.
        p[10]++; p[11]++; p[12]++; p[15]++; p[21]++;
        Frame b = new Frame(30, 1, p);
        byte[] delta = FrameCodec.delta(a, b);
        assertEquals(FrameCodec.DELTA, FrameCodec.header(delta).type());
        assertArrayEquals(p, FrameCodec.decode(delta, a).pixels());
        // Records are (skip, length, bytes): the two unchanged bytes 13-14 are merged into the first
        // record, while the five before byte 21 start a second one.
        assertArrayEquals(new byte[] {10, 6, p[10], p[11], p[12], p[13], p[14], p[15], 5, 1, p[21]}, inflate(delta));
        // The base frame is left as it was.
        assertArrayEquals(frame(30, 1, 0).pixels(), a.pixels());
        // A size change or a missing base falls back to a keyframe.
        assertEquals(FrameCodec.KEY, FrameCodec.header(FrameCodec.delta(frame(4, 5, 0), b)).type());
        assertEquals(FrameCodec.KEY, FrameCodec.header(FrameCodec.delta(null, b)).type());
    }

    private static byte[] inflate(byte[] data) throws Exception {
        // true selects raw deflate without a zlib wrapper, and input starts after the HEADER
        // bytes; 256 bytes is enough for these small deltas.
        Inflater inf = new Inflater(true);
        inf.setInput(data, FrameCodec.HEADER, data.length - FrameCodec.HEADER);
        byte[] out = new byte[256];
        int n = inf.inflate(out);
        inf.end();
        return Arrays.copyOf(out, n);
    }

    @Test
    void badInputIsRefused() {
        // Rejects a header too short to hold the fields, then one whose first byte is not a known
        // type.
        assertThrows(IllegalArgumentException.class, () -> FrameCodec.header(new byte[] {'C', 1, 0}));
        assertThrows(IllegalArgumentException.class, () -> FrameCodec.header(new byte[] {'X', 1, 0, 1, 0, 1, 0, 1}));
        byte[] key = FrameCodec.keyframe(frame(64, 64, 3));
        // Rejects a truncated keyframe, a delta with no base, and a delta whose base has the wrong
        // size.
        assertThrows(IllegalArgumentException.class, () -> FrameCodec.decode(Arrays.copyOf(key, key.length / 2), null));
        byte[] delta = FrameCodec.delta(frame(8, 8, 0), frame(8, 8, 1));
        assertThrows(IllegalArgumentException.class, () -> FrameCodec.decode(delta, null));
        assertThrows(IllegalArgumentException.class, () -> FrameCodec.decode(delta, frame(4, 4, 0)));
    }
}
