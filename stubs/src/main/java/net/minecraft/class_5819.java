// Stand-in for Minecraft's Random (intermediary class_5819): a seeded random source.
package net.minecraft;

/**
 * Produces no random values here; only the seed is kept.
 */
public final class class_5819 {
    private final long seed;

    private class_5819(long seed) { this.seed = seed; }

    public static class_5819 method_43049(long seed) { return new class_5819(seed); }
}
