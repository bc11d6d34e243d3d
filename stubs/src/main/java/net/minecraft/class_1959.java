// Stand-in for Minecraft's Biome (intermediary class_1959): weather (temperature, downfall) and effects.
package net.minecraft;

public class class_1959 {
    public final class_5482 field_26393;
    private final class_4763 effects;

    public class_1959(class_5482 weather, class_4763 effects) {
        field_26393 = weather;
        this.effects = effects;
    }

    public class_4763 method_24377() { return effects; }

    public record class_5482(float comp_844, float comp_846) {
    }
}
