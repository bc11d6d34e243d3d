/*
 * Holds one camera's programmable state (id, name, yaw, pitch, field of view, zoom, lens) and
 * turns it into a ViewSpec for rendering. Setters clamp their input and call changed(), which
 * marks the entity for saving and, on the server, pushes the new data to clients. On the server,
 * serverTick registers the camera in Cameras under a unique id on its first tick, rewrites the
 * rotation state once for data saved without a Mount key, and recomputes IDLE/VIEWED/RECORDING
 * every five ticks from deadlines set by markViewed and markRecording. On the client, clientTick
 * eases the render angles toward the target yaw and pitch.
 */
package dev.eml.cameras.block;

import dev.eml.cameras.Registration;
import dev.eml.cameras.config.CamerasConfig;
import dev.eml.cameras.peripheral.CameraPeripheral;
import dev.eml.cameras.render.ViewSpec;
import dev.eml.cameras.storage.CamerasData;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_2738;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.class_7225;
import net.minecraft.class_7718;
import net.minecraft.class_9323;
import net.minecraft.class_9334;

public class CameraBlockEntity extends class_2586 {
    public static final float DEFAULT_FOV = 70f;
    public static final float MIN_FOV = 10f;
    public static final float MAX_FOV = 170f;
    public static final float MAX_FISHEYE_FOV = 180f;
    public static final float MIN_ZOOM = 1f;
    public static final float MAX_ZOOM = 8f;
    public static final int LENS_NORMAL = 0;
    /**
     * setLens maps any value other than LENS_FISHEYE to LENS_NORMAL.
     */
    public static final int LENS_FISHEYE = 1;

    public static final int IDLE = 0;
    public static final int VIEWED = 1;
    /**
     * When both deadlines are pending, RECORDING outranks VIEWED.
     */
    public static final int RECORDING = 2;

    private int cameraId;
    private String name = "";
    private float yaw;
    private float pitch;
    private float fov = DEFAULT_FOV;
    private float zoom = 1f;
    private int lens = LENS_NORMAL;

    private int status;
    /**
     * World-time deadlines: a status holds while the current time is still before its deadline.
     */
    private long viewedUntil;
    private long recordingUntil;

    /**
     * Set by onServerLoad so serverTick registers only once; onServerUnload clears it, so the next
     * tick registers again.
     */
    private boolean registered;
    private boolean needsRotationFix;
    private CameraPeripheral peripheral;

    /**
     * Client-only animation angles; the prev values keep the previous tick's angles for
     * interpolation.
     */
    public float renderYaw;
    public float renderPitch;
    public float prevRenderYaw;
    public float prevRenderPitch;
    private boolean renderInit;

    public CameraBlockEntity(class_2338 pos, class_2680 state) {
        super(Registration.CAMERA_BE, pos, state);
    }

    public CameraPeripheral peripheral() {
        if (peripheral == null) peripheral = new CameraPeripheral(this);
        return peripheral;
    }

    public int cameraId() { return cameraId; }
    public String name() { return name; }
    public float yaw() { return yaw; }
    public float pitch() { return pitch; }
    public float fov() { return fov; }
    public int status() { return status; }

    public boolean isRecording() {
        // Asks the recorder registry by id, independent of the status field.
        return VideoRecorderBlockEntity.isCameraRecorded(cameraId);
    }

    public void setName(String name) {
        // Null is stored as an empty string, so saving and the name component check never see
        // null.
        this.name = name == null ? "" : name;
        changed();
    }

    public void setRotation(float yaw, float pitch) {
        CamerasConfig c = CamerasConfig.get();
        // Limits are read from the config on each call; stored angles are not re-clamped when the
        // config changes.
        this.yaw = class_3532.method_15363(yaw, -c.maxYaw, c.maxYaw);
        this.pitch = class_3532.method_15363(pitch, -c.maxPitch, c.maxPitch);
        changed();
    }

    public void setFov(float fov) {
        // The upper bound depends on the current lens, e.g. a fisheye fov of 180 becomes 170 once
        // the lens switches to normal.
        this.fov = class_3532.method_15363(fov, MIN_FOV, lens == LENS_FISHEYE ? MAX_FISHEYE_FOV : MAX_FOV);
        changed();
    }

    /** Digital zoom (1..8) — crops the FOV symmetrically; fisheye just narrows. */
    public float zoom() { return zoom; }

    public void setZoom(float zoom) {
        this.zoom = class_3532.method_15363(zoom, MIN_ZOOM, MAX_ZOOM);
        changed();
    }

