// Example: boots the mod on the stand-in server, builds a small scene, places a camera and a video recorder, talks to them as a computer would.
import dan200.computercraft.api.StandInComputer;
import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.api.peripheral.PeripheralLookup;
import dev.eml.cameras.Registration;
import dev.eml.cameras.block.VideoRecorderBlockEntity;
import dev.eml.cameras.frame.FrameCodec;
import dev.eml.cameras.render.Frame;
import dev.eml.cameras.render.Palette;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.*;
import net.minecraft.server.MinecraftServer;

public class ServerExample {
    public static void main(String[] args) throws Exception {
        // One fresh temporary directory holds both the run directory and the world, so no files
        // from an earlier run are picked up; the property is set before the loader boots.
        Path tmp = Files.createTempDirectory("server-example");
        System.setProperty("fabric.runDir", tmp.resolve("run").toString());
        FabricLoader.getInstance().boot(false);
        MinecraftServer server = new MinecraftServer(tmp.resolve("world"));
        server.start();
        class_3218 world = server.method_30002();

        // Scene: a stone floor at y=63, a red wool wall to the north, a pool of water, a glass block and a zombie.
        for (int x = -8; x < 8; x++)
            for (int z = -12; z < 4; z++) world.method_8652(new class_2338(x, 63, z), class_2246.field_10340.method_9564(), 3);
        // The wall is 11 blocks wide and 4 high at z -10. The water loop after it overwrites a 3
        // by 3 patch of floor at y 63, so the pool sits level with the stone.
        for (int x = -5; x <= 5; x++)
            for (int y = 64; y < 68; y++) world.method_8652(new class_2338(x, y, -10), class_2246.field_10314.method_9564(), 3);
        for (int x = 2; x <= 4; x++)
            for (int z = -5; z <= -3; z++) world.method_8652(new class_2338(x, 63, z), class_2246.field_10382.method_9564(), 3);
        world.method_8652(new class_2338(-2, 64, -4), class_2246.field_10033.method_9564(), 3);
        // The zombie stands at the centre of block (0, -8), between the camera and the wall. Both
        // method_36456 and field_6283 are set to 0, half a turn from the player's yaw of 180.
        class_1642 zombie = class_1299.field_6051.method_5883(world);
        zombie.method_5814(0.5, 64, -7.5);
        zombie.method_36456(0);
        zombie.field_6283 = 0;
        world.method_8649(zombie);

        // A player facing north (yaw 180) and looking down places the camera on the floor, then the recorder beside it.
        class_1657 player = new class_1657(world, "Builder");
        player.method_36456(180);
        player.method_36457(60);
        class_2338 cameraPos = new class_2338(0, 64, 0), recorderPos = new class_2338(3, 64, 1);
        place(world, player, Registration.CAMERA_ITEM, cameraPos);
        place(world, player, Registration.VIDEO_RECORDER_ITEM, recorderPos);
        server.tick();

        StandInComputer cameraComputer = new StandInComputer("camera computer", server);
        StandInComputer recorderComputer = new StandInComputer("recorder computer", server);
        // Both peripherals are found through face field_11036, the same face the place helper
        // passes as the clicked one.
        IPeripheral camera = PeripheralLookup.get().find(world, cameraPos, class_2350.field_11036);
        IPeripheral recorder = PeripheralLookup.get().find(world, recorderPos, class_2350.field_11036);
        cameraComputer.attach(camera);
        recorderComputer.attach(recorder);
        System.out.println("Peripherals: " + camera.getType() + ", " + recorder.getType());
        System.out.println("Camera getId: " + Arrays.toString(cameraComputer.call("getId")));
        System.out.println("Camera getName: " + Arrays.toString(cameraComputer.call("getName")));

        // A live frame: turn the camera a little, widen it, and save what it sees as a PNG.
        System.out.println("setRotation: " + Arrays.toString(cameraComputer.call("setRotation", 10.0, -5.0)));
        System.out.println("setFov: " + Arrays.toString(cameraComputer.call("setFov", 80.0)));
        // Width and height go in as doubles, the way Lua numbers reach a peripheral. The first
        // result is a ByteBuffer, which bytes copies out before FrameCodec.decode rebuilds the
        // frame.
        Frame frame = FrameCodec.decode(bytes(cameraComputer.call("getFrame", 128.0, 72.0)[0]), null);
        BufferedImage image = new BufferedImage(frame.width(), frame.height(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < frame.height(); y++)
            for (int x = 0; x < frame.width(); x++) image.setRGB(x, y, Palette.rgb(frame.get(x, y)));
        Path png = tmp.resolve("frame.png");
        ImageIO.write(image, "png", png.toFile());
        System.out.println("Frame " + frame.width() + "x" + frame.height() + " written to " + png);

        // Record a few seconds onto a disc, then read the footage back.
        VideoRecorderBlockEntity recorderBe = (VideoRecorderBlockEntity) world.method_8321(recorderPos);
        // The disc is put straight into DISC_SLOT on the block entity, not through a menu, before
        // record is called.
        recorderBe.method_5447(VideoRecorderBlockEntity.DISC_SLOT, new class_1799(Registration.VIDEO_DISC));
        // getId's first result is an Integer, while record receives the id as a double, as a Lua
        // number would arrive.
        int cameraId = (Integer) cameraComputer.call("getId")[0];
        System.out.println("record: " + Arrays.toString(recorderComputer.call("record", (double) cameraId)));
        // 60 ticks are three game seconds at 20 ticks per second; the sleeps only space the ticks
        // out in real time.
        for (int i = 0; i < 60; i++) {
            server.tick();
            Thread.sleep(5);
        }
        System.out.println("stop: " + Arrays.toString(recorderComputer.call("stop")));
        server.tick();
        System.out.println("getDisc: " + Arrays.toString(recorderComputer.call("getDisc")));
        // getFrames returns its frames as a List in its first result; only the list's size is
        // printed.
        System.out.println("getFrames(1, 3): " + ((List<?>) recorderComputer.call("getFrames", 1.0, 3.0)[0]).size() + " frames");
        // events lists what was queued on the recorder computer while the example ran, each event
        // as an Object array.
        recorderComputer.events().forEach(e -> System.out.println("event: " + Arrays.toString(e)));

        // Print the live view onto two maps.
        recorderBe.method_5447(VideoRecorderBlockEntity.MAP_SLOT, new class_1799(class_1802.field_8895, 2));
        System.out.println("printLive: " + Arrays.toString(recorderComputer.call("printLive", (double) cameraId, 2.0, 1.0)));
        for (int i = VideoRecorderBlockEntity.OUTPUT_START; i < VideoRecorderBlockEntity.SIZE; i++) {
            class_1799 out = recorderBe.method_5438(i);
            if (!out.method_7960()) System.out.println("output slot " + i + ": " + out.method_57824(class_9334.field_49631).getString());
        }

        class_2168 source = new class_2168(server, 2);
        server.runCommand(source, "/cccameras storage");
        source.messages().forEach(m -> System.out.println("/cccameras storage: " + m));

        server.stop();
    }

    /**
     * Copies everything between the buffer's position and its limit. Because get advances the
     * position, a second call on the same buffer returns an empty array.
     */
    private static byte[] bytes(Object value) {
        ByteBuffer b = (ByteBuffer) value;
        byte[] data = new byte[b.remaining()];
        b.get(data);
        return data;
    }

    /**
     * Builds a placement context from the player, a fresh one-item stack, pos and the clicked face
     * field_11036, then passes it to the item. The result is printed beside the block state now at
     * pos, so a refused placement shows up in the output.
     */
    private static void place(class_3218 world, class_1657 player, class_1747 item, class_2338 pos) {
        class_1799 stack = new class_1799(item);
        class_1269 result = item.method_7712(new class_1750(world, player, stack, pos, class_2350.field_11036));
        System.out.println("Placed " + class_7923.field_41178.method_10221(item) + " at " + pos + ": " + result + " -> " + world.method_8320(pos));
    }
}
