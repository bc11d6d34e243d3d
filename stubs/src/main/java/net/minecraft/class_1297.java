// Stand-in for Minecraft's Entity (intermediary class_1297): position, rotation and a box sized by its type.
package net.minecraft;

import java.util.UUID;

public abstract class class_1297 {
    private final class_1299<?> type;
    private final class_1937 world;
    private final UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yaw, pitch;

    protected class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public float method_36454() { return yaw; }
    public void method_36456(float yaw) { this.yaw = yaw; }
    public float method_36455() { return pitch; }
    public void method_36457(float pitch) { this.pitch = pitch; }
    public UUID method_5667() { return uuid; }
    public class_1299<?> method_5864() { return type; }
    /**
     * These answers are fixed here: never invisible, never spectating, always alive. The game
     * reads them from entity flags, removal and, for players, game mode.
     */
    public boolean method_5767() { return false; }
    public boolean method_7325() { return false; }
    public boolean method_5805() { return true; }

    public float method_17682() { return type.height; }

    public class_238 method_5829() {
        double w = type.width / 2;
        return new class_238(new class_243(x - w, y, z - w), new class_243(x + w, y + method_17682(), z + w));
    }
}
