/*
 * Immutable description of a recorded disc, carried on item stacks. CODEC persists all five fields
 * and STREAM_CODEC sends them over the network, while the with methods return altered copies.
 */
package dev.eml.cameras.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** What a video disc holds, stored on the item stack. */
public record DiscData(int id, String label, int frames, int capacity, int fps) {
    /**
     * VideoDiscItem shows a disc whose id is 0 as blank and returns this value for stacks that
     * carry no disc data.
     */
    public static final DiscData EMPTY = new DiscData(0, "", 0, 0, 0);

    /**
     * Every field is optional on read, and a missing one takes the same value it has in EMPTY.
     */
    public static final Codec<DiscData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.optionalFieldOf("id", 0).forGetter(DiscData::id),
            Codec.STRING.optionalFieldOf("label", "").forGetter(DiscData::label),
            Codec.INT.optionalFieldOf("frames", 0).forGetter(DiscData::frames),
            Codec.INT.optionalFieldOf("capacity", 0).forGetter(DiscData::capacity),
            Codec.INT.optionalFieldOf("fps", 0).forGetter(DiscData::fps)
    ).apply(i, DiscData::new));

    public static final class_9139<ByteBuf, DiscData> STREAM_CODEC = class_9139.method_56906(
            class_9135.field_48550, DiscData::id,
            class_9135.field_48554, DiscData::label,
            class_9135.field_48550, DiscData::frames,
            class_9135.field_48550, DiscData::capacity,
            class_9135.field_48550, DiscData::fps,
            DiscData::new);

    public DiscData withLabel(String label) {
        return new DiscData(id, label, frames, capacity, fps);
    }

    /**
     * Replaces only the three length fields, keeping id and label.
     */
    public DiscData withLength(int frames, int capacity, int fps) {
        return new DiscData(id, label, frames, capacity, fps);
    }
}
