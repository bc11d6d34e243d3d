// Stand-in for Minecraft's ServerChunkManager (intermediary class_3215): loaded-chunk access for a server world.
package net.minecraft;

public class class_3215 {
    private final class_3218 world;

    class_3215(class_3218 world) { this.world = world; }

    /** The chunk if loaded; null when unloaded or when called off the server thread. */
    public class_2818 method_21730(int cx, int cz) {
        if (!world.onServerThread()) return null;
        class_2818 c = world.chunk(cx, cz);
        return c.loaded ? c : null;
    }

    /** Host: unloads a chunk (BLOCK_ENTITY_UNLOAD for its block entities). */
    public void unloadChunk(int cx, int cz) { world.chunk(cx, cz).unload(world.method_8503().method_30611()); }

    /** Host: loads it back (block entities recreated from NBT, BLOCK_ENTITY_LOAD). */
    public void loadChunk(int cx, int cz) {
        class_2818 c = world.chunk(cx, cz);
        if (!c.loaded) c.load(world.method_8503().method_30611());
    }
}
