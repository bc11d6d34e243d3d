// Stand-in for Minecraft's PacketCodecs (intermediary class_9135): var-int and UTF-8 string codecs.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;

public final class class_9135 {
    private class_9135() {}

    public static final class_9139<ByteBuf, Integer> field_48550 = new class_9139<>() {
        @Override public Integer decode(ByteBuf buf) {
            int v = 0;
            for (int shift = 0; ; shift += 7) {
                if (shift >= 35) throw new IllegalArgumentException("VarInt too big");
                byte b = buf.readByte();
                v |= (b & 0x7F) << shift;
                if ((b & 0x80) == 0) return v;
            }
        }

        @Override public void encode(ByteBuf buf, Integer value) {
            int v = value;
            while ((v & ~0x7F) != 0) {
                buf.writeByte(v & 0x7F | 0x80);
                v >>>= 7;
            }
            buf.writeByte(v);
        }
    };

    public static final class_9139<ByteBuf, String> field_48554 = new class_9139<>() {
        @Override public String decode(ByteBuf buf) {
            int n = field_48550.decode(buf);
            // Minecraft also rejects a negative length, and throws netty's DecoderException rather
            // than IllegalArgumentException; this stub does neither.
            if (n > 32767 * 3) throw new IllegalArgumentException("String too long");
            String s = buf.readCharSequence(n, StandardCharsets.UTF_8).toString();
            if (s.length() > 32767) throw new IllegalArgumentException("String too long");
            return s;
        }

        @Override public void encode(ByteBuf buf, String s) {
            // Minecraft throws netty's EncoderException here, not IllegalArgumentException.
            if (s.length() > 32767) throw new IllegalArgumentException("String too long");
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            field_48550.encode(buf, b.length);
            buf.writeBytes(b);
        }
    };
}
