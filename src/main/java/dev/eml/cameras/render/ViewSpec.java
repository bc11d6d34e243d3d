package dev.eml.cameras.render;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;

import org.jetbrains.annotations.Nullable;

/**
 * An immutable capture request: level, eye position, look angles, field of
 * view, and the optional block ({@code self}) and entity ({@code selfEntity})
 * of the view's source.
 */
public record ViewSpec(
    class_3218 level,
    class_243 eye,
    float yaw,
    float pitch,
    float fov,
    @Nullable class_2338 self,
    @Nullable java.util.UUID selfEntity,
    // Fisheye projection instead of rectilinear.
    boolean fisheye
) {
    /**
     * Shorthand with no source entity and a rectilinear projection.
     */
    public ViewSpec(class_3218 level, class_243 eye, float yaw, float pitch, float fov,
                    @Nullable class_2338 self) {
        this(level, eye, yaw, pitch, fov, self, null, false);
    }

    /**
     * Same as the full form but always rectilinear.
     */
    public ViewSpec(class_3218 level, class_243 eye, float yaw, float pitch, float fov,
                    @Nullable class_2338 self, @Nullable java.util.UUID selfEntity) {
        this(level, eye, yaw, pitch, fov, self, selfEntity, false);
    }

    /** Forward unit vector from yaw/pitch in degrees. */
    public class_243 forward() {
        double yawRad = Math.toRadians(yaw), pitchRad = Math.toRadians(pitch);
        // yaw 0 and pitch 0 give (0,0,1), and yaw 90 gives (-1,0,0). Positive pitch raises +y. The
        // length is always 1.
        return new class_243(-Math.sin(yawRad) * Math.cos(pitchRad), Math.sin(pitchRad), Math.cos(yawRad) * Math.cos(pitchRad));
    }

    @Nullable public class_2338 self() { return self; }
    @Nullable public java.util.UUID selfEntity() { return selfEntity; }
}
