/*
 * Checks that validatePostLoad pulls out-of-range config values back into range, and how the
 * far-terrain distance follows from the configured distances.
 */
package dev.eml.cameras.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CamerasConfigTest {
    @Test
    void validatePostLoadClampsAndStepsFpsDownToADivisorOfTwenty() {
        CamerasConfig c = new CamerasConfig();
        c.maxYaw = 500;
        c.maxLiveWidth = 1;
        c.recordFps = 7;
        c.storageCapMegabytes = -3;
        c.validatePostLoad();
        assertEquals(180, c.maxYaw);
        assertEquals(16, c.maxLiveWidth);
        // 7 does not divide 20, so the value steps down through 6 to 5; recordInterval is then 20
        // / 5 = 4.
        assertEquals(5, c.recordFps);
        assertEquals(4, c.recordInterval());
        assertEquals(1, c.storageCapMegabytes);
        c.recordFps = 30;
        c.validatePostLoad();
        assertEquals(20, c.recordFps);
    }

    @Test
    void farTerrainOnlyReachesPastTheDetailDistance() {
        CamerasConfig c = new CamerasConfig();
        // Defaults give 128; once farDistance no longer exceeds maxDistance, there is no far band
        // left and the result is 0.
        assertEquals(128, c.farTerrainDistance());
        c.farDistance = c.maxDistance;
        assertEquals(0, c.farTerrainDistance());
    }
}
