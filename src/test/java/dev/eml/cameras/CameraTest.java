/*
 * Checks the camera block end to end in a TestGame world. Ids stay unique, survive a restart and
 * ride on the dropped item; floor, ceiling and wall placement set the 16-step rotation and facing
 * from the clicked face and the player's yaw; a tag lacking Mount gets its rotation corrected
 * once; and the peripheral clamps or refuses its settings. Each test opens its own TestGame in
 * try-with-resources, so the game closes even when an assertion fails. Peripheral calls go through
 * StandInComputer.call, which returns results as an Object array and throws LuaException on a
 * refusal.
 */
package dev.eml.cameras;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dan200.computercraft.api.StandInComputer;
import dan200.computercraft.api.lua.LuaException;

import dev.eml.cameras.block.CameraBlock;
import dev.eml.cameras.block.CameraBlockEntity;
import dev.eml.cameras.block.Cameras;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2738;
import net.minecraft.class_2246;
import net.minecraft.class_5455;
import net.minecraft.class_9334;

import org.junit.jupiter.api.Test;

class CameraTest {
    private static final class_2338 POS = new class_2338(0, 64, 0);

    @Test
    void placedCamerasGetUniqueIdsThatSurviveAReloadAndTravelOnTheItem() throws Exception {
        try (TestGame g = TestGame.start()) {
            CameraBlockEntity a = g.place(Registration.CAMERA_ITEM, POS);
            CameraBlockEntity b = g.place(Registration.CAMERA_ITEM, new class_2338(3, 64, 0));
            assertNotEquals(a.cameraId(), b.cameraId());
            a.setName("Gate");
            int id = a.cameraId();
            g.restart();
            // After the restart the entity is looked up in the world again instead of reusing a,
            // so the assertions check what was loaded back.
            CameraBlockEntity back = (CameraBlockEntity) g.world.method_8321(POS);
            assertEquals(id, back.cameraId());
            assertEquals("Gate", back.name());

            // Breaking drops the item with the id and name; placing it again restores both.
            g.world.method_22352(POS, true);
            // The box from (-2, 60, -2) to (2, 68, 2) around POS catches the dropped item entity;
            // the test takes the first match as the camera item.
            List<class_1297> drops = g.world.method_8333(null, new class_238(-2, 60, -2, 2, 68, 2), e -> e instanceof class_1542);
            class_1799 item = ((class_1542) drops.get(0)).method_6983();
            assertEquals(id, item.method_57824(Registration.CAMERA_ID));
            assertEquals("Gate", item.method_57824(class_9334.field_49631).getString());
            // The item is placed at a different spot with yaw and pitch 0, so the restored id
            // cannot come from the old position.
            CameraBlockEntity again = g.place(item, new class_2338(5, 64, 5), class_2350.field_11036, 0, 0);
            g.tick(1);
            assertEquals(id, again.cameraId());
            assertEquals(again, Cameras.get(id));
            assertEquals("Gate", again.name());
        }
    }

    @Test
    void placementFollowsTheClickedFaceAndThePlayersYaw() throws Exception {
        try (TestGame g = TestGame.start()) {
            // Floor: yaw 100 snaps to rotation 4 (90 degrees), and the camera faces the player's way.
            class_2680 floor = g.place(new class_1799(Registration.CAMERA_ITEM), POS, class_2350.field_11036, 100, 30)
                    .method_11010();
            assertEquals(class_2738.field_12475, floor.method_11654(CameraBlock.field_11007));
            assertEquals(4, floor.method_11654(CameraBlock.ROTATION));
            assertEquals(90f, CameraBlock.baseYaw(floor));
            // Ceiling: clicked on the underside of a block above.
            g.world.method_8652(new class_2338(4, 66, 0), class_2246.field_10340.method_9564(), 3);
            // The stone at y 66 sits directly above the camera's spot at y 65, so clicking its
            // face field_11033 hangs the camera from it.
            class_2680 ceiling = g.place(new class_1799(Registration.CAMERA_ITEM), new class_2338(4, 65, 0),
                    class_2350.field_11033, 0, -30).method_11010();
            assertEquals(class_2738.field_12473, ceiling.method_11654(CameraBlock.field_11007));
            // Wall: clicked on the north face of a block, so the camera hangs on it facing north.
            g.world.method_8652(new class_2338(8, 64, 0), class_2246.field_10340.method_9564(), 3);
            // The stone at z 0 is one block toward +z from the camera at z -1, which is why
            // supportDirection is field_11035 and the base yaw is 180.
            class_2680 wall = g.place(new class_1799(Registration.CAMERA_ITEM), new class_2338(8, 64, -1),
                    class_2350.field_11043, 0, 0).method_11010();
            assertEquals(class_2738.field_12471, wall.method_11654(CameraBlock.field_11007));
            assertEquals(class_2350.field_11043, wall.method_11654(CameraBlock.field_11177));
            assertEquals(class_2350.field_11035, CameraBlock.supportDirection(wall));
            assertEquals(180f, CameraBlock.baseYaw(wall));

            // Rotation turns ROTATION in 16 steps; mirroring mirrors it in the same space.
            assertEquals(8, floor.method_26186(class_2470.field_11463).method_11654(CameraBlock.ROTATION));
            assertEquals(12, floor.method_26185(class_2415.field_11301).method_11654(CameraBlock.ROTATION));
            assertEquals(class_2350.field_11035, wall.method_26185(class_2415.field_11300).method_11654(CameraBlock.field_11177));
            // Shapes: 9 pixels tall on the floor, hanging from the top on the ceiling, against the wall behind.
            assertEquals(9 / 16.0, floor.method_26218(g.world, POS).method_1107().field_1325, 1e-9);
            assertEquals(7 / 16.0, ceiling.method_26218(g.world, POS).method_1107().field_1322, 1e-9);
            assertEquals(1.0, wall.method_26218(g.world, POS).method_1107().field_1324, 1e-9);
        }
    }

