/*
 * Drives the camera peripheral's getFrame in a TestGame world and inspects decoded frames by
 * colour channel at chosen pixels. The checks cover walls, sky, water, far terrain, a zombie,
 * glass tint and the fisheye lens, plus argument checks, size scaling and a camera that has been
 * removed. The last test forces the scheduler's copy-time averages above the tick budget and
 * checks that a frame still comes back. Tests that raise CamerasConfig's shared tickBudgetMicros
 * set it back to 2000 in finally, so later tests start from that value.
 */
package dev.eml.cameras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan200.computercraft.api.StandInComputer;
import dan200.computercraft.api.lua.LuaException;

import dev.eml.cameras.block.CameraBlockEntity;
import dev.eml.cameras.config.CamerasConfig;
import dev.eml.cameras.frame.FrameCodec;
import dev.eml.cameras.render.Frame;
import dev.eml.cameras.render.Palette;
import dev.eml.cameras.render.RenderScheduler;

import java.lang.reflect.Field;


import net.minecraft.class_1299;
import net.minecraft.class_1642;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;

import org.junit.jupiter.api.Test;

class LiveFrameTest {
    private static final class_2338 POS = new class_2338(0, 64, 0);

    /**
     * Width and height are passed as doubles, as Lua numbers would be, and the first result's
     * bytes are decoded into a Frame.
     */
    static Frame frame(StandInComputer c, int w, int h) throws LuaException {
        return FrameCodec.decode(TestGame.bytes(c.call("getFrame", (double) w, (double) h)[0]), null);
    }

    /**
     * Returns the pixel packed as 0xRRGGBB, so callers read red with >> 16, green with >> 8 and
     * blue with & 255.
     */
    static int rgb(Frame f, int x, int y) {
        return Palette.rgb(f.get(x, y));
    }

    /**
     * All bounds are inclusive, so a call with equal corners sets exactly one block.
     */
    static void fill(TestGame g, class_2680 state, int x0, int y0, int z0, int x1, int y1, int z1) {
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++)
            g.world.method_8652(new class_2338(x, y, z), state, 3);
    }

    @Test
    void getFrameReturnsTheSceneInFrontOfTheCamera() throws Exception {
        // A budget large enough to copy the whole view in one tick, so the 40-tick VIEWED mark is still on.
        CamerasConfig.get().tickBudgetMicros = 50000;
        try (TestGame g = TestGame.start()) {
            // A low red wall 8 blocks north of a camera that faces north.
            fill(g, class_2246.field_10314.method_9564(), -8, 64, -8, 8, 65, -8);
            CameraBlockEntity cam = g.place(new class_1799(Registration.CAMERA_ITEM), POS, class_2350.field_11036, 180, 0);
            StandInComputer c = g.computer(POS);
            // Sizes over the live limits are scaled down (the first render also warms the palette up).
            assertEquals(384, FrameCodec.header(TestGame.bytes(c.call("getFrame", 768.0, 432.0)[0])).width());
            Frame f = frame(c, 64, 36);
            assertEquals(64, f.width());
            assertEquals(36, f.height());
            // Column 32 is the middle of the 64 columns. Row 19 lies just below the middle row 18,
            // on the wall, and row 1 is near the top, in the sky.
            int wall = rgb(f, 32, 19), sky = rgb(f, 32, 1);
            assertTrue((wall >> 16 & 255) > (wall & 255) + 30, "red wall in the middle");
            assertTrue((sky & 255) > (sky >> 16 & 255) + 30, "blue sky at the top");
            assertEquals(CameraBlockEntity.VIEWED, cam.status());

            // A width of 0 and a width of 5000 are both refused.
            assertThrows(LuaException.class, () -> c.call("getFrame", 0.0, 10.0));
            assertThrows(LuaException.class, () -> c.call("getFrame", 5000.0, 10.0));
            // Once the block is removed, getFrame fails with a fixed message.
            g.world.method_22352(POS, false);
            assertEquals("Camera is not available", assertThrows(LuaException.class, () -> frame(c, 8, 8)).getMessage());
        } finally {
            CamerasConfig.get().tickBudgetMicros = 2000;
        }
    }

    @Test
    void theRenderShowsMobsGlassWaterFarTerrainAndTheFisheyeLens() throws Exception {
        CamerasConfig.get().tickBudgetMicros = 50000;
        try (TestGame g = TestGame.start()) {
            // Looking north: water in the floor, a glass pane of blocks, a low stone wall, far green terrain.
            fill(g, class_2246.field_10382.method_9564(), -8, 63, -4, 8, 63, -2);
            fill(g, class_2246.field_10340.method_9564(), -8, 64, -10, 8, 65, -10);
            // The grass sheet is 81 blocks wide and reaches y 100 at z -100, so above the stone
            // wall at z -10 the camera sees it instead of sky.
            fill(g, class_2246.field_10219.method_9564(), -40, 64, -100, 40, 100, -100);
            g.place(new class_1799(Registration.CAMERA_ITEM), POS, class_2350.field_11036, 180, 0);
            StandInComputer c = g.computer(POS);
            Frame plain = frame(c, 64, 36);
            int far = rgb(plain, 32, 6), water = rgb(plain, 32, 25), wall = rgb(plain, 32, 15);
            assertTrue((far >> 8 & 255) > (far >> 16 & 255) && (far >> 8 & 255) > (far & 255), "far terrain above the wall");
            assertTrue((water & 255) > (water >> 16 & 255) + 40, "water in the floor");
            // Grey means red and blue within 8 of each other.
            assertEquals(wall >> 16 & 255, wall & 255, 8, "grey wall");

            // A zombie in front of the wall shows as a red box; glass tints what is behind it.
            class_1642 zombie = class_1299.field_6051.method_5883(g.world);
            zombie.method_5814(0.5, 64, -7);
            g.world.method_8649(zombie);
            fill(g, class_2246.field_10033.method_9564(), -3, 64, -6, -3, 66, -6);
            g.tick(11);
            Frame after = frame(c, 64, 36);
            int mob = rgb(after, 32, 15);
            assertTrue((mob >> 16 & 255) > (mob & 255) + 30, "zombie box");
            // Column 9 lies left of centre, on the same side as the glass column at x -3.
            assertNotEquals(plain.get(9, 14), after.get(9, 14), "glass tint");

            c.call("setLens", "fisheye");
            // The pixel arrays are compared as strings, because assertNotEquals on two arrays
            // would only compare references.
            assertNotEquals(java.util.Arrays.toString(after.pixels()), java.util.Arrays.toString(frame(c, 64, 36).pixels()));
        } finally {
            CamerasConfig.get().tickBudgetMicros = 2000;
        }
    }

    @Test
    void framesStillArriveAfterACopyEstimateRoseAboveTheBudget() throws Exception {
        CamerasConfig.get().tickBudgetMicros = 2000;
        try (TestGame g = TestGame.start()) {
            g.place(new class_1799(Registration.CAMERA_ITEM), POS, class_2350.field_11036, 180, 0);
            // As after one slow copy: both running averages now exceed the 2 ms budget.
            for (String f : new String[] {"avgSectionCopy", "avgColumnCopy"}) {
                Field avg = RenderScheduler.class.getDeclaredField(f);
                avg.setAccessible(true);
                avg.setLong(RenderScheduler.get(), 5_000_000L);
            }
            // The frame still arrives at its requested width of 8.
            assertEquals(8, frame(g.computer(POS), 8, 8).width());
        }
    }
}