    public int lens() { return lens; }

    public void setLens(int lens) {
        this.lens = lens == LENS_FISHEYE ? LENS_FISHEYE : LENS_NORMAL;
        // setFov also calls changed(), so the lens change is saved and sent too.
        setFov(fov); // re-clamp to the lens's range
    }

    /** The FOV (degrees) the camera actually projects with, zoom applied. */
    public float effectiveFov() {
        if (lens == LENS_FISHEYE) return fov / zoom;
        // A normal lens divides the tangent of the half angle by zoom: fov 70, zoom 2 gives tan
        // 35° ≈ 0.700, halved to 0.350, atan ≈ 19.3°, doubled ≈ 38.6°. Fisheye divides linearly,
        // so 180 at zoom 2 gives 90.
        return (float) Math.toDegrees(2.0 * Math.atan(Math.tan(Math.toRadians(fov) / 2.0) / zoom));
    }

    public void markViewed() {
        // The view mark lasts 40 ticks, so a viewer must keep calling this to hold VIEWED.
        if (field_11863 != null) viewedUntil = field_11863.method_8510() + 40;
        updateStatus();
    }

    public void markRecording(int interval) {
        // A caller renewing every interval ticks keeps RECORDING alive, with 15 ticks of slack
        // before it lapses.
        if (field_11863 != null) recordingUntil = field_11863.method_8510() + interval + 15;
        updateStatus();
    }

    /** Clears the recording mark so the status flips back off immediately. */
    public void stopRecordingMark() {
        // Zero lies before any non-negative world time, so the updateStatus below drops RECORDING
        // at once.
        recordingUntil = 0;
        updateStatus();
    }

    public class_2350 facing() {
        return method_11010().method_11654(CameraBlock.field_11177);
    }

    public class_2738 face() {
        return method_11010().method_11654(CameraBlock.field_11007);
    }

    /** Where the lens sits — block centre nudged out of the support face. */
    public static class_243 pivot(class_2338 pos, class_2680 state) {
        class_2350 d = CameraBlock.supportDirection(state);
        // Offsets the block centre by 0.1875 along each unit component of the support direction.
        return class_243.method_24953(pos).method_1031(d.method_10148() * 0.1875, d.method_10164() * 0.1875, d.method_10165() * 0.1875);
    }

    public float baseYaw() {
        return CameraBlock.baseYaw(method_11010());
    }

    public float worldYaw() {
        return baseYaw() + yaw;
    }

    public ViewSpec view() {
        class_243 piv = pivot(field_11867, method_11010());
        // This spec, built with the raw fov, serves only to supply the forward vector for the eye
        // offset.
        ViewSpec base = new ViewSpec((class_3218) field_11863, piv, worldYaw(), pitch, fov, field_11867);
        // Lift the eye out of the mounting surface so the wall never fills the view.
        class_243 eye = piv.method_1019(base.forward().method_1021(0.3));
        // The final spec uses the zoomed field of view and the fisheye flag.
        return new ViewSpec((class_3218) field_11863, eye, worldYaw(), pitch, effectiveFov(), field_11867, null, lens == LENS_FISHEYE);
    }

    void serverTick() {
        // Registration waits for the first server tick, when the world is set.
        if (!registered) onServerLoad();
        if (needsRotationFix) {
            needsRotationFix = false; // one rewrite, not one per tick
            class_2680 st = method_11010();
            if (st.method_11654(CameraBlock.field_11007) != class_2738.field_12471) {
                field_11863.method_8652(field_11867,
                        st.method_11657(CameraBlock.ROTATION, class_7718.method_45481(st.method_11654(CameraBlock.field_11177))),
                        3);
            }
            // Marking for save writes the Mount key next time, so the rewrite does not repeat
            // after reload.
            method_5431();
        }
        // Deadlines expire without any new call, so polling every five ticks lets the status lapse
        // within five ticks.
        if (field_11863.method_8510() % 5 == 0) updateStatus();
    }

    void clientTick() {
        if (!renderInit) {
            // The first tick snaps to the target so a freshly loaded camera does not swing in from
            // zero.
            renderYaw = prevRenderYaw = yaw;
            renderPitch = prevRenderPitch = pitch;
            renderInit = true;
        }
        // Previous angles are stored before stepping so the renderer can blend between the two
        // ticks.
        prevRenderYaw = renderYaw;
        prevRenderPitch = renderPitch;
        // Slew the tube toward the programmed motion (~6°/tick): a servo, not a snap.
        renderYaw = approach(renderYaw, yaw, 6f);
        renderPitch = approach(renderPitch, pitch, 6f);
    }

