// Stand-in for Minecraft's ChunkSection (intermediary class_2826): 16x16x16 block states and 4x4x4 biomes.
package net.minecraft;

public class class_2826 {
    final class_2841<class_2680> states;
    final class_2841<class_6880<class_1959>> biomes;
    int nonAir;

    public class_2826(class_2680 air, class_6880<class_1959> biome) {
        states = new class_2841<>(16, air);
        biomes = new class_2841<>(4, biome);
    }

    public class_2680 method_12254(int x, int y, int z) { return states.method_12321(x, y, z); }

    /** setBlockState: returns the previous state. */
    public class_2680 method_12256(int x, int y, int z, class_2680 state) {
        class_2680 old = states.set(x, y, z, state);
        // Only the non-air count is kept; Minecraft also tracks random-ticking blocks and fluids
        // here.
        if (old.method_26215() != state.method_26215()) nonAir += state.method_26215() ? -1 : 1;
        return old;
    }

    public boolean method_38292() { return nonAir == 0; }
    public class_2841<class_2680> method_12265() { return states; }
    public class_7522<class_6880<class_1959>> method_38294() { return biomes; }
}
