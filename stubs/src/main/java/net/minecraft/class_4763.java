// Stand-in for Minecraft's BiomeEffects (intermediary class_4763): water colour, grass/foliage overrides, grass modifier.
package net.minecraft;

import java.util.Optional;

/**
 * Holds no fog, sky or water-fog colours, particles or sounds, which the game's biome effects
 * carry.
 */
public class class_4763 {
    private final int water;
    private final Optional<Integer> foliage, grass;
    private final class_5486 modifier;

    public class_4763(int water, Optional<Integer> foliage, Optional<Integer> grass, class_5486 modifier) {
        this.water = water;
        this.foliage = foliage;
        this.grass = grass;
        this.modifier = modifier;
    }

    public int method_24388() { return water; }
    public Optional<Integer> method_30811() { return foliage; }
    public Optional<Integer> method_30812() { return grass; }
    public class_5486 method_30814() { return modifier; }

    public enum class_5486 {
        field_26426("none"), field_26427("dark_forest"), field_26428("swamp");

        private final String name;

        class_5486(String name) { this.name = name; }
    }
}
