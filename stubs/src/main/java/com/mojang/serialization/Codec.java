// Stand-in for DataFixerUpper's Codec: turns a value into plain Java data (maps, lists, numbers, strings) and back.
package com.mojang.serialization;

import java.util.Map;
import java.util.function.Function;

public interface Codec<A> {
    Object encode(A value);

    A decode(Object data);

    Codec<Integer> INT = of(v -> v, d -> ((Number) d).intValue());
    Codec<String> STRING = of(v -> v, d -> (String) d);

    private static <A> Codec<A> of(Function<A, Object> encoder, Function<Object, A> decoder) {
        return new Codec<>() {
            public Object encode(A value) {
                return encoder.apply(value);
            }

            public A decode(Object data) {
                return decoder.apply(data);
            }
        };
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(b -> encode(from.apply(b)), d -> to.apply(decode(d)));
    }

    /** A named field of a record; a missing field decodes as the default. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            public A decode(Map<String, ?> map) {
                Object d = map.get(name);
                return d == null ? defaultValue : codec.decode(d);
            }

            public void encode(A value, Map<String, Object> map) {
                // Always writes the field; DataFixerUpper leaves out a value equal to the default.
                map.put(name, codec.encode(value));
            }
        };
    }
}
