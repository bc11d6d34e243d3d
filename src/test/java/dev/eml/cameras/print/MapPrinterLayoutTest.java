/*
 * Checks how MapPrinter.layout places a 160x90 frame on a single 128x128 map, both in fill mode
 * and in fit mode.
 */
package dev.eml.cameras.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.eml.cameras.render.Frame;

import org.junit.jupiter.api.Test;

class MapPrinterLayoutTest {
    /** A 160x90 frame whose pixel value is 10 in its left half and 20 in its right half. */
    private static Frame halves() {
        byte[] p = new byte[160 * 90];
        for (int y = 0; y < 90; y++) for (int x = 0; x < 160; x++) p[y * 160 + x] = (byte) (x < 80 ? 10 : 20);
        return new Frame(160, 90, p);
    }

    @Test
    void fillCoversTheCanvasAndFitKeepsMargins() {
        // Fill scales the frame so that its height covers all 128 rows and crops the sides, so
        // columns 60 and 68 fall on either side of the halves' boundary at the centre.
        byte[] fill = MapPrinter.layout(halves(), 1, 1, true);
        assertEquals(128 * 128, fill.length);
        // Fill: no margin anywhere; the frame's left half lands left of the centre.
        for (byte b : fill) assertTrue(b == 10 || b == 20);
        assertEquals(10, fill[64 * 128 + 60]);
        assertEquals(20, fill[64 * 128 + 68]);

        // Fit scales the width to 128, so the height is 128 * 90 / 160 = 72 rows, leaving 28 black
        // rows above and below; row 64 spans the full width.
        byte[] fit = MapPrinter.layout(halves(), 1, 1, false);
        // Fit: the 16:9 frame is 72 rows tall on a square map, so the top and bottom rows stay black.
        assertEquals(MapPrinter.BLACK, fit[0]);
        assertEquals(MapPrinter.BLACK, fit[127 * 128 + 127]);
        assertEquals(10, fit[64 * 128]);
        assertEquals(20, fit[64 * 128 + 127]);
    }
}
