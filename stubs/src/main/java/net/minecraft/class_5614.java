// Stand-in for Minecraft's BlockEntityRendererFactory (intermediary class_5614): builds a block-entity renderer from a context.
package net.minecraft;

@FunctionalInterface
public interface class_5614<T extends class_2586> {
    class_827<T> create(class_5615 ctx);

    /** The factory context (carries nothing the callers use). */
    final class class_5615 {}
}
