// Stand-in for DataFixerUpper's RecordCodecBuilder: a record codec built from field codecs and getters.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Function5;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this.field = field;
        this.getter = getter;
    }

    private void write(O value, Map<String, Object> map) {
        field.encode(getter.apply(value), map);
    }

    /** The record encodes to a Map of its fields. */
    public static <O> Codec<O> create(Function<Instance<O>, MapCodec<O>> builder) {
        MapCodec<O> fields = builder.apply(new Instance<>());
        return new Codec<>() {
            public Object encode(O value) {
                Map<String, Object> map = new LinkedHashMap<>();
                fields.encode(value, map);
                return map;
            }

            @SuppressWarnings("unchecked")
            public O decode(Object data) {
                // Data that is not a Map throws ClassCastException here; DataFixerUpper returns an
                // error result instead.
                return fields.decode((Map<String, ?>) data);
            }
        };
    }

    public static final class Instance<O> {
        public <T1, T2, T3, T4, T5> Group5<O, T1, T2, T3, T4, T5> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2,
                RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5) {
            return new Group5<>(f1, f2, f3, f4, f5);
        }
    }

    public record Group5<O, T1, T2, T3, T4, T5>(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2,
            RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5) {
        public MapCodec<O> apply(Instance<O> instance, Function5<T1, T2, T3, T4, T5, O> constructor) {
            return new MapCodec<>() {
                public O decode(Map<String, ?> map) {
                    return constructor.apply(f1.field.decode(map), f2.field.decode(map), f3.field.decode(map),
                            f4.field.decode(map), f5.field.decode(map));
                }

                public void encode(O value, Map<String, Object> map) {
                    f1.write(value, map);
                    f2.write(value, map);
                    f3.write(value, map);
                    f4.write(value, map);
                    f5.write(value, map);
                }
            };
        }
    }
}
