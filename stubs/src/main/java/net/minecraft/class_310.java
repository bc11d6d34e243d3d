// Stand-in for Minecraft's MinecraftClient (intermediary class_310): the client singleton with its world, player, resources and renderers.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import java.util.List;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;

public class class_310 {
    private static class_310 instance;

    public class_638 field_1687;
    public class_746 field_1724;
    private final class_3300 resources = new class_3300();
    /**
     * Enabled pack ids are fixed to these two and never change with options.
     */
    private final class_3283 packs = new class_3283(List.of("vanilla", "fabric"));
    private final class_324 colors = new class_324();
    private final class_918 items = new class_918(resources);
    private final class_776 blocks = new class_776(new class_773(resources));
    private final class_898 entities = new class_898();
    private final class_1092 models;
    private final CommandDispatcher<FabricClientCommandSource> commands = new CommandDispatcher<>();
    private final FabricClientCommandSource source = new FabricClientCommandSource();

    private class_310() {
        field_1687 = new class_638();
        field_1724 = new class_746(field_1687, "Player");
        models = new class_1092(resources, blocks.method_3351());
        ClientCommandRegistrationCallback.EVENT.invoker().register(commands, new class_7157() {});
    }

    /**
     * Host launcher: creates the client once (after the loader ran the client entrypoints): a client world with a
     * player, the baked models (plugin models included) and the client command dispatcher.
     */
    public static synchronized class_310 start() {
        if (instance == null) instance = new class_310();
        return instance;
    }

    public static class_310 method_1551() { return instance; }

    /** Host: runs a client command line; a parse error goes to the source as an error. */
    public int runCommand(String line) {
        try {
            return commands.execute(line, source);
        } catch (Exception e) {
            source.sendError(class_2561.method_43470(e.getMessage()));
            return 0;
        }
    }

    public FabricClientCommandSource commandSource() { return source; }

    public class_3300 method_1478() { return resources; }
    public class_918 method_1480() { return items; }
    public class_324 method_1505() { return colors; }
    public class_3283 method_1520() { return packs; }
    public class_776 method_1541() { return blocks; }
    public class_1092 method_1554() { return models; }
    public class_898 method_1561() { return entities; }
}
