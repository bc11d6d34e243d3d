// Stand-in for Minecraft's PersistentStateManager (intermediary class_26): saved data as data/<id>.dat (Java-serialised NBT).
package net.minecraft;

import java.io.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_26 {
    private final Path dir;
    private final class_7225.class_7874 registries;
    private final Map<String, class_18> loaded = new LinkedHashMap<>();

    public class_26(Path dir, class_7225.class_7874 registries) {
        this.dir = dir;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends class_18> T method_17924(class_18.class_8645 type, String id) {
        class_18 s = loaded.get(id);
        if (s == null) {
            Path f = dir.resolve(id + ".dat");
            if (Files.exists(f)) {
                try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(f))) {
                    s = type.load().apply((class_2487) in.readObject(), registries);
                } catch (IOException | ClassNotFoundException e) {
                    // A broken file fails here, while Minecraft logs the error and falls back to a
                    // new state.
                    throw new IllegalStateException("Cannot read saved data " + f, e);
                }
            } else s = type.create().get();
            loaded.put(id, s);
        }
        return (T) s;
    }

    /** Host: writes every dirty entry and clears its dirty flag. */
    public synchronized void save() throws IOException {
        for (Map.Entry<String, class_18> e : loaded.entrySet()) {
            if (!e.getValue().method_79()) continue;
            Path f = dir.resolve(e.getKey() + ".dat");
            Files.createDirectories(f.getParent());
            try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(f))) {
                // Writes the bare tag; Minecraft nests it under data beside a DataVersion.
                out.writeObject(e.getValue().method_75(new class_2487(), registries));
            }
            e.getValue().method_78(false);
        }
    }
}
