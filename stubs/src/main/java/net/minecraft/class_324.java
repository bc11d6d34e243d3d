// Stand-in for Minecraft's BlockColors (intermediary class_324): colour providers per block.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_324 {
    /** A block's colour provider: 0xRRGGBB for the tint index. */
    public interface Provider { int getColor(class_2680 state, class_1920 world, class_2338 pos, int tintIndex); }

    private final Map<class_2248, Provider> providers = new HashMap<>();

    public void register(Provider provider, class_2248... blocks) { for (class_2248 b : blocks) providers.put(b, provider); }

    public int method_1697(class_2680 state, class_1920 world, class_2338 pos, int tintIndex) {
        Provider p = providers.get(state.method_26204());
        return p == null ? -1 : p.getColor(state, world, pos, tintIndex);
    }
}
