/*
 * Item for video discs that reads DiscData from the stack and builds its tooltip from it,
 * formatting frame counts as playing time.
 */
package dev.eml.cameras.item;

import dev.eml.cameras.Registration;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;

public class VideoDiscItem extends class_1792 {
    public VideoDiscItem(class_1792.class_1793 properties) {
        super(properties);
    }

    /**
     * Stacks without the DISC component read as DiscData.EMPTY, so callers never receive null.
     */
    public static DiscData data(class_1799 stack) {
        DiscData d = stack.method_57824(Registration.DISC);
        return d == null ? DiscData.EMPTY : d;
    }

    /**
     * Whole seconds as m:ss, truncating; e.g. 1500 frames at 20 fps gives 75 s, shown as 1:15. An
     * fps of zero or less shows 0:00 instead of dividing by zero.
     */
    public static String time(int frames, int fps) {
        int seconds = fps <= 0 ? 0 : frames / fps;
        return "%d:%02d".formatted(seconds / 60, seconds % 60);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 ctx, List<class_2561> lines, class_1836 flag) {
        DiscData d = data(stack);
        if (!d.label().isEmpty()) {
            lines.add(class_2561.method_43470(d.label()).method_27692(class_124.field_1080));
        }
        if (d.id() == 0) {
            lines.add(class_2561.method_43471("item.cccameras.video_disc.blank").method_27692(class_124.field_1063));
        } else {
            // Recorded length and capacity are both frame counts, so both are converted with the
            // disc's own fps.
            lines.add(class_2561.method_43469("item.cccameras.video_disc.length",
                            time(d.frames(), d.fps()), time(d.capacity(), d.fps()))
                    .method_27692(class_124.field_1063));
            if (flag.method_8035()) {
                lines.add(class_2561.method_43469("item.cccameras.video_disc.id", d.id())
                        .method_27692(class_124.field_1063));
            }
        }
    }
}
