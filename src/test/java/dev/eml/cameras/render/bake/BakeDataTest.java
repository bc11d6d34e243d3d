/*
 * Checks the bake file and the table built from it. A full BakeData is written and read back field
 * by field, and input with the wrong magic, an unsupported version or no gzip wrapper is refused
 * with IOException. It also checks the alpha-weighted mip chain BakeTable builds and its
 * per-channel colour multiply.
 */
package dev.eml.cameras.render.bake;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;

class BakeDataTest {
    @Test
    void writeThenReadGivesTheSameBake() throws IOException {
        BakeData d = new BakeData();
        d.source = "test";
        d.textures.add(new BakeData.Texture(2, 1, new int[] {0xFF112233, 0x80445566}));
        float[] v = {1, 2, 3};
        // Arguments are normal, flags and texture index, then the three positions, uv0, duv1 and
        // duv2.
        d.models.add(List.of(new BakeData.Quad(3, 7, 0, v, v, v, new float[] {1, 2}, new float[] {3, 4}, new float[] {5, 6})));
        d.states.put("minecraft:stone", new BakeData.StateEntry(0, BakeData.TINT_GRASS, 0x123456));
        d.entities.put("minecraft:zombie", 0);
        d.items.put("minecraft:paper", 0xABCDEF);
        // mapSize 2 with four-entry maps, so write and read must follow mapSize rather than a
        // fixed 256 * 256.
        d.mapSize = 2;
        d.grassMap = new int[] {1, 2, 3, 4};
        d.foliageMap = new int[] {5, 6, 7, 8};
        d.waterTexture = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        d.write(out);

        BakeData r = BakeData.read(new ByteArrayInputStream(out.toByteArray()));
        assertEquals("test", r.source);
        assertArrayEquals(new int[] {0xFF112233, 0x80445566}, r.textures.get(0).argb());
        BakeData.Quad q = r.models.get(0).get(0);
        assertEquals(3, q.normal());
        assertEquals(7, q.flags());
        assertArrayEquals(new float[] {5, 6}, q.duv2());
        assertEquals(d.states, r.states);
        assertEquals(d.entities, r.entities);
        assertEquals(d.items, r.items);
        assertArrayEquals(d.foliageMap, r.foliageMap);
        assertEquals(0, r.waterTexture);
    }

    @Test
    void foreignFilesAndOtherVersionsAreRefused() throws IOException {
        // A gzip body without the CCBK magic is refused outright.
        assertThrows(IOException.class, () -> BakeData.read(new ByteArrayInputStream(gzip("NOPE".getBytes()))));
        // The right magic followed by version 2 is refused with a message naming the version.
        byte[] v2 = {'C', 'C', 'B', 'K', 2};
        IOException e = assertThrows(IOException.class, () -> BakeData.read(new ByteArrayInputStream(gzip(v2))));
        assertEquals("Unsupported bake version 2", e.getMessage());
        // Bytes that are not gzip at all are refused too.
        assertThrows(IOException.class, () -> BakeData.read(new ByteArrayInputStream(new byte[] {1, 2, 3})));
    }

    private static byte[] gzip(byte[] b) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream z = new GZIPOutputStream(out)) {
            z.write(b);
        }
        return out.toByteArray();
    }

    @Test
    void mipsAverageByAlphaAndTintsMultiply() {
        // A 2x2 texture: two opaque red texels and two fully transparent ones.
        int[][] mips = BakeTable.mips(new int[] {0xFFFF0000, 0, 0xFFFF0000, 0}, 2, 2);
        // A 2x2 texture gives two levels, 2x2 and 1x1; a 16x16 one gives five, 16, 8, 4, 2 and 1.
        assertEquals(2, mips.length);
        // Transparent texels add no colour; alpha is the mean of the four.
        assertEquals(0x7FFF0000, mips[1][0]);
        assertEquals(5, BakeTable.mips(new int[16 * 16], 16, 16).length);
        // Each channel is multiplied, and 0x80 about halves it: 0x80 becomes 0x40, 0x40 becomes
        // 0x20 and 0x20 becomes 0x10; white leaves a colour unchanged.
        assertEquals(0x402010, BakeTable.mul(0x804020, 0x808080));
        assertEquals(0x804020, BakeTable.mul(0x804020, 0xFFFFFF));
    }
}
