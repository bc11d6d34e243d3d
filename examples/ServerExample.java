// Example: boots the mod on the stand-in server, builds a small scene, places a camera and a video recorder, talks to them as a computer would.
import dan200.computercraft.api.StandInComputer;
import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.api.peripheral.PeripheralLookup;
import dev.eml.cameras.Registration;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.*;
import net.minecraft.server.MinecraftServer;

public class ServerExample {
    public static void main(String[] args) throws Exception {
        Path tmp = Files.createTempDirectory("server-example");
        System.setProperty("fabric.runDir", tmp.resolve("run").toString());
        FabricLoader.getInstance().boot(false);
        MinecraftServer server = new MinecraftServer(tmp.resolve("world"));
        server.start();
        class_3218 world = server.method_30002();

        // Scene: a stone floor at y=63, a red wool wall to the north, a pool of water, a glass block and a zombie.
        for (int x = -8; x < 8; x++)
            for (int z = -12; z < 4; z++) world.method_8652(new class_2338(x, 63, z), class_2246.field_10340.method_9564(), 3);
        for (int x = -5; x <= 5; x++)
            for (int y = 64; y < 68; y++) world.method_8652(new class_2338(x, y, -10), class_2246.field_10314.method_9564(), 3);
        for (int x = 2; x <= 4; x++)
            for (int z = -5; z <= -3; z++) world.method_8652(new class_2338(x, 63, z), class_2246.field_10382.method_9564(), 3);
        world.method_8652(new class_2338(-2, 64, -4), class_2246.field_10033.method_9564(), 3);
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
        IPeripheral camera = PeripheralLookup.get().find(world, cameraPos, class_2350.field_11036);
        IPeripheral recorder = PeripheralLookup.get().find(world, recorderPos, class_2350.field_11036);
        cameraComputer.attach(camera);
        recorderComputer.attach(recorder);
        System.out.println("Peripherals: " + camera.getType() + ", " + recorder.getType());
        System.out.println("Camera getId: " + Arrays.toString(cameraComputer.call("getId")));
        System.out.println("Camera getName: " + Arrays.toString(cameraComputer.call("getName")));

        // >>> LEAD: frames and recording go here (cameraComputer / recorderComputer) <<<

        class_2168 source = new class_2168(server, 2);
        server.runCommand(source, "/cccameras storage");
        source.messages().forEach(m -> System.out.println("/cccameras storage: " + m));

        server.stop();
    }

    private static void place(class_3218 world, class_1657 player, class_1747 item, class_2338 pos) {
        class_1799 stack = new class_1799(item);
        class_1269 result = item.method_7712(new class_1750(world, player, stack, pos, class_2350.field_11036));
        System.out.println("Placed " + class_7923.field_41178.method_10221(item) + " at " + pos + ": " + result + " -> " + world.method_8320(pos));
    }
}
