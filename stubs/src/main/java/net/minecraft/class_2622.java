// Stand-in for Minecraft's BlockEntityUpdateS2CPacket (intermediary class_2622): a block entity's update tag for clients.
package net.minecraft;

public final class class_2622 implements class_2596<class_2602> {
    /**
     * Only the tag is kept; Minecraft's packet also carries the position and type.
     */
    private final class_2487 nbt;

    private class_2622(class_2487 nbt) { this.nbt = nbt; }

    public static class_2622 method_38585(class_2586 be) {
        return new class_2622(be.method_16887(new class_5455.class_6890()));
    }
}
