// Stand-in for Minecraft's PacketCodec (intermediary class_9139): writes a value to a buffer and reads it back.
package net.minecraft;

import com.mojang.datafixers.util.Function5;
import java.util.function.Function;

public interface class_9139<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    static <B, C, T1, T2, T3, T4, T5> class_9139<B, C> method_56906(
            class_9139<? super B, T1> c1, Function<C, T1> g1, class_9139<? super B, T2> c2, Function<C, T2> g2,
            class_9139<? super B, T3> c3, Function<C, T3> g3, class_9139<? super B, T4> c4, Function<C, T4> g4,
            class_9139<? super B, T5> c5, Function<C, T5> g5, Function5<T1, T2, T3, T4, T5, C> to) {
        return new class_9139<>() {
            @Override public C decode(B buf) {
                return to.apply(c1.decode(buf), c2.decode(buf), c3.decode(buf), c4.decode(buf), c5.decode(buf));
            }

            @Override public void encode(B buf, C v) {
                c1.encode(buf, g1.apply(v));
                c2.encode(buf, g2.apply(v));
                c3.encode(buf, g3.apply(v));
                c4.encode(buf, g4.apply(v));
                c5.encode(buf, g5.apply(v));
            }
        };
    }
}
