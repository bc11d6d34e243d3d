// Stand-in for Minecraft's BlockHitResult (intermediary class_3965): where a block was clicked.
package net.minecraft;

public class class_3965 {
    private final class_2338 blockPos;

    /**
     * Only the block position is kept here; BlockHitResult also stores the hit position, side and
     * inside flag.
     */
    public class_3965(class_243 pos, class_2350 side, class_2338 blockPos, boolean inside) {
        this.blockPos = blockPos;
    }

    public class_2338 method_17777() { return blockPos; }
}
