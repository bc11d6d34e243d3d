// Stand-in for Minecraft's HandledScreen (intermediary class_465): a menu's screen with a centred background and labels.
package net.minecraft;

import java.util.List;

public abstract class class_465<T extends class_1703> extends class_437 {
    protected final T field_2797;
    protected int field_2792 = 176, field_2779 = 166, field_2776, field_2800;
    protected int field_25270 = field_2779 - 94;
    private final class_2561 inventoryTitle = class_2561.method_43471("container.inventory");

    public class_465(T handler, class_1661 playerInventory, class_2561 title) {
        super(title);
        field_2797 = handler;
    }

    @Override protected void method_25426() {
        field_2776 = (field_22789 - field_2792) / 2;
        field_2800 = (field_22790 - field_2779) / 2;
    }

    /** Background, then the foreground drawn relative to the screen's corner. */
    @Override public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        // Only the background and labels are drawn here; HandledScreen also draws the slots, the
        // hover highlight and the carried stack.
        super.method_25394(graphics, mouseX, mouseY, delta);
        method_2389(graphics, delta, mouseX, mouseY);
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(field_2776, field_2800, 0);
        method_2388(graphics, mouseX, mouseY);
        graphics.method_51448().method_22909();
    }

    protected abstract void method_2389(class_332 graphics, float delta, int mouseX, int mouseY);

    /** The title and the player-inventory label. */
    protected void method_2388(class_332 graphics, int mouseX, int mouseY) {
        graphics.method_51439(field_22793, method_25440(), 8, 6, 0x404040, false);
        graphics.method_51439(field_22793, inventoryTitle, 8, field_25270, 0x404040, false);
    }

    /** The tooltip of the non-empty slot under the mouse (slots are 16x16 at their x, y). */
    protected void method_2380(class_332 graphics, int x, int y) {
        // The tooltip here is the item's registry id and count, not the item's own tooltip lines.
        for (class_1735 s : field_2797.field_7761) {
            int sx = x - field_2776 - s.field_7873, sy = y - field_2800 - s.field_7872;
            if (sx >= 0 && sx < 16 && sy >= 0 && sy < 16 && s.method_7681()) {
                class_1799 st = s.method_7677();
                graphics.tooltip(field_22793, List.of(class_7923.field_41178.method_10221(st.method_7909()) + " x" + st.method_7947()), x, y);
                return;
            }
        }
    }
}
