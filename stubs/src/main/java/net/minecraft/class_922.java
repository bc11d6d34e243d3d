// Stand-in for Minecraft's LivingEntityRenderer (intermediary class_922): a living entity's renderer with its model.
package net.minecraft;

public class class_922<T extends class_1309, M extends class_583<T>> extends class_897<T> {
    private final M model;

    public class_922(M model) { this.model = model; }

    public M method_4038() { return model; }

    @Override public class_2960 method_3931(T entity) { return entity instanceof class_1657 ? class_1068.method_4649() : super.method_3931(entity); }
}
