// Stand-in for Minecraft's ServerCommandSource (intermediary class_2168): permission level plus a log of feedback and errors.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final int permissionLevel;
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    public class_2168(MinecraftServer server, int permissionLevel) {
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer method_9211() { return server; }
    public boolean method_9259(int level) { return permissionLevel >= level; }
    /**
     * broadcastToOps is ignored; the game also relays such feedback to operators.
     */
    public void method_9226(Supplier<class_2561> text, boolean broadcastToOps) { messages.add(text.get().getString()); }
    public void method_9213(class_2561 text) { messages.add("ERROR: " + text.getString()); }

    /** Host: every feedback and error line, errors prefixed "ERROR: ". */
    public List<String> messages() { return messages; }
}
