// Stand-in for Minecraft's FluidBlock (intermediary class_2404): a water block: no shape, not drawn as a model, water fluid state.
package net.minecraft;

public class class_2404 extends class_2248 {
    public class_2404(class_2251 settings) { super(settings); }

    @Override protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) { return class_259.method_1073(); }

    @Override protected class_2464 method_9604(class_2680 state) { return class_2464.field_11455; }

    /**
     * Ignores the state, unlike Minecraft, which picks the fluid state from its level.
     */
    @Override protected class_3610 method_9545(class_2680 state) { return class_3610.WATER; }
}
