/*
 * Exposes a camera block entity to ComputerCraft computers as a "camera" peripheral. The getters
 * and setters run on the main thread and go straight to the block entity; each setter validates
 * its argument and returns what the camera reports afterwards. getFrame is the asynchronous call:
 * it checks the size and the camera, then hands a capture job to the server thread through
 * FrameRequests.await. That call pauses the Lua caller until the render scheduler delivers a
 * keyframe or a failure.
 */
package dev.eml.cameras.peripheral;

import dan200.computercraft.api.lua.IArguments;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.lua.MethodResult;
import dan200.computercraft.api.peripheral.IComputerAccess;
import dan200.computercraft.api.peripheral.IPeripheral;

import dev.eml.cameras.block.CameraBlockEntity;
import dev.eml.cameras.config.CamerasConfig;
import dev.eml.cameras.frame.FrameCodec;
import dev.eml.cameras.render.RenderScheduler;

import net.minecraft.class_1937;

import org.jetbrains.annotations.Nullable;

/**
 * Lua surface of a camera block. {@code getFrame} waits for a rendered keyframe,
 * delivered through a {@code cccameras_frame} event to the calling computer, and
 * returns it as a single binary string in the codec format.
 */
public final class CameraPeripheral implements IPeripheral {
    public static final String FRAME_EVENT = "cccameras_frame";

    /**
     * The wrapped block entity; equals compares it by identity and getTarget returns it, so two
     * peripherals for the same block entity are equal.
     */
    private final CameraBlockEntity camera;

    public CameraPeripheral(CameraBlockEntity camera) {
        this.camera = camera;
    }

    @Override
    public String getType() {
        return "camera";
    }

    @Override
    public boolean equals(@Nullable IPeripheral other) {
        return other instanceof CameraPeripheral o && o.camera == camera;
    }

    @Override
    public Object getTarget() {
        return camera;
    }

    @LuaFunction(mainThread = true)
    public final int getId() {
        return camera.cameraId();
    }

    @LuaFunction(mainThread = true)
    public final String getName() {
        return camera.name();
    }

    @LuaFunction(mainThread = true)
    public final void setName(String name) throws LuaException {
        // The limit counts Java chars, that is UTF-16 code units, not bytes.
        if (name.length() > 64) {
            throw new LuaException("Name too long (max 64 characters)");
        }
        camera.setName(name);
    }

    @LuaFunction(mainThread = true)
    public final Object[] getRotation() {
        return new Object[]{(double) camera.yaw(), (double) camera.pitch()};
    }

    @LuaFunction(mainThread = true)
    public final Object[] setRotation(double yaw, double pitch) throws LuaException {
        // The index is the 1-based Lua argument position named in the error message.
        finite(yaw, 1);
        finite(pitch, 2);
        camera.setRotation((float) yaw, (float) pitch);
        // Reads the rotation back from the camera instead of echoing the arguments.
        return getRotation();
    }

    @LuaFunction(mainThread = true)
    public final double getFov() {
        return camera.fov();
    }

    @LuaFunction(mainThread = true)
    public final double setFov(double degrees) throws LuaException {
        finite(degrees, 1);
        camera.setFov((float) degrees);
        return camera.fov();
    }

    @LuaFunction(mainThread = true)
    public final double getZoom() {
        return camera.zoom();
    }

    @LuaFunction(mainThread = true)
    public final double setZoom(double zoom) throws LuaException {
        finite(zoom, 1);
        camera.setZoom((float) zoom);
        return camera.zoom();
    }

    @LuaFunction(mainThread = true)
    public final String getLens() {
        // Any lens value other than LENS_FISHEYE reports "normal".
        return camera.lens() == CameraBlockEntity.LENS_FISHEYE ? "fisheye" : "normal";
    }

    @LuaFunction(mainThread = true)
    public final String setLens(String lens) throws LuaException {
        switch (lens) {
            case "normal" -> camera.setLens(CameraBlockEntity.LENS_NORMAL);
            case "fisheye" -> camera.setLens(CameraBlockEntity.LENS_FISHEYE);
            default -> throw new LuaException("Lens must be \"normal\" or \"fisheye\"");
        }
        return getLens();
    }

    @LuaFunction(mainThread = true)
    public final double getEffectiveFov() {
        return camera.effectiveFov();
    }

    @LuaFunction(mainThread = true)
    public final boolean isRecording() {
        return camera.isRecording();
    }

    /**
     * Has no mainThread flag, so it runs on the computer's thread; all world access is deferred to
     * the server's executor inside the capture job.
     */
    @LuaFunction
    public final MethodResult getFrame(IComputerAccess computer, IArguments args) throws LuaException {
        int width = args.getInt(0);
        int height = args.getInt(1);
        if (width < 1 || height < 1 || width > 4096 || height > 4096) {
            throw new LuaException("Frame size must be between 1x1 and 4096x4096");
        }
        // A request inside 1..4096 may still be shrunk to the live limits, so the returned frame
        // can be smaller than asked; its header carries the real size.
        int[] size = capSize(width, height);

        class_1937 level = camera.method_10997();
        // Checked up front so an unusable camera fails at once instead of leaving the computer
        // waiting for an event.
        if (level == null || level.method_8503() == null || camera.method_11015()) {
            throw new LuaException("Camera is not available");
        }

        return FrameRequests.await(computer, resolve -> level.method_8503().execute(() -> {
            RenderScheduler scheduler = RenderScheduler.get();
            // Re-checked on the server thread, since the camera can become unavailable between
            // queuing this task and running it; resolving with a Failure makes the waiting Lua
            // call raise the message.
            if (scheduler == null || camera.method_11015()) {
                resolve.accept(new FrameRequests.Failure("Camera is not available"));
                return;
            }
            camera.markViewed();
            // The scheduler renders the camera's view at the capped size and encodes it with
            // FrameCodec.keyframe. The completion is passed to resolve, which stores the result
            // and queues the frame event.
            scheduler.request(camera.view(), size[0], size[1], camera,
                    FrameCodec::keyframe, resolve::accept);
        }));
    }

    /** Scales the size down to the configured live maximum; preserves aspect ratio. */
    public static int[] capSize(int width, int height) {
        // E.g. with live limits of 320x240, a 640x360 request gives scale min(1, 0.5, 0.667) = 0.5
        // and returns 320x180. Smaller requests keep scale 1 and are never enlarged, and each side
        // stays at least 1 pixel.
        CamerasConfig config = CamerasConfig.get();
        double scale = Math.min(1.0, Math.min(
                (double) config.maxLiveWidth / width,
                (double) config.maxLiveHeight / height));
        return new int[]{
                Math.max(1, (int) Math.floor(width * scale)),
                Math.max(1, (int) Math.floor(height * scale)),
        };
    }

    static void finite(double value, int index) throws LuaException {
        // Rejects NaN and both infinities, so only finite values reach the camera's setters.
        if (!Double.isFinite(value)) {
            throw new LuaException("bad argument #" + index + " (number expected, got " + value + ")");
        }
    }
}
