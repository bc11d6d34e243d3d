/*
 * Exercises the mod's client side against the booted test game. client() starts the client after
 * TestGame.RUN exists, and each test then checks one client-facing piece: the renderer, the lamp,
 * the recorder screen, the status text and the bake command. draw() passes a camera block entity
 * through the registered renderer with a vertex sink that keeps nothing, so tests read back only
 * the model draws the block-model renderer recorded. Server-backed tests open a TestGame in
 * try-with-resources and copy server state into client-side copies through update tags. The bake
 * test restores the shared bake file and table in finally, because later tests in the same JVM
 * read them.
 */
package dev.eml.cameras.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan200.computercraft.api.StandInComputer;

import dev.eml.cameras.Registration;
import dev.eml.cameras.TestGame;
import dev.eml.cameras.block.CameraBlockEntity;
import dev.eml.cameras.block.VideoRecorderMenu;
import dev.eml.cameras.render.ViewSpec;
import dev.eml.cameras.render.bake.BakeData;
import dev.eml.cameras.render.bake.BakeTable;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.*;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class ClientTest {
    /**
     * One registry lookup used for every update-tag encode and decode, so the server copy and the
     * client copy always go through the same registries.
     */
    static final class_5455.class_6890 REGS = new class_5455.class_6890();

    /** The client side, started as ClientExample does, after TestGame booted the main side; once per JVM. */
    static synchronized class_310 client() {
        // Touching TestGame.RUN forces the main side to boot before the loader's client boot;
        // synchronized so concurrent test threads run this start sequence one at a time.
        assertNotNull(TestGame.RUN);
        FabricLoader.getInstance().boot(true);
        return class_310.start();
    }

    @Test
    void clientStartRegistersRendererLayerModelsAndScreen() {
        // Checks that starting the client registered the camera's renderer factory, its render
        // layer, the three extra models and the recorder's menu screen.
        class_310 mc = client();
        assertInstanceOf(CameraRenderer.class, class_5616.create(Registration.CAMERA_BE));
        // draw() asserts this same layer for every buffer the renderer requests, so the
        // registration and the renderer must agree on it.
        assertSame(class_1921.method_23581(), BlockRenderLayerMap.INSTANCE.layers.get(Registration.CAMERA));
        for (class_2960 id : List.of(CameraRenderer.HEAD, CameraRenderer.LIGHT_GREEN, CameraRenderer.LIGHT_RED))
            assertNotNull(mc.method_1554().getModel(id), id.toString());
        class_1661 inv = mc.field_1724.method_31548();
        assertInstanceOf(VideoRecorderScreen.class, class_3929.open(Registration.VIDEO_RECORDER_MENU,
                new VideoRecorderMenu(1, inv), inv, class_2561.method_43471("block.cccameras.video_recorder")));
    }

    /** Draws the camera with its renderer and returns what the model renderer drew; checks the layer asked for. */
    static List<class_778.Draw> draw(CameraBlockEntity cam, float partialTick) {
        class_778 br = client().method_1541().method_3350();
        // The model renderer is shared across calls, so its record is cleared first and the result
        // holds only this call's draws.
        br.drawn().clear();
        // Every vertex call returns the sink itself so chained calls keep working, but no geometry
        // is kept; assertions rely on the model renderer's record instead.
        class_4588 sink = new class_4588() {
            public class_4588 method_22912(float x, float y, float z) { return this; }
            public class_4588 method_1336(int r, int g, int b, int a) { return this; }
            public class_4588 method_22913(float u, float v) { return this; }
            public class_4588 method_60796(int u, int v) { return this; }
            public class_4588 method_22921(int u, int v) { return this; }
            public class_4588 method_22914(float x, float y, float z) { return this; }
        };
        // Any layer other than the registered one fails the test at the moment it is requested.
        class_4597 buffers = layer -> {
            assertSame(class_1921.method_23581(), layer);
            return sink;
        };
        // The packed light 0xA000A0 is passed in here, and the rotation test checks that it
        // reaches the head draw unchanged; a fresh matrix stack means poses are relative to the
        // block corner.
        class_5616.create(Registration.CAMERA_BE).method_3569(cam, partialTick, new class_4587(), buffers, 0xA000A0, class_4608.field_21444);
        // Copied because the next draw() call clears the live list.
        return List.copyOf(br.drawn());
    }

    @Test
    void rendererTurnsTheHeadAsTheServerCameraLooks() throws Exception {
        class_310 mc = client();
        class_2338 pos = new class_2338(0, 64, 0);
        try (TestGame g = TestGame.start()) {
            // A floor camera placed by a player facing yaw 90: base yaw 90.
            CameraBlockEntity server = g.place(new class_1799(Registration.CAMERA_ITEM), pos, class_2350.field_11036, 90, 0);
            StandInComputer c = g.computer(pos);

            // The client's copy, fed the server's update tags; its ticker runs on the client world.
            class_638 world = mc.field_1687;
            // The client world needs the camera's block state first, so that the cast below finds
            // a CameraBlockEntity at pos.
            world.method_8652(pos, server.method_11010(), 3);
            CameraBlockEntity cam = (CameraBlockEntity) world.method_8321(pos);
            // The first sync and tick settle the client copy before any rotation is set, so only
            // the second tick turns the head.
            cam.method_58690(server.method_16887(REGS), REGS);
            world.tickBlockEntities();
            c.call("setRotation", 30.0, 20.0);
            // The target angles reach the client only through this second update tag; without it
            // the client ticker has nothing to slew toward.
            cam.method_58690(server.method_16887(REGS), REGS);
            world.tickBlockEntities(); // slewed 6 degrees toward 30 / 20

            List<class_778.Draw> drawn = draw(cam, 0.5f);
            assertEquals(List.of("cccameras:block/camera_head"), drawn.stream().map(d -> d.model().toString()).toList());
            assertEquals(0xA000A0, drawn.get(0).light());
            Matrix4f m = drawn.get(0).pose();
            // The model's centre sits on the pivot (relative to the block corner) ...
            class_243 piv = CameraBlockEntity.pivot(pos, server.method_11010()).method_1020(class_243.method_24954(pos));
            assertVec(new Vector3f((float) piv.field_1352, (float) piv.field_1351, (float) piv.field_1350),
                    m.transformPosition(0.5f, 0.5f, 0.5f, new Vector3f()));
            // ... and its lens (north, -z) looks along yaw 90 + 3, pitch 3, halfway through the tick.
            class_243 f = new ViewSpec(null, null, 93, 3, 70, null).forward();
            assertVec(new Vector3f((float) f.field_1352, (float) f.field_1351, (float) f.field_1350),
                    m.transformDirection(0, 0, -1, new Vector3f()));
        }
    }

    static void assertVec(Vector3f expected, Vector3f actual) {
        // The 1e-4 tolerance absorbs float rounding in the matrix products.
        assertTrue(expected.distance(actual) < 1e-4, "expected " + expected + " got " + actual);
    }

    @Test
    void lampFollowsTheStatusFromTheUpdateTag() {
        client();
        // Each status gets a fresh block entity that has decoded only a Status tag and was never
        // ticked, so nothing but the status can change the lamp.
        Function<Integer, List<class_778.Draw>> draw = status -> {
            CameraBlockEntity cam = new CameraBlockEntity(new class_2338(0, 64, 0), Registration.CAMERA.method_9564());
            class_2487 tag = new class_2487();
            tag.method_10569("Status", status);
            cam.method_58690(tag, REGS);
            return draw(cam, 0f);
        };
        for (int status : new int[] {CameraBlockEntity.VIEWED, CameraBlockEntity.RECORDING}) {
            List<class_778.Draw> drawn = draw.apply(status);
            // VIEWED must add the green lamp as the second draw, and RECORDING must add the red
            // one.
            assertEquals(List.of("cccameras:block/camera_head", status == CameraBlockEntity.VIEWED
                    ? "cccameras:block/camera_light_green" : "cccameras:block/camera_light_red"),
                    drawn.stream().map(d -> d.model().toString()).toList());
            // Full brightness, turned with the head.
            assertEquals(15728880, drawn.get(1).light());
            // Equal poses show that the lamp is drawn in the head's frame.
            assertEquals(drawn.get(0).pose(), drawn.get(1).pose());
        }
    }

    @Test
    void recorderScreenShowsTheSyncedStatusOfTheOpenedRecorder() throws Exception {
        class_310 mc = client();
        class_2338 rec = new class_2338(0, 64, 0), camPos = new class_2338(3, 64, 0);
        try (TestGame g = TestGame.start()) {
            g.place(Registration.VIDEO_RECORDER_ITEM, rec);
            g.place(Registration.CAMERA_ITEM, camPos);
            class_1657 player = new class_1657(g.world, "tester");
            // Using the recorder block as a server-side player opens the server menu that the
            // client screen mirrors.
            g.world.method_8320(rec).method_55781(g.world, player, new class_3965(null, class_2350.field_11036, rec, false));
            VideoRecorderMenu opened = assertInstanceOf(VideoRecorderMenu.class, player.field_7512);

            class_1661 inv = mc.field_1724.method_31548();
            // A separate client-side menu with container id 1; it receives the server menu's
            // values only through the data slots set in the render function.
            VideoRecorderMenu menu = new VideoRecorderMenu(1, inv);
            class_437 screen = class_3929.open(Registration.VIDEO_RECORDER_MENU, menu, inv, class_2561.method_43471("block.cccameras.video_recorder"));
            // Centring the 176x166 texture on a 320x240 screen gives (320 - 176) / 2 = 72 and (240
            // - 166) / 2 = 37, the position checked below.
            screen.method_25423(mc, 320, 240);
            Function<VideoRecorderMenu, List<String>> render = m -> {
                int[] synced = {m.state(), m.frames(), m.capacity(), m.fps(), m.camera()};
                // The five values go into data slots 0 to 4 in this order, which must match the
                // order the screen reads them in.
                for (int i = 0; i < synced.length; i++) menu.method_7606(i, synced[i]);
                // This graphics object records each draw call as a string, which is what the
                // assertions match against.
                class_332 graphics = new class_332();
                screen.method_25394(graphics, 0, 0, 0f);
                return graphics.calls();
            };

            List<String> calls = render.apply(opened);
            assertTrue(calls.contains("texture cccameras:textures/gui/video_recorder.png at 72,37 uv 0,0 size 176x166"), calls.toString());
            assertTrue(mc.method_1478().method_14486(class_2960.method_60655("cccameras", "textures/gui/video_recorder.png")).isPresent());
            assertTrue(calls.contains("text \"No disc\" at 134,61 color #FF7CFF7C"), calls.toString());

            // Putting a disc into slot 0 of the server menu moves the status from "No disc" to
            // idle, with the disc's 10:00 capacity.
            opened.field_7761.get(0).method_53512(new class_1799(Registration.VIDEO_DISC));
            assertTrue(render.apply(opened).contains("text \"Idle 0:00 / 10:00\" at 134,61 color #FF7CFF7C"));

            // The camera's id comes from its computer and is passed back as a double, the number
            // type the computer calls take.
            int id = ((Number) g.computer(camPos).call("getId")[0]).intValue();
            g.computer(rec).call("record", (double) id);
            calls = render.apply(opened);
            assertTrue(calls.contains("text \"Recording camera " + id + " 0:00 / 10:00\" at 134,61 color #FFFF5050"), calls.toString());
        }
    }

    @Test
    void statusLineTexts() {
        client();
        assertEquals("Paused camera 7 2:05 / 10:00", VideoRecorderScreen.status(3, 250, 1200, 2, 7).getString());
        // A disc with no frame rate yet shows zero lengths instead of dividing by zero.
        assertEquals("Idle 0:00 / 0:00", VideoRecorderScreen.status(1, 5, 10, 0, 0).getString());
    }

    /** A frame at noon (the light follows the time of day, which runs on while the server ticks). */
    static byte[] frame(TestGame g, class_2338 camera) throws Exception {
        // The time is set before every capture, so two frames differ only in what the textures
        // change.
        g.world.method_29959(6000);
        return TestGame.bytes(g.computer(camera).call("getFrame", 32.0, 24.0)[0]);
    }

    @Test
    void bakeCommandWritesTheBakeThatServerFramesThenUse() throws Exception {
        class_310 mc = client();
        // The path the command writes to, the one its success message must name, and the one the
        // server reads from.
        Path bake = FabricLoader.getInstance().getConfigDir().resolve("cccameras").resolve("bake.bin");
        class_2338 pos = new class_2338(0, 64, 0);
        try (TestGame g = TestGame.start()) {
            g.place(Registration.CAMERA_ITEM, pos);
            g.computer(pos).call("setRotation", 0.0, -60.0); // down at the stone floor
            // Captured before any bake exists, so it shows the flat colours that later frames are
            // compared against.
            byte[] flat = frame(g, pos);

            assertEquals(1, mc.runCommand("/cccameras_bake"));
            List<String> messages = mc.commandSource().messages();
            // Checks the message's shape without fixing counts that depend on the game's content,
            // except the two entity models, which match the entity set checked below.
            assertTrue(Pattern.matches("Baked \\d+ block states \\(\\d+ models\\), 2 entity models \\(0 skipped\\), \\d+ items, \\d+ textures -> "
                    + Pattern.quote(bake.toString()) + " \\(\\d+ KB\\)\\. Copy it to the server's config/cccameras/bake\\.bin and run /cccameras reloadtextures\\.",
                    messages.get(messages.size() - 1)), messages.toString());

            BakeData d;
            try (InputStream in = Files.newInputStream(bake)) {
                d = BakeData.read(in);
            }
            assertEquals("client bake: vanilla, fabric", d.source);
            // Stone's down face: shaded and culled, its atlas UVs turned back into texels of the 4x4 texture.
            BakeData.Quad down = d.models.get(d.states.get("minecraft:stone").model()).get(0);
            // Normal 2 is the down face under the axis * 2 + positive numbering tested in
            // BakeRulesTest: y is axis 1, and the negative side adds 0.
            assertEquals(2, down.normal());
            assertEquals(6, down.flags());
            // UV origin 0,0 with the two edge vectors each 4 texels long, so the face spans the
            // whole 4x4 texture.
            assertArrayEquals(new float[] {0, 0}, down.uv0(), 1e-3f);
            assertArrayEquals(new float[] {0, 4}, down.duv1(), 1e-3f);
            assertArrayEquals(new float[] {4, 0}, down.duv2(), 1e-3f);
            assertEquals(0xFFB4A08C, d.textures.get(down.texture()).argb()[0]);
            assertEquals(BakeData.TINT_GRASS, d.states.get("minecraft:grass_block").tintKind());
            assertEquals(BakeData.TINT_FOLIAGE, d.states.get("minecraft:oak_leaves").tintKind());
            assertEquals(Set.of("minecraft:zombie", "minecraft:player"), d.entities.keySet());
            assertTrue(d.waterTexture >= 0);
            try (InputStream in = ClientTest.class.getResourceAsStream("/assets/minecraft/textures/colormap/grass.png")) {
                // The map stores RGB without alpha, hence the mask on the image pixel; the cell is
                // row 170, column 51 of the 256-wide map.
                assertEquals(ImageIO.read(in).getRGB(3, 10) & 0xFFFFFF, d.grassMap[170 * 256 + 51]);
            }

            String loaded = g.command("/cccameras reloadtextures", 2).get(0);
            assertTrue(loaded.startsWith("Camera textures: client bake: vanilla, fabric ("), loaded);
            // Once the server reloads the bake, the stone in view is textured, so the frame must
            // differ from the flat one.
            assertFalse(Arrays.equals(flat, frame(g, pos)));

            // The server loads the bake again when it starts: without the file, flat colours.
            Files.delete(bake);
            // The server reads the bake file when it starts, and the file is gone, so the
            // restarted server must produce the flat frame byte for byte.
            g.restart();
            assertArrayEquals(flat, frame(g, pos));
        } finally {
            // Removes the file and reloads the table even on failure, so later tests see no bake.
            Files.deleteIfExists(bake);
            BakeTable.load();
        }
    }
}