    private static float approach(float from, float to, float step) {
        float d = to - from;
        // Moving from 0 toward 10 with step 6 gives 6, then 10; the final step lands exactly on
        // the target instead of overshooting.
        return Math.abs(d) <= step ? to : from + Math.signum(d) * step;
    }

    public void onServerLoad() {
        if (field_11863 == null || field_11863.field_9236) return;
        registered = true;
        // A new id is drawn when none is set or another live entity already holds it, e.g. two
        // cameras loading with id 5 leave the second with a fresh id.
        if (cameraId <= 0 || !Cameras.add(this)) {
            CamerasData data = CamerasData.get(field_11863.method_8503());
            cameraId = data.newCameraId();
            // The result is ignored here; the fresh id from newCameraId is expected to be unused.
            Cameras.add(this);
            method_5431();
        }
    }

    public void onServerUnload() {
        registered = false;
        Cameras.remove(this);
    }

    @Override
    public void method_11012() {
        super.method_11012();
        // Only the server registry is touched; client entities are never added.
        if (field_11863 != null && !field_11863.field_9236) Cameras.remove(this);
    }

    private void updateStatus() {
        if (field_11863 == null || field_11863.field_9236) return;
        long now = field_11863.method_8510();
        int s = now < recordingUntil ? RECORDING : now < viewedUntil ? VIEWED : IDLE;
        // Only a real change calls changed(), so the five-tick poll does not resend data each
        // time.
        if (s != status) {
            status = s;
            changed();
        }
    }

    private void changed() {
        method_5431();
        if (field_11863 != null && !field_11863.field_9236) {
            // Passing the same state as old and new asks the world to resend the entity data
            // without a block change.
            field_11863.method_8413(field_11867, method_11010(), method_11010(), 2);
        }
    }

    @Override
    protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11014(tag, registries);
        // With no CameraId the id stays 0, which makes onServerLoad allocate one.
        if (tag.method_10545("CameraId")) cameraId = tag.method_10550("CameraId");
        name = tag.method_10558("Name");
        yaw = tag.method_10583("Yaw");
        pitch = tag.method_10583("Pitch");
        // Missing Fov and Zoom fall back to the defaults; loaded values are not clamped.
        fov = tag.method_10545("Fov") ? tag.method_10583("Fov") : DEFAULT_FOV;
        zoom = tag.method_10545("Zoom") ? tag.method_10583("Zoom") : 1f;
        lens = tag.method_10550("Lens");
        // Status is written only into the initial client data, so on a normal save load it reads
        // as 0.
        status = tag.method_10550("Status");
        // method_11007 always writes Mount, so the rotation rewrite in serverTick runs at most
        // once per camera after a save.
        needsRotationFix = !tag.method_10545("Mount");
    }

    @Override
    protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11007(tag, registries);
        tag.method_10569("CameraId", cameraId);
        tag.method_10582("Name", name);
        tag.method_10548("Yaw", yaw);
        tag.method_10548("Pitch", pitch);
        tag.method_10548("Fov", fov);
        tag.method_10548("Zoom", zoom);
        tag.method_10569("Lens", lens);
        // Only the key's presence is read back; the value is not checked.
        tag.method_10569("Mount", 2);
    }

    @Override
    public class_2487 method_16887(class_7225.class_7874 registries) {
        class_2487 tag = new class_2487();
        // Client data is the saved fields plus Status, so clients can show the current status.
        method_11007(tag, registries);
        tag.method_10569("Status", status);
        return tag;
    }

    @Override
    public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }

    @Override
    protected void method_57568(class_2586.class_9473 input) {
        Integer id = input.method_58694(Registration.CAMERA_ID);
        if (id != null) {
            // The load event already registered a fresh id; dropping it lets the next server tick
            // register the item's id instead.
            onServerUnload();
            cameraId = id;
        }
        class_2561 n = input.method_58694(class_9334.field_49631);
        if (n != null) name = n.getString();
    }

    @Override
    protected void method_57567(class_9323.class_9324 builder) {
        if (cameraId > 0) builder.method_57840(Registration.CAMERA_ID, cameraId);
        if (!name.isEmpty()) builder.method_57840(class_9334.field_49631, class_2561.method_43470(name));
    }

    @Override
    public void method_57569(class_2487 tag) {
        // Id and name travel as components, so they are removed from the copied tag to avoid
        // storing them twice.
        tag.method_10551("CameraId");
        tag.method_10551("Name");
    }
}
