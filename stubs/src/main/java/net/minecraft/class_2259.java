// Stand-in for Minecraft's BlockArgumentParser (intermediary class_2259): writes a state as "ns:block[prop=value,...]".
package net.minecraft;

import java.util.Map;
import java.util.StringJoiner;

public final class class_2259 {
    private class_2259() {}

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static String method_9685(class_2680 state) {
        String id = String.valueOf(class_7923.field_41175.method_10221(state.method_26204()));
        if (state.method_11656().isEmpty()) return id;
        StringJoiner j = new StringJoiner(",", "[", "]");
        for (Map.Entry<class_2769<?>, Comparable<?>> e : state.method_11656().entrySet())
            j.add(e.getKey().method_11899() + "=" + ((class_2769) e.getKey()).method_11901(e.getValue()));
        return id + j;
    }
}
