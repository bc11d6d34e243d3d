// Stand-in for Minecraft's EntityRenderer (intermediary class_897): gives an entity's texture.
package net.minecraft;

public class class_897<T extends class_1297> {
    /** assets/ns/textures/entity/path.png for the entity's type id. */
    public class_2960 method_3931(T entity) {
        // The texture comes from the type id here, while Minecraft's renderers each supply their
        // own.
        class_2960 id = class_7923.field_41177.method_10221(entity.method_5864());
        return class_2960.method_60655(id.method_12836(), "textures/entity/" + id.method_12832() + ".png");
    }
}