    @Test
    void aTagWithoutMountGetsItsRotationFixedOnce() throws Exception {
        try (TestGame g = TestGame.start()) {
            // Yaw 110 faces west but snaps to rotation 5; the fix derives 4 from the facing.
            CameraBlockEntity cam = g.place(new class_1799(Registration.CAMERA_ITEM), POS, class_2350.field_11036, 110, 0);
            assertEquals(5, cam.method_11010().method_11654(CameraBlock.ROTATION));
            // Saving, removing Mount and loading the tag back imitates a tag written without it.
            // One tick later the rotation is rederived from the west facing as 4, and the save now
            // carries Mount 2, so the fix is not applied again.
            class_2487 tag = cam.method_38244(new class_5455.class_6890());
            tag.method_10551("Mount");
            cam.method_58690(tag, new class_5455.class_6890());
            g.tick(1);
            assertEquals(4, g.world.method_8320(POS).method_11654(CameraBlock.ROTATION));
            assertEquals(2, cam.method_38244(new class_5455.class_6890()).method_10550("Mount"));
        }
    }

    @Test
    void peripheralSettingsAreClampedAndBadValuesRefused() throws Exception {
        try (TestGame g = TestGame.start()) {
            CameraBlockEntity cam = g.place(Registration.CAMERA_ITEM, POS);
            StandInComputer c = g.computer(POS);
            assertArrayEquals(new Object[] {cam.cameraId()}, c.call("getId"));
            c.call("setName", "Yard");
            assertArrayEquals(new Object[] {"Yard"}, c.call("getName"));
            // A 65-character name is refused with a LuaException.
            assertThrows(LuaException.class, () -> c.call("setName", "x".repeat(65)));
            // Rotation is clamped to the config's maxYaw 90 and maxPitch 90.
            assertArrayEquals(new Object[] {90.0, -90.0}, c.call("setRotation", 200.0, -100.0));
            assertEquals("bad argument #1 (number expected, got NaN)",
                    assertThrows(LuaException.class, () -> c.call("setRotation", Double.NaN, 0.0)).getMessage());
            assertEquals("bad argument #2 (number expected, got Infinity)",
                    assertThrows(LuaException.class, () -> c.call("setRotation", 0.0, Double.POSITIVE_INFINITY)).getMessage());
            // With the normal lens the fov is held to 10-170, and zoom is capped at 8.
            assertArrayEquals(new Object[] {10.0}, c.call("setFov", 5.0));
            assertArrayEquals(new Object[] {170.0}, c.call("setFov", 400.0));
            assertArrayEquals(new Object[] {8.0}, c.call("setZoom", 20.0));
            assertArrayEquals(new Object[] {"fisheye"}, c.call("setLens", "fisheye"));
            // The fisheye lens raises the fov ceiling to 180, and the effective fov divides it by
            // the zoom: 180 / 8 = 22.5.
            assertArrayEquals(new Object[] {180.0}, c.call("setFov", 400.0));
            assertArrayEquals(new Object[] {22.5}, c.call("getEffectiveFov"));
            // Back to the normal lens: the fov drops to its range, and zoom divides the half-angle's tangent.
            c.call("setLens", "normal");
            c.call("setZoom", 2.0);
            c.call("setFov", 90.0);
            // tan(90 / 2) = 1, divided by zoom 2 gives 0.5, and 2 × atan(0.5) ≈ 53.13 degrees, not
            // 90 / 2 = 45.
            assertEquals(2 * Math.toDegrees(Math.atan(0.5)), (double) c.call("getEffectiveFov")[0], 1e-4);
            assertThrows(LuaException.class, () -> c.call("setLens", "wide"));
            assertArrayEquals(new Object[] {"normal"}, c.call("getLens"));
            // No recorder has started this camera, so both the peripheral and the entity report
            // that it is not recording.
            assertArrayEquals(new Object[] {false}, c.call("isRecording"));
            assertFalse(cam.isRecording());
        }
    }
}
