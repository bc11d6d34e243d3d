/*
 * Defines the camera block, which attaches to a floor, ceiling or wall and has an extra 16-step
 * rotation for the floor and ceiling cases. Placement, rotation and mirroring keep that rotation
 * in step with the block's horizontal facing. baseYaw turns whichever value applies into degrees.
 * The collision shape is chosen from the attachment face and the facing only. Every block holds a
 * CameraBlockEntity, and its ticker calls clientTick or serverTick depending on the side.
 */
package dev.eml.cameras.block;

import com.mojang.serialization.MapCodec;

import dev.eml.cameras.Registration;

import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2341;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2415;
import net.minecraft.class_2464;
import net.minecraft.class_2470;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2738;
import net.minecraft.class_2741;
import net.minecraft.class_2758;
import net.minecraft.class_3726;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.minecraft.class_7718;

import org.jetbrains.annotations.Nullable;

/** The physical camera. It exposes itself as a ComputerCraft peripheral. */
public class CameraBlock extends class_2341 implements class_2343 {
    public static final MapCodec<CameraBlock> CODEC = method_54094(CameraBlock::new);

    /** Finer-grained floor/ceiling rotation: 0–15, one step per 22.5 degrees. */
    public static final class_2758 ROTATION = class_2741.field_12532;

    // Collision boxes in pixels (/16): floor/ceiling 9 px tall, sitting on / hanging from the surface.
    private static final class_265 FLOOR    = method_9541(4, 0, 4, 12, 9, 12);
    /**
     * Mirror image of FLOOR, with the same 8x8 footprint but spanning y 7 to 16 so the box hangs
     * from the block above.
     */
    private static final class_265 CEILING  = method_9541(4, 7, 4, 12, 16, 12);
    // wall-mounted boxes, hugging the wall behind them.
    private static final class_265 WALL_N = method_9541(4, 4, 7, 12, 12, 16);
    /**
     * Each wall box is 9 px deep and sits against the side opposite its facing. For example,
     * WALL_S spans z 0 to 9, the north edge, while WALL_N spans z 7 to 16.
     */
    private static final class_265 WALL_S = method_9541(4, 4, 0, 12, 12, 9);
    private static final class_265 WALL_W = method_9541(7, 4, 4, 16, 12, 12);
    private static final class_265 WALL_E = method_9541(0, 4, 4, 9, 12, 12);

    public CameraBlock(class_4970.class_2251 properties) {
        super(properties);
        // The default state is wall-mounted with rotation 0, and its facing falls to the default
        // branch of the shape switch, giving WALL_N.
        method_9590(field_10647.method_11664().method_11657(field_11177, class_2350.field_11043)
                .method_11657(field_11007, class_2738.field_12471).method_11657(ROTATION, 0));
    }

    @Override
    protected MapCodec<CameraBlock> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11177, field_11007, ROTATION);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 context) {
        class_2680 s = super.method_9605(context);
        // The parent may refuse placement and return null, which is passed on unchanged; otherwise
        // ROTATION is set from the placer's yaw, converted to one of the 16 segments.
        return s == null ? null : s.method_11657(ROTATION, class_7718.method_45479(context.method_8044()));
    }

    /** The yaw (degrees) of this camera's base facing, before operator rotation. */
    public static float baseYaw(class_2680 state) {
        // Wall cameras take their yaw from the horizontal facing. Floor and ceiling cameras
        // convert ROTATION instead, so step 4 gives 4 × 22.5 = 90 degrees.
        return state.method_11654(field_11007) == class_2738.field_12471
                ? state.method_11654(field_11177).method_10144()
                : class_7718.method_45482(state.method_11654(ROTATION));
    }

    /** The direction from this camera toward the block it is attached to. */
    public static class_2350 supportDirection(class_2680 state) {
        // Reverses the direction the parent derives from face and facing, so that the result
        // points at the supporting block.
        return method_10119(state).method_10153();
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        // Turns ROTATION along with the block, so a clockwise quarter turn adds 4 steps modulo 16.
        // For example, step 14 becomes 2.
        return super.method_9598(state, rotation).method_11657(ROTATION, rotation.method_10502(state.method_11654(ROTATION), 16));
    }

    @Override
    protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
        // Mirrors ROTATION over the same 16 steps, so floor and ceiling cameras stay aligned with
        // their mirrored surroundings.
        return super.method_9569(state, mirror).method_11657(ROTATION, mirror.method_10344(state.method_11654(ROTATION), 16));
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // ROTATION plays no part here, so floor and ceiling cameras keep the same box at every
        // yaw.
        return switch (state.method_11654(field_11007)) {
            case field_12475 -> FLOOR;
            case field_12473 -> CEILING;
            case field_12471 -> switch (state.method_11654(field_11177)) {
                case field_11035 -> WALL_S;
                case field_11039 -> WALL_W;
                case field_11034 -> WALL_E;
                default -> WALL_N;
            };
        };
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new CameraBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        // Only this block's own entity type gets a ticker, and the casts in the lambdas below
        // depend on that check.
        if (type != Registration.CAMERA_BE) return null;
        // The level's client flag selects clientTick on the client side and serverTick on the
        // server side.
        return level.field_9236
                ? (l, p, s, be) -> ((CameraBlockEntity) be).clientTick()
                : (l, p, s, be) -> ((CameraBlockEntity) be).serverTick();
    }
}
