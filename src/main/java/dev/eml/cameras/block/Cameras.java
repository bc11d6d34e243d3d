/*
 * Keeps a static, concurrent map from camera id to the CameraBlockEntity holding it. Camera
 * entities add themselves on server load and remove themselves on unload or removal; lookups treat
 * removed entities as absent.
 */
package dev.eml.cameras.block;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;

/** Registry of loaded camera block entities, keyed by id. */
public final class Cameras {
    private static final Map<Integer, CameraBlockEntity> LOADED = new ConcurrentHashMap<>();

    private Cameras() {
    }

    public static CameraBlockEntity get(int id) {
        CameraBlockEntity be = LOADED.get(id);
        return be != null && !be.method_11015() ? be : null;
    }

    public static Collection<CameraBlockEntity> all() {
        return Collections.unmodifiableCollection(LOADED.values());
    }

    /** False when a different live block entity already owns this id. */
    static boolean add(CameraBlockEntity be) {
        CameraBlockEntity old = LOADED.get(be.cameraId());
        // A removed entity left under the id may be overwritten.
        if (old != null && old != be && !old.method_11015()) return false;
        LOADED.put(be.cameraId(), be);
        return true;
    }

    static void remove(CameraBlockEntity be) {
        // Removes only when this entity is still the mapped one, sparing a newer owner of the id.
        LOADED.remove(be.cameraId(), be);
    }

    public static void clear(MinecraftServer server) {
        LOADED.clear();
    }
}
