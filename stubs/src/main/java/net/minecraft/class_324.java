// Stand-in for Minecraft's BlockColors (intermediary class_324): no block of the stand-in client has a colour provider.
package net.minecraft;

public class class_324 {
    /** -1: the block has no colour provider. */
    public int method_1697(class_2680 state, class_1920 world, class_2338 pos, int tintIndex) {
        return -1;
    }
}
