// Stand-in for Minecraft's Items (intermediary class_1802): the vanilla items the mod uses.
package net.minecraft;

/**
 * Registers just four items; the game's Items registers every vanilla item.
 */
public final class class_1802 {
    private class_1802() {}

    public static final class_1792 field_8162 = register("air", new class_1747(class_2246.field_10124, new class_1792.class_1793()));
    public static final class_1792 field_8895 = register("map", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8204 = register("filled_map", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8407 = register("paper", new class_1792(new class_1792.class_1793()));

    private static class_1792 register(String id, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(id), item);
    }
}
