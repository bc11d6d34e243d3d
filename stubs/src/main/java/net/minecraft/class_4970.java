// Stand-in for Minecraft's AbstractBlock (intermediary class_4970): block behaviour with overridable hooks; class_2251 is its settings builder.
package net.minecraft;

import com.mojang.serialization.MapCodec;
import java.util.function.Function;

public abstract class class_4970 {
    protected final class_2251 field_23155;

    protected class_4970(class_2251 settings) { field_23155 = settings; }

    protected abstract MapCodec<? extends class_2248> method_53969();

    protected static <B extends class_2248> MapCodec<B> method_54094(Function<class_2251, B> factory) {
        return MapCodec.unit(() -> factory.apply(class_2251.method_9637()));
    }

    public class_3620 method_26403() { return field_23155.mapColor; }

    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        return class_1269.field_5811;
    }

    /** Default: when the block changes, a block entity the old state had is removed. */
    protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        if (state.method_31709() && state.method_26204() != newState.method_26204()) world.method_8544(pos);
    }

    protected boolean method_9498(class_2680 state) { return false; }

    protected int method_9572(class_2680 state, class_1937 world, class_2338 pos) { return 0; }

    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        // Air settings yield an empty shape here, and the same split picks the render type below;
        // AbstractBlock itself always returns the full cube and MODEL, and the air block overrides
        // both.
        return field_23155.air ? class_259.method_1073() : class_259.method_1077();
    }

    protected class_2464 method_9604(class_2680 state) { return field_23155.air ? class_2464.field_11455 : class_2464.field_11458; }

    protected class_3610 method_9545(class_2680 state) { return class_3610.EMPTY; }

    protected class_2680 method_9598(class_2680 state, class_2470 rotation) { return state; }

    protected class_2680 method_9569(class_2680 state, class_2415 mirror) { return state; }

    /** Whether the state can stay at that position. */
    protected boolean method_9558(class_2680 state, class_1922 world, class_2338 pos) { return true; }

    public static class class_2251 {
        class_3620 mapColor = class_3620.field_16008;
        boolean air, collidable = true, opaque = true;
        float hardness, resistance;
        class_2498 sounds;
        class_3619 pistonBehavior;

        public static class_2251 method_9637() { return new class_2251(); }

        public class_2251 method_31710(class_3620 color) {
            mapColor = color;
            return this;
        }

        public class_2251 method_22488() {
            opaque = false;
            return this;
        }

        public class_2251 method_9634() {
            collidable = false;
            opaque = false;
            return this;
        }

        public class_2251 method_26250() {
            air = true;
            return method_9634();
        }

        public class_2251 method_9629(float hardness, float resistance) {
            this.hardness = hardness;
            // Stored as given; the game's settings clamp a negative resistance to zero.
            this.resistance = resistance;
            return this;
        }

        public class_2251 method_9626(class_2498 sounds) {
            this.sounds = sounds;
            return this;
        }

        public class_2251 method_50012(class_3619 behavior) {
            pistonBehavior = behavior;
            return this;
        }
    }
}
