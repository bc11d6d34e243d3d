// Stand-in for Minecraft's BlockItem (intermediary class_1747): an item that places its block.
package net.minecraft;

public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1793 settings) {
        super(settings);
        this.block = block;
    }

    /** Places the block: its placement state, then the new block entity reads the stack's components. */
    public class_1269 method_7712(class_1750 ctx) {
        // Unlike the game, there are no placement checks or sound here, and the item is always
        // used up.
        class_2680 state = block.method_9605(ctx);
        if (state == null || !ctx.method_8045().method_8652(ctx.method_8037(), state, 3)) return class_1269.field_5814;
        class_2586 be = ctx.method_8045().method_8321(ctx.method_8037());
        if (be != null) be.method_58683(ctx.method_8041());
        ctx.method_8041().method_7934(1);
        return class_1269.field_5812;
    }
}
