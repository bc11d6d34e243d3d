// Stand-in for Minecraft's VoxelShape (intermediary class_265): a list of boxes in block-local coordinates.
package net.minecraft;

import java.util.List;

public final class class_265 {
    private final List<class_238> boxes;

    class_265(List<class_238> boxes) { this.boxes = List.copyOf(boxes); }

    /**
     * Returns the boxes exactly as built, while the game's shape merges touching or overlapping
     * boxes before listing them.
     */
    public List<class_238> method_1090() { return boxes; }

    public boolean method_1110() { return boxes.isEmpty(); }

    public class_238 method_1107() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        double[] b = {1 / 0d, 1 / 0d, 1 / 0d, -1 / 0d, -1 / 0d, -1 / 0d};
        for (class_238 x : boxes) {
            b[0] = Math.min(b[0], x.field_1323);
            b[1] = Math.min(b[1], x.field_1322);
            b[2] = Math.min(b[2], x.field_1321);
            b[3] = Math.max(b[3], x.field_1320);
            b[4] = Math.max(b[4], x.field_1325);
            b[5] = Math.max(b[5], x.field_1324);
        }
        return new class_238(b[0], b[1], b[2], b[3], b[4], b[5]);
    }
}
