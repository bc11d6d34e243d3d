// Stand-in for AutoConfig: registers config classes and gives a plain config screen.
package me.shedaniel.autoconfig;

import me.shedaniel.autoconfig.annotation.Config;
import me.shedaniel.autoconfig.annotation.ConfigEntry;
import me.shedaniel.autoconfig.serializer.ConfigSerializer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class AutoConfig {
    private static final Map<Class<?>, ConfigHolder<?>> HOLDERS = new HashMap<>();

    private AutoConfig() {
    }

    public static <T extends ConfigData> ConfigHolder<T> register(Class<T> configClass, ConfigSerializer.Factory<T> factory) {
        ConfigHolder<T> holder = new ConfigHolder<>(factory.create(configClass.getAnnotation(Config.class), configClass));
        HOLDERS.put(configClass, holder);
        return holder;
    }

    /** A screen listing each field with its current value (defaults when unregistered) and slider bounds. */
    public static Supplier<class_437> getConfigScreen(Class<?> configClass, class_437 parent) {
        // Draws a read-only list of field values and bounds, with no way to edit or save, unlike
        // AutoConfig, whose screen edits the entries and writes them back through the serializer.
        return () -> new ConfigScreen(configClass);
    }

    private static final class ConfigScreen extends class_437 {
        private final Class<?> configClass;

        ConfigScreen(Class<?> configClass) {
            super(class_2561.method_43470(configClass.getAnnotation(Config.class).name()));
            this.configClass = configClass;
        }

        @Override
        public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
            super.method_25394(g, mouseX, mouseY, delta);
            g.method_51439(field_22793, method_25440(), 10, 10, 0xFFFFFF, true);
            try {
                ConfigHolder<?> h = HOLDERS.get(configClass);
                Object config = h != null ? h.getConfig() : configClass.getDeclaredConstructor().newInstance();
                int y = 30;
                for (Field f : configClass.getFields()) {
                    if (Modifier.isStatic(f.getModifiers())) continue;
                    ConfigEntry.BoundedDiscrete b = f.getAnnotation(ConfigEntry.BoundedDiscrete.class);
                    String line = f.getName() + ": " + f.get(config) + (b == null ? "" : " [" + b.min() + "-" + b.max() + "]");
                    g.method_51439(field_22793, class_2561.method_43470(line), 10, y, 0xE0E0E0, false);
                    y += 12;
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
