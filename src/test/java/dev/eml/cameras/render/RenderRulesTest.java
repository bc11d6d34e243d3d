/*
 * Checks the renderer's rules. It checks the camera basis built from yaw and pitch and the half
 * extents of the view for a frame size and field of view. It checks which sections and far columns
 * fall inside the view cone, how BlockTable classifies block states, and how Palette and Quantizer
 * choose colour entries. view() fixes the eye at 8, 72, 8 with a 70 degree field of view, so only
 * yaw, pitch and fisheye vary.
 */
package dev.eml.cameras.render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.eml.cameras.Registration;
import dev.eml.cameras.TestGame;

import java.util.Arrays;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_4076;

import org.junit.jupiter.api.Test;

class RenderRulesTest {
    private static ViewSpec view(double yaw, double pitch, boolean fisheye) {
        return new ViewSpec(null, new class_243(8, 72, 8), (float) yaw, (float) pitch, 70, null, null, fisheye);
    }

    @Test
    void basisIsOrthonormalAndFollowsYawAndPitch() {
        // Nine values, three rows of three. At yaw 0 and pitch 0 the first row is +z, the second
        // is -x and the third is +y.
        double[] b = RenderScheduler.basis(view(0, 0, false));
        assertArrayEquals(new double[] {0, 0, 1, -1, 0, 0, 0, 1, 0}, b, 1e-9);
        double[] t = RenderScheduler.basis(view(30, 40, false));
        // Each row must have length 1, and each row must be orthogonal to the next one in cyclic
        // order.
        for (int i = 0; i < 3; i++) {
            assertEquals(1, t[i * 3] * t[i * 3] + t[i * 3 + 1] * t[i * 3 + 1] + t[i * 3 + 2] * t[i * 3 + 2], 1e-9);
            int j = (i + 1) % 3;
            assertEquals(0, t[i * 3] * t[j * 3] + t[i * 3 + 1] * t[j * 3 + 1] + t[i * 3 + 2] * t[j * 3 + 2], 1e-9);
        }
        assertTrue(t[1] > 0, "positive pitch looks up");
        // At yaw 90 the first row points along -x.
        assertEquals(-1, RenderScheduler.basis(view(90, 0, false))[0], 1e-9);
    }

    @Test
    void halvesKeepTheWideSideOfASixteenByNineFrame() {
        // With 90 degrees, tan 45 = 1 is the wide half; the other side scales by 90 / 160 =
        // 0.5625. A square frame keeps 0.5625 on both sides, and a 320x90 frame keeps 1 with 90 /
        // 320 = 0.28125.
        assertArrayEquals(new double[] {1, 0.5625}, RenderScheduler.halves(90, 160, 90, false), 1e-9);
        assertArrayEquals(new double[] {0.5625, 0.5625}, RenderScheduler.halves(90, 100, 100, false), 1e-9);
        assertArrayEquals(new double[] {1, 0.28125}, RenderScheduler.halves(90, 320, 90, false), 1e-9);
        // For a fisheye the result is an angle in radians, so 180 degrees gives pi / 2.
        assertEquals(Math.PI / 2, RenderScheduler.halves(180, 160, 90, true)[0], 1e-9);
    }

