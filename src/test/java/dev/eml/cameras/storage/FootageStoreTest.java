/*
 * Tests the footage store owned by a running TestGame server, reopened from its files when get
 * follows close. Each startSegment call returns a number that also names one reel file, and a disc
 * id strings its segments together in order. The tests check how disc positions map to reel frames
 * and replay, how a torn reel tail is cut on reopening, how a failed write leaves a gap, and which
 * reel files gc, erase and purge remove.
 */
package dev.eml.cameras.storage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.eml.cameras.TestGame;
import dev.eml.cameras.render.Frame;

import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FootageStoreTest {
    /** Picture i: a grey field with a bright pixel at i and a band that shifts every other frame. */
    static Frame frame(int i) {
        // Frames are 16 by 9 one-byte pixels, so i must stay below 144 for the bright pixel to
        // land inside the picture.
        byte[] p = new byte[16 * 9];
        java.util.Arrays.fill(p, (byte) 34);
        p[i] = (byte) 200;
        // The band row is i / 2 % 9 and its value is 100 + i, so frame 5 fills row 2 (pixels 32 to
        // 47) with 105; for i of 0 or 1 the band covers the bright pixel, but the band value still
        // makes every frame differ.
        for (int x = 0; x < 16; x++) p[(i / 2 % 9) * 16 + x] = (byte) (100 + i);
        return new Frame(16, 9, p);
    }

    /**
     * Reel files are named by the number startSegment returns, under the world's data directory.
     */
    static Path reel(TestGame g, int id) {
        return g.worldDir.resolve("data/cccameras/reels/" + id + ".reel");
    }

    @Test
    void locateWalksTheSegmentsAndFramesReplayFromTheirKeyframe() throws Exception {
        try (TestGame g = TestGame.start()) {
            FootageStore fs = FootageStore.get(g.server);
            int a = fs.startSegment(7, 16, 9, 2, 0); // 2 fps: a keyframe every 4 frames
            for (int i = 0; i < 3; i++) fs.append(7, a, frame(i));
            int b = fs.startSegment(7, 16, 9, 2, 0);
            for (int i = 3; i < 10; i++) fs.append(7, b, frame(i));
            CamerasData.Disc disc = fs.disc(7);
            assertEquals(10, disc.length());
            // Segment a holds disc positions 0 to 2 and b holds 3 to 9, so locate gives {reel,
            // index in reel}: position 9 becomes 9 - 3 = 6 in b.
            assertArrayEquals(new int[] {a, 2}, fs.locate(disc, 2));
            assertArrayEquals(new int[] {b, 0}, fs.locate(disc, 3));
            assertArrayEquals(new int[] {b, 6}, fs.locate(disc, 9));
            // Positions outside 0 to length - 1 give null rather than an error.
            assertNull(fs.locate(disc, 10));
            assertNull(fs.locate(disc, -1));
            // Forward, backward and within a keyframe group, on both reels.
            for (int i : new int[] {6, 3, 2, 3, 0, 5, 4, 1})
                assertArrayEquals(frame(3 + i).pixels(), fs.frame(b, i).pixels(), "frame " + i);
            assertArrayEquals(frame(2).pixels(), fs.frame(a, 2).pixels());
            // b holds seven frames, indexes 0 to 6, so index 7 is past its end.
            assertNull(fs.frame(b, 7));
        }
    }

    @Test
    void reopeningCutsATornTailAndAppendsAfterIt() throws Exception {
        try (TestGame g = TestGame.start()) {
            FootageStore fs = FootageStore.get(g.server);
            int r = fs.startSegment(9, 16, 9, 1, 0); // keyframes every 2 frames
            for (int i = 0; i < 3; i++) fs.append(9, r, frame(i));
            // Reading the last frame back, as the later test does to wait for a write, lets the
            // size taken below include all three frames.
            fs.frame(r, 2);
            FootageStore.close(g.server);
            long size = Files.size(reel(g, r));
            // A frame whose length says 100 bytes but only 3 made it to disk.
            Files.write(reel(g, r), new byte[] {0, 0, 0, 100, 1, 2, 3}, StandardOpenOption.APPEND);

            fs = FootageStore.get(g.server);
            assertArrayEquals(frame(2).pixels(), fs.frame(r, 2).pixels());
            assertNull(fs.frame(r, 3));
            // Reopening cut the seven appended bytes, so the file is back to its earlier size and
            // still counts three frames.
            assertEquals(size, Files.size(reel(g, r)));
            assertEquals(3, fs.reel(r).frames);
            // The next append lands at index 3, straight after the cut, and the disc grows to four
            // positions.
            fs.append(9, r, frame(3));
            assertArrayEquals(frame(3).pixels(), fs.frame(r, 3).pixels());
            assertEquals(4, fs.disc(9).length());
        }
    }

    @Test
    void aFrameWhoseWriteFailedReadsAsMissingAndNoLaterFrameTakesItsSlot() throws Exception {
        try (TestGame g = TestGame.start()) {
            FootageStore fs = FootageStore.get(g.server);
            int r = fs.startSegment(4, 16, 9, 2, 0);
            for (int i = 0; i < 2; i++) fs.append(4, r, frame(i));
            fs.frame(r, 1);
            // The reel's channel is closed and its file stands aside behind a directory, so the
            // next write fails with an IOException; then the file comes back.
            Field open = FootageStore.class.getDeclaredField("open");
            open.setAccessible(true);
            // The store's private open map is keyed by reel number; its value holds the
            // FileChannel that writes go through.
            Object reel = ((Map<?, ?>) open.get(fs)).get(r);
            Field channel = reel.getClass().getDeclaredField("channel");
            channel.setAccessible(true);
            ((FileChannel) channel.get(reel)).close();
            Path file = reel(g, r), aside = file.resolveSibling("aside");
            Files.move(file, aside);
            Files.createDirectory(file);
            fs.append(4, r, frame(2));
            fs.frame(r, 1); // waits for the failed write
            Files.delete(file);
            Files.move(aside, file);
            fs.append(4, r, frame(3));
            // Frames written before the failure still read back; the failed frame leaves index 2
            // empty and frame 3 does not shift down into it, so both read null.
            assertArrayEquals(frame(1).pixels(), fs.frame(r, 1).pixels());
            assertNull(fs.frame(r, 2));
            assertNull(fs.frame(r, 3));
        }
    }

    @Test
    void gcDeletesOnlyTheReelsNoDiscUses() throws Exception {
        try (TestGame g = TestGame.start()) {
            FootageStore fs = FootageStore.get(g.server);
            int a = fs.startSegment(1, 16, 9, 1, 0);
            fs.append(1, a, frame(0));
            int b = fs.startSegment(2, 16, 9, 1, 0);
            fs.append(2, b, frame(1));
            int c = fs.startSegment(3, 16, 9, 1, 0); // referenced, still empty
            // Every reel, even the empty c, belongs to a disc, so gc finds nothing to delete.
            assertEquals(0, fs.gc());

            // erase removes a disc's reel files but keeps the disc itself, now with no frames.
            fs.erase(1);
            assertFalse(Files.exists(reel(g, a)));
            assertTrue(Files.exists(reel(g, b)));
            assertTrue(Files.exists(reel(g, c)));
            assertTrue(fs.hasDisc(1));
            assertEquals(0, fs.disc(1).length());

            // purge removes the disc and its reel and returns true only when the disc existed, so
            // a second call gives false.
            assertTrue(fs.purge(2));
            assertFalse(Files.exists(reel(g, b)));
            assertFalse(fs.hasDisc(2));
            assertFalse(fs.purge(2));
            // Only c's reel is left.
            assertEquals(1, fs.reelCount());
        }
    }
}
