// Stand-in for Minecraft's WorldChunk (intermediary class_2818): 16x384x16 column of sections plus its block entities.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class class_2818 implements class_1922 {
    /**
     * Every section's biomes are this fixed plains entry, whatever the world or position.
     */
    static final class_6880<class_1959> PLAINS = new class_6880<>(
            class_5321.method_29179(class_5321.method_29180(class_2960.method_60656("worldgen/biome")), class_2960.method_60656("plains")),
            new class_1959(new class_1959.class_5482(0.8f, 0.4f),
                    new class_4763(0x3F76E4, Optional.empty(), Optional.empty(), class_4763.class_5486.field_26426)));

    final class_1937 world;
    final int x, z;
    final class_2826[] sections;
    final Map<class_2338, class_2586> blockEntities = new LinkedHashMap<>();
    boolean loaded = true;
    List<class_2487> savedBlockEntities = new ArrayList<>();

    public class_2818(class_1937 world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
        sections = new class_2826[(class_1937.TOP - class_1937.BOTTOM) >> 4];
        for (int i = 0; i < sections.length; i++) sections[i] = new class_2826(class_1937.air(), PLAINS);
    }

    private class_2826 sectionAt(int y) {
        int i = (y - class_1937.BOTTOM) >> 4;
        return y < class_1937.BOTTOM || i >= sections.length ? null : sections[i];
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        class_2826 s = sectionAt(pos.method_10264());
        return s == null ? class_1937.air() : s.method_12254(pos.method_10263() & 15, pos.method_10264() & 15, pos.method_10260() & 15);
    }

    @Override
    public class_2586 method_8321(class_2338 pos) { return blockEntities.get(pos); }

    class_2680 set(class_2338 pos, class_2680 state) {
        return sectionAt(pos.method_10264()).method_12256(pos.method_10263() & 15, pos.method_10264() & 15, pos.method_10260() & 15, state);
    }

    public class_2826 method_38259(int index) { return sections[index]; }

    /** Highest non-air block of the column (chunk-local x, z), or bottomY - 1. */
    public int method_12005(class_2902.class_2903 type, int lx, int lz) {
        // The heightmap type is ignored and any non-air block counts; Minecraft's MOTION_BLOCKING
        // skips blocks without collision and no fluid, such as flowers.
        for (int i = sections.length - 1; i >= 0; i--) {
            if (sections[i].method_38292()) continue;
            for (int y = 15; y >= 0; y--)
                if (!sections[i].method_12254(lx & 15, y, lz & 15).method_26215()) return class_1937.BOTTOM + (i << 4) + y;
        }
        return class_1937.BOTTOM - 1;
    }

    public class_6880<class_1959> method_16359(int qx, int qy, int qz) {
        int i = Math.max(0, Math.min(sections.length - 1, (qy >> 2) - (class_1937.BOTTOM >> 4)));
        return sections[i].biomes.method_12321(qx & 3, qy & 3, qz & 3);
    }

    /** Unloads: each block entity fires BLOCK_ENTITY_UNLOAD, is saved and marked removed. */
    void unload(class_7225.class_7874 registries) {
        if (!loaded) return;
        savedBlockEntities = saveBlockEntities(registries);
        for (class_2586 be : blockEntities.values()) {
            world.fireUnload(be);
            be.method_11012();
        }
        blockEntities.clear();
        loaded = false;
    }

    /** Loads: block entities are recreated from their saved NBT and fire BLOCK_ENTITY_LOAD. */
    void load(class_7225.class_7874 registries) {
        loaded = true;
        for (class_2487 nbt : savedBlockEntities) {
            class_2338 p = new class_2338(nbt.method_10550("x"), nbt.method_10550("y"), nbt.method_10550("z"));
            class_2586 be = class_2586.method_11005(p, method_8320(p), nbt, registries);
            if (be != null) world.addBlockEntity(this, be);
        }
        savedBlockEntities = new ArrayList<>();
    }

    List<class_2487> saveBlockEntities(class_7225.class_7874 registries) {
        if (!loaded) return savedBlockEntities;
        List<class_2487> out = new ArrayList<>();
        for (class_2586 be : blockEntities.values()) out.add(be.method_38242(registries));
        return out;
    }
}
