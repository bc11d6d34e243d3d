// Stand-in for Minecraft's ComponentType (intermediary class_9331): a data component type with its save and network codecs.
package net.minecraft;

import com.mojang.serialization.Codec;

public final class class_9331<T> {
    private final Codec<T> codec;
    private class_9331(Codec<T> codec) { this.codec = codec; }

    public static <T> class_9332<T> method_57873() { return new class_9332<>(); }

    /** The save codec, null for transient components. */
    public Codec<T> method_57875() { return codec; }

    @Override public String toString() { return String.valueOf(class_7923.field_49658.method_10221(this)); }

    public static final class class_9332<T> {
        private Codec<T> codec;

        public class_9332<T> method_57881(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        /**
         * The packet codec is dropped here, while Minecraft keeps it for network sync.
         */
        public class_9332<T> method_57882(class_9139<? super io.netty.buffer.ByteBuf, T> packetCodec) {
            return this;
        }

        public class_9331<T> method_57880() { return new class_9331<>(codec); }
    }
}