    @Test
    void sectionsAndColumnsInViewFollowTheCone() {
        ViewSpec v = view(0, 0, false);
        double[] halves = RenderScheduler.halves(70, 160, 90, false);
        // Reach 64 blocks, section range -4 to 20. The eye at y 72 is in section 4, section z 3
        // starts 48 blocks ahead and is in range, and section z 7 starts 112 blocks ahead and is
        // out of range.
        long[] s = RenderScheduler.sectionsInView(v, RenderScheduler.basis(v), halves, 64, -4, 20);
        assertTrue(contains(s, class_4076.method_18685(0, 4, 0)), "the eye's own section");
        assertTrue(contains(s, class_4076.method_18685(0, 4, 3)), "ahead");
        assertFalse(contains(s, class_4076.method_18685(0, 4, -3)), "behind");
        assertFalse(contains(s, class_4076.method_18685(0, 4, 7)), "past the reach");
        assertFalse(contains(s, class_4076.method_18685(0, 20, 1)), "above the world");

        // Columns between the 64-block detail distance and the 128-block far distance: chunk 0,6
        // starts 96 blocks ahead and is included, while the eye's own chunk is left to the detail
        // pass.
        long[] c = RenderScheduler.columnsInView(v, halves, 64, 128);
        assertFalse(contains(c, class_1923.method_8331(0, 0)), "inside the detail range");
        assertTrue(contains(c, class_1923.method_8331(0, 6)), "ahead, far");
        assertFalse(contains(c, class_1923.method_8331(0, -6)), "behind");
        assertTrue(contains(RenderScheduler.columnsInView(view(0, 0, true), halves, 64, 128), class_1923.method_8331(0, -6)),
                "a fisheye keeps every direction");
    }

    private static boolean contains(long[] keys, long key) {
        return Arrays.stream(keys).anyMatch(k -> k == key);
    }

    @Test
    void blockTableClassifiesStatesByShapeColourAndFluid() {
        // Fetching BlockTable after the boot means every registered state has an entry.
        assertNotNull(TestGame.RUN); // boots the game, so the block registry holds every state
        BlockTable t = BlockTable.get();
        assertEquals(BlockTable.SOLID, t.kind[id(class_2246.field_10340.method_9564())]);
        assertEquals(BlockTable.AIR, t.kind[id(class_2246.field_10124.method_9564())]);
        int water = id(class_2246.field_10382.method_9564());
        assertEquals(BlockTable.WATER, t.kind[water]);
        assertEquals(12, t.color[water]);
        int glass = id(class_2246.field_10033.method_9564());
        assertEquals(BlockTable.TINT, t.kind[glass]);
        assertEquals(55, t.alpha[glass]);
        assertEquals(8, t.color[glass], "colourless glass tints white");
        int camera = id(Registration.CAMERA.method_9564());
        // The camera's shape is partial and made of six boxes.
        assertEquals(BlockTable.PARTIAL, t.kind[camera]);
        assertEquals(6, t.boxes[camera].length);
        assertEquals(BlockTable.WATER, t.kind[id(class_2246.field_10422.method_9564())], "an empty shape holding water");
    }

    private static int id(class_2680 s) {
        return class_2248.field_10651.method_10206(s);
    }

    @Test
    void paletteAndQuantizerPickTheNearestUsableEntry() {
        int red = Palette.base(28);
        assertEquals(0x993333, red);
        // The base colour of entry 28 is found again as palette index 28 * 4 + 2.
        assertEquals(28 * 4 + 2, Palette.nearest(0x99, 0x33, 0x33));
        // With a last argument of 0 the dither gives the same entry as nearest, while 64 spreads
        // mid-grey over more than one entry across a pattern row.
        assertEquals(Palette.nearest(0x99, 0x33, 0x33), Palette.dithered(red, 1, 2, 0));
        // Indices 0 to 3 are never returned, even for black.
        assertTrue(Palette.nearest(0, 0, 0) >= 4, "never a transparent entry");
        // Dithering spreads a colour between two entries over the 4x4 pattern.
        int mid = 0x808080;
        assertTrue(Arrays.stream(new int[] {0, 1, 2, 3}).map(x -> Palette.dithered(mid, x, 0, 64)).distinct().count() > 1);

        Quantizer q = new Quantizer(new int[] {0x00FF0000, 0xFF0000FF, 0xFFFFFFFF});
        // The first entry has zero alpha and is never chosen, even for an exact red.
        assertEquals(1, q.dithered(0xFF0000, 0, 0, 0), "the transparent red is never used");
        assertEquals(2, q.dithered(0xF0F0F0, 0, 0, 0));
    }
}
