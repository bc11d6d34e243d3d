// Example: the mod's client side without the game - bake, draw a recording camera, draw the recorder screen, open the config screen.
import com.terraformersmc.modmenu.api.ModMenuApi;
import dev.eml.cameras.Registration;
import dev.eml.cameras.block.CameraBlockEntity;
import dev.eml.cameras.block.VideoRecorderMenu;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.*;

public class ClientExample {
    public static void main(String[] args) {
        // The loader runs the main and client entrypoints, then the client starts: world, player, models, commands.
        FabricLoader.getInstance().boot(true);
        class_310 mc = class_310.start();

        // The bake command runs before anything is drawn; its replies are collected by the
        // client's command source and printed as chat lines.
        mc.runCommand("/cccameras_bake");
        mc.commandSource().messages().forEach(m -> System.out.println("chat: " + m));

        // A camera as the client receives it: status 2 (recording) arrives in the block entity's update tag.
        CameraBlockEntity cam = new CameraBlockEntity(new class_2338(0, 64, 0), Registration.CAMERA.method_9564());
        class_2487 tag = new class_2487();
        tag.method_10569("Status", 2);
        cam.method_58690(tag, new class_5455.class_6890());
        // A one-element array lets the anonymous consumer below bump a count that main reads
        // afterwards. Only the three-float method_22912 increments it, and every other call just
        // returns the consumer, so the printed total is how often the renderer called that method.
        int[] vertices = {0};
        class_4588 counter = new class_4588() {
            public class_4588 method_22912(float x, float y, float z) { vertices[0]++; return this; }
            public class_4588 method_1336(int r, int g, int b, int a) { return this; }
            public class_4588 method_22913(float u, float v) { return this; }
            public class_4588 method_60796(int u, int v) { return this; }
            public class_4588 method_22921(int u, int v) { return this; }
            public class_4588 method_22914(float x, float y, float z) { return this; }
        };
        // The layer lambda ignores which layer is asked for and always hands back the same
        // counter, so calls for every layer add into one total.
        class_5616.create(Registration.CAMERA_BE).method_3569(cam, 0f, new class_4587(), layer -> counter, 0xA000A0, class_4608.field_21444);
        mc.method_1541().method_3350().drawn().forEach(d -> System.out.println("camera drew " + d));
        System.out.println("camera vertices: " + vertices[0]);

        // The recorder's screen for a client-side menu, with the synced values: recording camera 7, 200 of 2400 frames at 20 fps.
        class_1661 inv = mc.field_1724.method_31548();
        VideoRecorderMenu menu = new VideoRecorderMenu(1, inv);
        int[] synced = {2, 200, 2400, 20, 7};
        // Values go into the menu's data slots by index in array order: slot 0 gets status 2,
        // slots 1 and 2 the 200 and 2400 frames, slot 3 the 20 fps and slot 4 camera 7.
        for (int i = 0; i < synced.length; i++) menu.method_7606(i, synced[i]);
        // The disc goes into the menu's first slot before the screen opens, so it is already
        // present on the first draw.
        menu.field_7761.get(0).method_53512(new class_1799(Registration.VIDEO_DISC));
        class_437 screen = class_3929.open(Registration.VIDEO_RECORDER_MENU, menu, inv, class_2561.method_43471("block.cccameras.video_recorder"));
        screen.method_25423(mc, 320, 240);
        class_332 graphics = new class_332();
        screen.method_25394(graphics, 72 + 30, 37 + 24, 0f); // the mouse over the disc slot (26, 20) of the centred screen
        graphics.calls().forEach(c -> System.out.println("screen: " + c));

        // The config screen, reached the way Mod Menu does.
        for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class))
            System.out.println("config screen: " + api.getModConfigScreenFactory().create(screen).method_25440().getString());
    }
}
