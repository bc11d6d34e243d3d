// Stand-in for Minecraft's MinecraftServer: one overworld in a folder, ticked by hand, with commands and lifecycle events.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_5218;
import net.minecraft.class_5455;
import net.minecraft.class_7157;

public class MinecraftServer implements Executor {
    private final Path dir;
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final class_5455.class_6890 registries = new class_5455.class_6890();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private class_3218 overworld;
    /** The thread running the server (set by start and tick); null before start. */
    public volatile Thread thread;

    public MinecraftServer(Path worldDir) {
        dir = worldDir;
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157() {}, class_2170.class_5364.field_25419);
    }

    public void start() {
        thread = Thread.currentThread();
        // Only the overworld exists here; Minecraft also loads the Nether and the End.
        overworld = new class_3218(this, class_1937.field_25179);
        try {
            overworld.load();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // SERVER_STARTING never fires in this stub; Fabric on Minecraft fires it before the worlds
        // load, then SERVER_STARTED.
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** Runs the tasks queued so far, ticks the world (block entities, then time), fires END_SERVER_TICK. */
    public void tick() {
        thread = Thread.currentThread();
        for (int n = tasks.size(); n > 0; n--) tasks.poll().run();
        overworld.tick();
        // Only END_SERVER_TICK fires here; Fabric on Minecraft also fires START_SERVER_TICK before
        // the world ticks.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        try {
            overworld.save();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        overworld.unloadAll();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    @Override
    public void execute(Runnable task) { tasks.add(task); }

    /** Parses and runs a command line (a leading '/' is dropped); syntax errors go to the source. */
    public int runCommand(class_2168 source, String command) {
        try {
            return dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
            return 0;
        }
    }

    public class_3218 method_30002() { return overworld; }
    public Path method_27050(class_5218 path) { return dir.resolve(path.method_27423()).normalize(); }
    public class_5455.class_6890 method_30611() { return registries; }
}
