// Stand-in for Fabric API's FabricClientCommandSource: the client command source, recording the messages sent to the player.
package net.fabricmc.fabric.api.client.command.v2;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_2561;

public class FabricClientCommandSource {
    private final List<String> messages = new ArrayList<>();

    /**
     * Recorded as plain text, not shown in the player's chat.
     */
    public void sendFeedback(class_2561 message) { messages.add(message.getString()); }

    public void sendError(class_2561 message) { messages.add("ERROR: " + message.getString()); }

    /** Every feedback and error line, errors prefixed "ERROR: ". */
    public List<String> messages() { return messages; }
}
