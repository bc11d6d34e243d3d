/*
 * Checks the conversion rules used by the bake: the face numbering, the swap between ABGR and ARGB
 * colour order, and how BakeTable turns a biome's temperature, downfall and colour overrides into
 * grass, foliage and water tints. biomeTints writes a bake whose colour maps hold their own
 * indices, so every tint returned names the map cell it came from, and it deletes the file and
 * reloads the table afterwards.
 */
package dev.eml.cameras.client.bake;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import dev.eml.cameras.TestGame;
import dev.eml.cameras.render.bake.BakeData;
import dev.eml.cameras.render.bake.BakeTable;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1959;
import net.minecraft.class_2350;
import net.minecraft.class_4763;
import net.minecraft.class_6880;

import org.junit.jupiter.api.Test;

class BakeRulesTest {
    @Test
    void normalsAndPixelsConvert() {
        // Face numbering shared with entity quads and the renderer: axis * 2, +1 on the positive side.
        for (class_2350 d : class_2350.values()) {
            // Worked examples: east (+x) is axis 0 on the positive side, giving 1; up gives 3;
            // down gives 2.
            int axis = d.method_10148() != 0 ? 0 : d.method_10164() != 0 ? 1 : 2;
            int positive = d.method_10148() + d.method_10164() + d.method_10165() > 0 ? 1 : 0;
            assertEquals(axis * 2 + positive, BakeExporter.normal(d), d.toString());
        }
        // Only the first and third colour bytes swap; alpha and the middle byte stay in place,
        // e.g. 0xFF112233 becomes 0xFF332211.
        assertEquals(0xFF332211, BakeExporter.abgrToArgb(0xFF112233));
        assertEquals(0x80AB00CD, BakeExporter.abgrToArgb(0x80CD00AB));
        assertEquals(0x000000FF, BakeExporter.abgrToArgb(0x00FF0000));
    }

    /**
     * A null foliage or grass argument means no override. The fixed 0x3F76E4 water colour is what
     * the third tint must return.
     */
    static class_6880<class_1959> biome(float temperature, float downfall, Integer foliage, Integer grass, class_4763.class_5486 modifier) {
        return new class_6880<>(null, new class_1959(new class_1959.class_5482(temperature, downfall),
                new class_4763(0x3F76E4, Optional.ofNullable(foliage), Optional.ofNullable(grass), modifier)));
    }

    @Test
    void biomeTints() throws Exception {
        assertNotNull(TestGame.RUN); // the game booted, the config dir under the test run
        // Colour maps whose every cell holds its own index (y * 256 + x), foliage offset by 0x10000.
        BakeData d = new BakeData();
        for (int i = 0; i < 256 * 256; i++) {
            d.grassMap[i] = i;
            // The offset tells foliage lookups apart from grass lookups that hit the same cell.
            d.foliageMap[i] = 0x10000 + i;
        }
        Path file = FabricLoader.getInstance().getConfigDir().resolve("cccameras").resolve("bake.bin");
        Files.createDirectories(file.getParent());
        try (OutputStream out = Files.newOutputStream(file)) {
            d.write(out);
        }
        try {
            // Reads the file just written, so get() returns a table built from these maps.
            BakeTable.load();
            BakeTable t = BakeTable.get();
            class_4763.class_5486 none = class_4763.class_5486.field_26426;
            // Temperature 0.5, downfall 0.5: column (1 - 0.5) * 255 = 127, row (1 - 0.25) * 255 = 191.
            assertArrayEquals(new int[] {191 * 256 + 127, 0x10000 + 191 * 256 + 127, 0x3F76E4},
                    t.tints(biome(0.5f, 0.5f, null, null, none)));
            // No biome: the plains cell (0.8 / 0.4).
            assertArrayEquals(t.defaultTints(), t.tints(biome(0.8f, 0.4f, null, null, none)));
            // Temperature is clamped to 1 before it scales the downfall: row (1 - 0.5) * 255 = 127, column 0.
            assertEquals(127 * 256, t.tints(biome(2f, 0.5f, null, null, none))[0]);
            // Overrides win over the maps; the dark forest modifier averages the grass with 0x28340A.
            assertArrayEquals(new int[] {0x547A25, 0x123456, 0x3F76E4},
                    t.tints(biome(0.8f, 0.4f, 0x123456, 0x80C040, class_4763.class_5486.field_26427)));
            assertEquals(0x6A7039, t.tints(biome(0.8f, 0.4f, null, 0x80C040, class_4763.class_5486.field_26428))[0]);
        } finally {
            Files.deleteIfExists(file);
            // Reloading after the delete leaves the table without a bake for later tests.
            BakeTable.load();
        }
    }
}
