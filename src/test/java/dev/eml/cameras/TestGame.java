/*
 * Shared harness for the tests: a static initializer makes one temporary run directory, points
 * fabric.runDir at it and boots the loader once per JVM, and each instance runs a MinecraftServer
 * on its own world folder inside that directory. start lays a 32 by 32 floor so that blocks can be
 * placed, and place drives an item's placement as a player would, returning the block entity left
 * at that spot. computer attaches a StandInComputer to whatever peripheral the lookup finds, and
 * command runs a command line and collects the replies. restart reassigns server and world, so
 * callers must fetch block entities and peripherals again afterwards.
 */
package dev.eml.cameras;

import dan200.computercraft.api.StandInComputer;
import dan200.computercraft.api.peripheral.PeripheralLookup;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2586;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

/** Boots the mod once per JVM through the stand-in loader, as the examples do, and runs servers on temporary worlds. */
public final class TestGame implements AutoCloseable {
    /**
     * Every world folder is created beneath this directory.
     */
    public static final Path RUN;

    static {
        try {
            RUN = Files.createTempDirectory("cccameras-test");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Set before boot is called, so the property is already in place when the loader starts.
        System.setProperty("fabric.runDir", RUN.toString());
        FabricLoader.getInstance().boot(false);
    }

    public final Path worldDir;
    public MinecraftServer server;
    public class_3218 world;

    /**
     * The server starts at once; world is its method_30002 level, the one every helper places
     * blocks in and queries.
     */
    private TestGame(Path worldDir) {
        this.worldDir = worldDir;
        server = new MinecraftServer(worldDir);
        server.start();
        world = server.method_30002();
    }

    /** A new server on a fresh world with a stone floor at y 63 from -16 to 15. */
    public static TestGame start() throws IOException {
        TestGame g = new TestGame(Files.createTempDirectory(RUN, "world"));
        // x and z each run from -16 to 15, which is 32 columns by 32 rows, or 1024 floor blocks at
        // y 63; blocks placed at y 64 stand on them.
        for (int x = -16; x < 16; x++)
            for (int z = -16; z < 16; z++) g.world.method_8652(new class_2338(x, 63, z), class_2246.field_10340.method_9564(), 3);
        return g;
    }

    /** Stops the server and starts a new one on the same world folder. */
    public void restart() {
        // The old server is stopped first, so the new one opens the same folder only after the old
        // one has finished with it.
        server.stop();
        server = new MinecraftServer(worldDir);
        server.start();
        world = server.method_30002();
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) server.tick();
    }

    /** Places an item's block as a player with this yaw and pitch would, clicking the given face of the support. */
    @SuppressWarnings("unchecked")
    public <T extends class_2586> T place(class_1799 stack, class_2338 pos, class_2350 side, float yaw, float pitch) {
        class_1657 player = new class_1657(world, "tester");
        player.method_36456(yaw);
        player.method_36457(pitch);
        ((class_1747) stack.method_7909()).method_7712(new class_1750(world, player, stack, pos, side));
        // The cast is unchecked: if the caller's T does not match the block entity at pos, the
        // ClassCastException surfaces where the result is used, not here.
        return (T) world.method_8321(pos);
    }

    public <T extends class_2586> T place(class_1747 item, class_2338 pos) {
        // Clicks the field_11036 face of pos with yaw 0 and pitch 0.
        return place(new class_1799(item), pos, class_2350.field_11036, 0, 0);
    }

    public StandInComputer computer(class_2338 pos) {
        StandInComputer c = new StandInComputer("test", server);
        // The lookup is made only from field_11036.
        c.attach(PeripheralLookup.get().find(world, pos, class_2350.field_11036));
        return c;
    }

    /** The bytes of a binary string a peripheral returned (a ByteBuffer), leaving the buffer as it was. */
    public static byte[] bytes(Object buffer) {
        // duplicate shares the bytes but has its own position, so reading it leaves the caller's
        // buffer unchanged and the same value can be read again.
        ByteBuffer b = ((ByteBuffer) buffer).duplicate();
        byte[] data = new byte[b.remaining()];
        b.get(data);
        return data;
    }

    /** Runs a command as a source of this permission level and returns what it said. */
    public List<String> command(String line, int level) {
        // A fresh source is made for every call, so messages holds only this command's output.
        class_2168 source = new class_2168(server, level);
        server.runCommand(source, line);
        return source.messages();
    }

    @Override
    public void close() {
        server.stop();
    }
}
