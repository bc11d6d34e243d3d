// Stand-in for Minecraft's BlockEntityRenderer (intermediary class_827): draws one block entity.
package net.minecraft;

public interface class_827<T extends class_2586> {
    void method_3569(T entity, float tickDelta, class_4587 pose, class_4597 buffers, int light, int overlay);
}
