// Stand-in for Minecraft's Blocks (intermediary class_2246): the vanilla blocks the mod names, plus a few common ones, with the game's map colours.
package net.minecraft;

public final class class_2246 {
    private class_2246() {}

    public static final class_2248 field_10124 = register("air", new class_2248(settings(0).method_26250()));
    public static final class_2248 field_10340 = register("stone", new class_2248(settings(11)));
    public static final class_2248 field_10219 = register("grass_block", new class_2248(settings(1)));
    public static final class_2248 field_10033 = register("glass", new class_2373(settings(0).method_22488()));
    public static final class_2248 field_10314 = register("red_wool", new class_2248(settings(28)));
    public static final class_2248 field_10382 = register("water", new class_2404(settings(12).method_9634()));
    public static final class_2248 field_10422 = register("bubble_column", new Shaped(settings(12).method_9634(), class_259.method_1073(), true));
    /**
     * A plain block here, without the level property the game's water cauldron carries.
     */
    public static final class_2248 field_27097 = register("water_cauldron", new class_2248(settings(11).method_22488()));
    /**
     * The leaves here are plain blocks with no distance, persistent or waterlogged properties,
     * unlike the game's LeavesBlock.
     */
    public static final class_2248 field_10503 = register("oak_leaves", new class_2248(settings(7).method_22488()));
    public static final class_2248 field_10335 = register("jungle_leaves", new class_2248(settings(7).method_22488()));
    public static final class_2248 field_10098 = register("acacia_leaves", new class_2248(settings(7).method_22488()));
    public static final class_2248 field_10035 = register("dark_oak_leaves", new class_2248(settings(7).method_22488()));
    public static final class_2248 field_37551 = register("mangrove_leaves", new class_2248(settings(7).method_22488()));
    public static final class_2248 field_10479 = register("short_grass", plant(13));
    public static final class_2248 field_10112 = register("fern", plant(13));
    /**
     * Single blocks here, with no half property, unlike the game's two-block tall plants.
     */
    public static final class_2248 field_10214 = register("tall_grass", plant(16));
    public static final class_2248 field_10313 = register("large_fern", plant(16));
    public static final class_2248 field_10424 = register("sugar_cane", plant(16));
    /**
     * Vine keeps an empty outline and has none of the game's per-side properties.
     */
    public static final class_2248 field_10597 = register("vine", new Shaped(settings(7).method_9634(), class_259.method_1073(), false));
    public static final class_2248 field_10128 = register("potted_fern",
            new Shaped(settings(0).method_22488(), class_2248.method_9541(5, 0, 5, 11, 6, 11), false));

    private static class_4970.class_2251 settings(int mapColor) {
        return class_4970.class_2251.method_9637().method_31710(class_3620.method_38479(mapColor));
    }

    private static class_2248 plant(int height) {
        return new Shaped(settings(7).method_9634(), class_2248.method_9541(2, 0, 2, 14, height, 14), false);
    }

    private static class_2248 register(String id, class_2248 block) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60656(id), block);
    }

    /** A vanilla block with a fixed outline shape, optionally holding water. */
    private static final class Shaped extends class_2248 {
        private final class_265 shape;
        private final boolean water;

        Shaped(class_4970.class_2251 settings, class_265 shape, boolean water) {
            super(settings);
            this.shape = shape;
            this.water = water;
        }

        @Override protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) { return shape; }

        @Override protected class_3610 method_9545(class_2680 state) { return water ? class_3610.WATER : class_3610.EMPTY; }

        @Override protected class_2464 method_9604(class_2680 state) { return water ? class_2464.field_11455 : class_2464.field_11458; }
    }
}
