package dev.eml.cameras.frame;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dev.eml.cameras.render.Frame;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class FrameCodecTest {
    private static Frame frame(int w, int h, int seed) {
        byte[] p = new byte[w * h];
        for (int i = 0; i < p.length; i++) p[i] = (byte) (i * 7 + seed);
        return new Frame(w, h, p);
    }

    @Test
    void keyframeCarriesHeaderAndDecodesBack() {
        Frame f = frame(300, 2, 1);
        byte[] data = FrameCodec.keyframe(f);
        FrameCodec.Header h = FrameCodec.header(data);
        assertEquals(FrameCodec.KEY, h.type());
        assertEquals(300, h.width());
        assertEquals(2, h.height());
        assertArrayEquals(f.pixels(), FrameCodec.decode(data, null).pixels());
    }

    @Test
    void deltaRebuildsTheNewFrameFromThePrevious() {
        Frame a = frame(20, 1, 0);
        byte[] p = a.pixels().clone();
        // Runs separated by short and long unchanged gaps.
        p[10]++; p[11]++; p[12]++; p[15]++; p[19]++;
        Frame b = new Frame(20, 1, p);
        byte[] delta = FrameCodec.delta(a, b);
        assertEquals(FrameCodec.DELTA, FrameCodec.header(delta).type());
        assertArrayEquals(p, FrameCodec.decode(delta, a).pixels());
        // The base frame is left as it was.
        assertArrayEquals(frame(20, 1, 0).pixels(), a.pixels());
        // A size change or a missing base falls back to a keyframe.
        assertEquals(FrameCodec.KEY, FrameCodec.header(FrameCodec.delta(frame(4, 5, 0), b)).type());
        assertEquals(FrameCodec.KEY, FrameCodec.header(FrameCodec.delta(null, b)).type());
    }

    @Test
    void badInputIsRefused() {
        assertThrows(IllegalArgumentException.class, () -> FrameCodec.header(new byte[] {'C', 1, 0}));
        assertThrows(IllegalArgumentException.class, () -> FrameCodec.header(new byte[] {'X', 1, 0, 1, 0, 1, 0, 1}));
        byte[] key = FrameCodec.keyframe(frame(64, 64, 3));
        assertThrows(IllegalArgumentException.class, () -> FrameCodec.decode(Arrays.copyOf(key, key.length / 2), null));
        byte[] delta = FrameCodec.delta(frame(8, 8, 0), frame(8, 8, 1));
        assertThrows(IllegalArgumentException.class, () -> FrameCodec.decode(delta, null));
        assertThrows(IllegalArgumentException.class, () -> FrameCodec.decode(delta, frame(4, 4, 0)));
    }
}
