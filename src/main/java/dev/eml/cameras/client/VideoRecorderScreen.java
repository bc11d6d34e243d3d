package dev.eml.cameras.client;

import dev.eml.cameras.CCCameras;
import dev.eml.cameras.block.VideoRecorderBlockEntity;
import dev.eml.cameras.block.VideoRecorderMenu;
import dev.eml.cameras.item.VideoDiscItem;

import net.minecraft.class_1661;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_465;

/**
 * The video recorder's screen: a status line above the inventory.
 */
public class VideoRecorderScreen extends class_465<VideoRecorderMenu>
{
    private static final class_2960 TEXTURE = CCCameras.id("textures/gui/video_recorder.png");

    public VideoRecorderScreen(VideoRecorderMenu menu, class_1661 inv, class_2561 title)
    {
        super(menu, inv, title);
        field_2779 = 166;
        // Kept relative to the height: 166 - 94 = 72.
        field_25270 = field_2779 - 94;
    }

    /** The status line: no disc, recording, paused or idle, with the recorded and total length. */
    public static class_2561 status(int state, int frames, int capacity, int fps, int camera)
    {
        // Both lengths use the same fps, so recorded and total lengths are directly comparable.
        String len = VideoDiscItem.time(frames, fps) + " / " + VideoDiscItem.time(capacity, fps);

        // STATE_EMPTY shows no lengths. Recording and paused also show the camera. Any other value,
        // including STATE_IDLE, falls through to idle.
        return switch (state)
        {
            case VideoRecorderBlockEntity.STATE_RECORDING -> class_2561.method_43469("gui.cccameras.recorder.recording", camera, len);
            case VideoRecorderBlockEntity.STATE_PAUSED -> class_2561.method_43469("gui.cccameras.recorder.paused", camera, len);
            case VideoRecorderBlockEntity.STATE_EMPTY -> class_2561.method_43471("gui.cccameras.recorder.no_disc");
            default -> class_2561.method_43469("gui.cccameras.recorder.idle", len);
        };
    }

    @Override
    protected void method_2389(class_332 graphics, float partialTick, int mouseX, int mouseY)
    {
        graphics.method_25302(TEXTURE, field_2776, field_2800, 0, 0,
            field_2792, field_2779);
    }

    @Override
    protected void method_2388(class_332 graphics, int mouseX, int mouseY)
    {
        super.method_2388(graphics, mouseX, mouseY);
        // The text is red only while recording; paused and idle use green.
        graphics.method_51439(field_22793,
            status(field_2797.state(), field_2797.frames(), field_2797.capacity(), field_2797.fps(), field_2797.camera()),
            62, 24, field_2797.state() == VideoRecorderBlockEntity.STATE_RECORDING ? 0xFF5050 : 0x7CFF7C, false);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick)
    {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        // This runs after super so it draws over everything super drew.
        method_2380(graphics, mouseX, mouseY);
    }
}
