/*
 * Declares the video recorder block, which passes each job to its VideoRecorderBlockEntity. It
 * creates one entity per placed block, ticks it on the server only, opens its menu when a player
 * uses the block on the server, and reads the comparator signal from it. When the block is
 * replaced by a different block, the entity is told it is broken, its contents are dropped and
 * neighbours are notified, all before the parent's removal logic runs.
 */
package dev.eml.cameras.block;

import com.mojang.serialization.MapCodec;

import dev.eml.cameras.Registration;

import net.minecraft.class_1264;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import org.jetbrains.annotations.Nullable;

/** The video recorder block. Its block entity holds the disc, maps and prints, and is the menu provider. */
public class VideoRecorderBlock extends class_2248 implements class_2343 {
    public static final MapCodec<VideoRecorderBlock> CODEC = method_54094(VideoRecorderBlock::new);

    public VideoRecorderBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected MapCodec<VideoRecorderBlock> method_53969() {
        return CODEC;
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new VideoRecorderBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        // Recording runs on the server only.
        if (level.field_9236 || type != Registration.VIDEO_RECORDER_BE) return null;
        return (l, p, s, be) -> ((VideoRecorderBlockEntity) be).serverTick();
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
        // Only the server side opens the menu, but both sides return field_5812.
        if (!level.field_9236 && level.method_8321(pos) instanceof VideoRecorderBlockEntity be) player.method_17355(be);
        return class_1269.field_5812;
    }

    @Override
    protected boolean method_9498(class_2680 state) {
        return true;
    }

    @Override
    protected int method_9572(class_2680 state, class_1937 level, class_2338 pos) {
        // Gives 0 when no recorder entity is at pos.
        return level.method_8321(pos) instanceof VideoRecorderBlockEntity be ? be.comparatorSignal() : 0;
    }

    @Override
    protected void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean moved) {
        // The check compares blocks, not states, so a state change on the same block keeps the
        // contents in place; only a real replacement runs onBroken, the drop and the neighbour
        // update.
        if (state.method_26204() != newState.method_26204() && level.method_8321(pos) instanceof VideoRecorderBlockEntity be) {
            be.onBroken();
            class_1264.method_5451(level, pos, be);
            level.method_8455(pos, this);
        }
        super.method_9536(state, level, pos, newState, moved);
    }
}
