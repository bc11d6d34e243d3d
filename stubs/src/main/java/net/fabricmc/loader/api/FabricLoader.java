// Stand-in for Fabric Loader: reads every fabric.mod.json on the classpath, serves entrypoints and mod ids.
package net.fabricmc.loader.api;

import blue.endless.jankson.Jankson;
import blue.endless.jankson.JsonArray;
import blue.endless.jankson.JsonElement;
import blue.endless.jankson.JsonObject;
import blue.endless.jankson.JsonPrimitive;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.class_2966;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final Set<String> mods = new LinkedHashSet<>();
    private final Map<String, List<String>> entrypoints = new HashMap<>();
    private final Map<String, Object> instances = new HashMap<>();
    private boolean scanned, mainDone, clientDone;

    public static FabricLoader getInstance() { return INSTANCE; }

    public Path getConfigDir() {
        Path p = Path.of(System.getProperty("fabric.runDir", "run")).resolve("config");
        try {
            return Files.createDirectories(p);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Only ids read from fabric.mod.json files count, so built-in ids such as minecraft or java,
     * which Fabric reports as loaded, give false unless such a file declares them.
     */
    public boolean isModLoaded(String id) { return scan().mods.contains(id); }

    public synchronized <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (String cls : scan().entrypoints.getOrDefault(key, List.of())) {
            Object o = instances.computeIfAbsent(cls, c -> {
                try {
                    // Only a plain class name with an accessible no-argument constructor works;
                    // Fabric's default adapter also accepts Class::field and Class::method
                    // references, which fail here with IllegalStateException.
                    return Class.forName(c).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create entrypoint " + c, e);
                }
            });
            out.add(type.cast(o));
        }
        return out;
    }

    /** Host launcher: once per JVM per side, bootstrap the game, then run the main (and client) entrypoints. */
    public synchronized void boot(boolean client) {
        if (!mainDone) {
            mainDone = true;
            class_2966.method_12851();
            for (ModInitializer m : getEntrypoints("main", ModInitializer.class)) m.onInitialize();
        }
        if (client && !clientDone) {
            clientDone = true;
            for (ClientModInitializer m : getEntrypoints("client", ClientModInitializer.class)) m.onInitializeClient();
        }
    }

    private synchronized FabricLoader scan() {
        if (scanned) return this;
        scanned = true;
        Jankson jankson = Jankson.builder().build();
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                JsonObject mod;
                try (InputStream in = url.openStream()) {
                    mod = jankson.load(in);
                }
                mods.add(mod.get(String.class, "id"));
                JsonObject eps = mod.getObject("entrypoints");
                if (eps == null) continue;
                for (String key : eps.keySet()) {
                    for (JsonElement e : eps.get(JsonArray.class, key)) {
                        entrypoints.computeIfAbsent(key, k -> new ArrayList<>()).add(e instanceof JsonPrimitive p
                                ? p.asString() : ((JsonObject) e).get(String.class, "value"));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read fabric.mod.json files", e);
        }
        return this;
    }
}
