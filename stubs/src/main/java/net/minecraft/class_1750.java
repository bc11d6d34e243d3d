// Stand-in for Minecraft's ItemPlacementContext (intermediary class_1750): where and how a block is being placed.
package net.minecraft;

import java.util.Arrays;
import java.util.Comparator;

public class class_1750 {
    private final class_1937 world;
    private final class_1657 player;
    private final class_1799 stack;
    private final class_2338 pos;
    private final class_2350 side;

    public class_1750(class_1937 world, class_1657 player, class_1799 stack, class_2338 pos, class_2350 side) {
        this.world = world;
        this.player = player;
        this.stack = stack;
        this.pos = pos;
        this.side = side;
    }

    public class_1937 method_8045() { return world; }

    public class_1799 method_8041() { return stack; }

    public class_2338 method_8037() { return pos; }


    public float method_8044() { return player == null ? 0 : player.method_36454(); }

    private float pitch() { return player == null ? 0 : player.method_36455(); }

    /** The horizontal direction the player looks towards. */
    public class_2350 method_8042() { return class_2350.method_10150(method_8044()); }

    /** The clicked face's opposite, then the other directions ordered by how closely the player looks along them. */
    public class_2350[] method_7718() {
        // Here the other directions are sorted by dot product. The game builds its order from the
        // strongest axes, with their opposites last, and keeps that order unchanged when replacing
        // a block.
        double yaw = Math.toRadians(method_8044()), pitch = Math.toRadians(pitch());
        double lx = -Math.sin(yaw) * Math.cos(pitch), ly = -Math.sin(pitch), lz = Math.cos(yaw) * Math.cos(pitch);
        class_2350 first = side.method_10153();
        class_2350[] dirs = class_2350.values();
        Arrays.sort(dirs, Comparator.comparingDouble((class_2350 d) -> d == first ? -10
                : -(d.method_10148() * lx + d.method_10164() * ly + d.method_10165() * lz)));
        return dirs;
    }
}
