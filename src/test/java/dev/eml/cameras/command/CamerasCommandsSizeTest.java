/*
 * Checks that byte counts are formatted in 1024-based units: plain bytes below 1024, one decimal
 * for KB and MB, and two decimals for GB.
 */
package dev.eml.cameras.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CamerasCommandsSizeTest {
    @Test
    void sizesUseBinaryUnits() {
        assertEquals("1023 B", CamerasCommands.size(1023));
        assertEquals("1.5 KB", CamerasCommands.size(1536));
        assertEquals("2.0 MB", CamerasCommands.size(2L * 1024 * 1024));
        assertEquals("3.00 GB", CamerasCommands.size(3L * 1024 * 1024 * 1024));
    }
}
