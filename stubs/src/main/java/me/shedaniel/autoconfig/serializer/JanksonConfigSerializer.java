// Stand-in for AutoConfig's JanksonConfigSerializer: config/<name>.json5 through Jankson, with field comments.
package me.shedaniel.autoconfig.serializer;

import blue.endless.jankson.Jankson;
import blue.endless.jankson.JsonObject;
import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.annotation.Config;
import me.shedaniel.cloth.clothconfig.shadowed.blue.endless.jankson.Comment;
import net.fabricmc.loader.api.FabricLoader;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;

public class JanksonConfigSerializer<T extends ConfigData> implements ConfigSerializer<T> {
    private final Config definition;
    private final Class<T> configClass;
    private final Jankson jankson = Jankson.builder().build();

    public JanksonConfigSerializer(Config definition, Class<T> configClass) {
        this.definition = definition;
        this.configClass = configClass;
    }

    private Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve(definition.name() + ".json5");
    }

    @Override
    public void serialize(T config) throws SerializationException {
        try {
            JsonObject obj = new JsonObject();
            for (Field f : configClass.getFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                Comment c = f.getAnnotation(Comment.class);
                obj.put(f.getName(), jankson.toJson(f.get(config)), c == null ? null : c.value());
            }
            Files.createDirectories(file().getParent());
            Files.writeString(file(), obj.toJson(true, true));
        } catch (Exception e) {
            throw new SerializationException(e);
        }
    }

    /** Fields missing from the file keep their defaults; a missing file is created with the defaults. */
    @Override
    public T deserialize() throws SerializationException {
        // Writes the defaults to disk straight away through serialize, unlike AutoConfig's Jankson
        // serializer, which only returns defaults for a missing file.
        if (!Files.exists(file())) {
            T c = createDefault();
            serialize(c);
            return c;
        }
        try {
            return jankson.fromJson(jankson.load(file().toFile()), configClass);
        } catch (Exception e) {
            throw new SerializationException(e);
        }
    }

    @Override
    public T createDefault() {
        try {
            return configClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
