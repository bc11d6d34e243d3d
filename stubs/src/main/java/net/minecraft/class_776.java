// Stand-in for Minecraft's BlockRenderManager (intermediary class_776): block models and the model renderer.
package net.minecraft;

public class class_776 {
    private final class_773 models;
    private final class_778 renderer = new class_778();

    public class_776(class_773 models) { this.models = models; }

    public class_1087 method_3349(class_2680 state) { return models.model(state); }
    public class_778 method_3350() { return renderer; }
    public class_773 method_3351() { return models; }
}
