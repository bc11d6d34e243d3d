// Stand-in for DataFixerUpper's MapCodec: reads and writes a value as entries of a map.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public abstract class MapCodec<A> {
    public abstract A decode(Map<String, ?> map);

    public abstract void encode(A value, Map<String, Object> map);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    /** Writes nothing and decodes to the supplied value. */
    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            public A decode(Map<String, ?> map) {
                return value.get();
            }

            public void encode(A v, Map<String, Object> map) {
            }
        };
    }
}
