/*
 * Draws a camera block's head model turned about a pivot point by its smoothed yaw and pitch, then
 * overlays a green or red lamp model when its status calls for one. Both angles are blended
 * between the previous and current render values by the partial tick, and yaw is added to the
 * block's base yaw. Head and lamp share one pose, so the lamp turns with the head.
 */
package dev.eml.cameras.client;

import dev.eml.cameras.CCCameras;
import dev.eml.cameras.block.CameraBlockEntity;

import net.minecraft.class_1087;
import net.minecraft.class_1092;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_778;
import net.minecraft.class_7833;
import net.minecraft.class_827;

/** The camera head model plus its status lamp, turned by the camera's yaw and pitch. */
public class CameraRenderer implements class_827<CameraBlockEntity>
{
    /**
     * The lamp models are drawn only for VIEWED (green) and RECORDING (red).
     */
    public static final class_2960 HEAD = CCCameras.id("block/camera_head");
    public static final class_2960 LIGHT_GREEN = CCCameras.id("block/camera_light_green");
    public static final class_2960 LIGHT_RED = CCCameras.id("block/camera_light_red");

    /**
     * The context is unused; the renderer keeps no state and reads everything from the block
     * entity each frame.
     */
    public CameraRenderer(class_5614.class_5615 ctx) {}

    @Override
    public void method_3569(CameraBlockEntity be, float partialTick, class_4587 pose,
                       class_4597 buffers, int light, int overlay)
    {
        class_310 mc = class_310.method_1551();
        class_1092 models = mc.method_1554();
        class_1087 head = models.getModel(HEAD);
        // Returning before the pose is pushed leaves nothing to pop.
        if (head == null) return; // not baked yet

        // Linear blend, e.g. prevRenderYaw 10, renderYaw 20 and partialTick 0.25 give 12.5, plus
        // the base yaw.
        float yaw = be.baseYaw() + class_3532.method_16439(partialTick, be.prevRenderYaw, be.renderYaw);
        float pitch = class_3532.method_16439(partialTick, be.prevRenderPitch, be.renderPitch);
        // The pivot is in world space; subtracting the block's own position makes it an offset
        // inside the block, because the pose already starts at the block origin.
        class_243 piv = CameraBlockEntity.pivot(be.method_11016(), be.method_11010())
            .method_1020(class_243.method_24954(be.method_11016()));

        pose.method_22903();
        pose.method_22904(piv.field_1352, piv.field_1351, piv.field_1350);
        pose.method_22907(class_7833.field_40716.rotationDegrees(180 - yaw));
        pose.method_22907(class_7833.field_40714.rotationDegrees(pitch));
        // After rotating, the model's block-space centre (0.5, 0.5, 0.5) is moved onto the pivot,
        // so the head spins about that point.
        pose.method_22904(-0.5, -0.5, -0.5);

        class_778 br = mc.method_1541().method_3350();
        class_4588 solid = buffers.getBuffer(class_1921.method_23581());
        br.method_3367(pose.method_23760(), solid, be.method_11010(), head,
            1f, 1f, 1f, light, overlay);
        // Any status other than the two named ones draws no lamp.
        class_1087 lamp = switch (be.status())
        {
            case CameraBlockEntity.VIEWED -> models.getModel(LIGHT_GREEN);
            case CameraBlockEntity.RECORDING -> models.getModel(LIGHT_RED);
            default -> null;
        };
        if (lamp != null) // drawn at full brightness
            br.method_3367(pose.method_23760(), solid, be.method_11010(), lamp,
                1f, 1f, 1f, 15728880, overlay);
        pose.method_22909();
    }
}
