// Stand-in for Minecraft's WallMountedBlock (intermediary class_2341): a block on a floor, wall or ceiling, facing horizontally.
package net.minecraft;

public abstract class class_2341 extends class_2248 {
    public static final class_2754<class_2738> field_11007 = class_2741.field_12555;
    public static final class_2753 field_11177 = class_2741.field_12481;

    public class_2341(class_2251 settings) { super(settings); }

    /** The way the block points: CEILING gives DOWN, FLOOR gives UP, WALL gives FACING. */
    protected static class_2350 method_10119(class_2680 state) {
        return switch (state.method_11654(field_11007)) {
            case field_12473 -> class_2350.field_11033;
            case field_12475 -> class_2350.field_11036;
            case field_12471 -> state.method_11654(field_11177);
        };
    }

    /** Survives while the block it is attached to is not air. */
    @Override protected boolean method_9558(class_2680 state, class_1922 world, class_2338 pos) {
        // The game instead needs the touching face of that block to be a full solid square, so a
        // fence side passes here but not in the game.
        return !world.method_8320(pos.method_10093(method_10119(state).method_10153())).method_26215();
    }

    @Override public class_2680 method_9605(class_1750 ctx) {
        for (class_2350 d : ctx.method_7718()) {
            class_2680 s = d.method_10164() != 0
                    ? method_9564().method_11657(field_11007, d == class_2350.field_11036 ? class_2738.field_12473 : class_2738.field_12475)
                            .method_11657(field_11177, ctx.method_8042())
                    : method_9564().method_11657(field_11007, class_2738.field_12471).method_11657(field_11177, d.method_10153());
            if (method_9558(s, ctx.method_8045(), ctx.method_8037())) return s;
        }
        return null;
    }

    @Override protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state.method_11657(field_11177, class_2350.method_10139(rotation.method_10502(state.method_11654(field_11177).method_10161(), 4)));
    }

    @Override protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
        return state.method_11657(field_11177, class_2350.method_10139(mirror.method_10344(state.method_11654(field_11177).method_10161(), 4)));
    }
}
