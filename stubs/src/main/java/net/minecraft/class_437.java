// Stand-in for Minecraft's Screen (intermediary class_437): a titled screen sized on init.
package net.minecraft;

public class class_437 {
    private final class_2561 title;
    protected class_327 field_22793 = new class_327();
    public int field_22789, field_22790; // width, height

    protected class_437(class_2561 title) { this.title = title; }

    public class_2561 method_25440() { return title; }

    /**
     * Draws nothing here, while Screen.render draws its child widgets.
     */
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {}

    /** Sets the size, then runs the init hook. */
    public void method_25423(class_310 client, int width, int height) {
        field_22789 = width;
        field_22790 = height;
        method_25426();
    }

    protected void method_25426() {}
}
