// Stand-in for AutoConfig's ConfigHolder: the current config object, reloadable from its file.
package me.shedaniel.autoconfig;

import me.shedaniel.autoconfig.serializer.ConfigSerializer;

public final class ConfigHolder<T extends ConfigData> {
    private final ConfigSerializer<T> serializer;
    private T config;

    ConfigHolder(ConfigSerializer<T> serializer) {
        this.serializer = serializer;
        if (!load()) config = serializer.createDefault();
    }

    public T getConfig() {
        return config;
    }

    /** Re-reads the file; on failure keeps the current values and returns false. */
    public boolean load() {
        try {
            T c = serializer.deserialize();
            c.validatePostLoad();
            config = c;
            return true;
        } catch (Exception e) {
            System.err.println("Config load failed: " + e);
            return false;
        }
    }
}
