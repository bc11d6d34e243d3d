// Stand-in for Minecraft's ItemScatterer (intermediary class_1264): drops a container's contents into the world.
package net.minecraft;

public final class class_1264 {
    private class_1264() {}

    /**
     * This drops one centred entity per stack, whereas the game scatters random-sized parts.
     */
    public static void method_5451(class_1937 world, class_2338 pos, class_1263 inv) {
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 s = inv.method_5438(i);
            if (s.method_7960()) continue;
            // The slot's own stack is split out, so the container is never told of a change.
            world.method_8649(new class_1542(world, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, s.method_7971(s.method_7947())));
        }
    }
}
