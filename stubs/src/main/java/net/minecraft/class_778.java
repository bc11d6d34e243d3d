// Stand-in for Minecraft's BlockModelRenderer (intermediary class_778): emits a model's quads and records each draw.
package net.minecraft;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class class_778 {
    /** One model drawn: the model, its light value and the pose matrix it was drawn with. */
    public record Draw(class_1087 model, int light, Matrix4f pose) {
        @Override public String toString() {
            return "model " + model + " light " + light + " pose " + pose.toString(new DecimalFormat("0.###")).trim().replaceAll("\\s+", " ");
        }
    }

    private final List<Draw> drawn = new ArrayList<>();

    public List<Draw> drawn() { return drawn; }

    public void method_3367(class_4587.class_4665 entry, class_4588 out, class_2680 state, class_1087 model,
                            float r, float g, float b, int light, int overlay) {
        // Applied to every quad here, while the game tints only quads with a tint index and draws
        // the rest white.
        int argb = 0xFF000000 | (int) (r * 255) << 16 | (int) (g * 255) << 8 | (int) (b * 255);
        List<class_2350> faces = new ArrayList<>(List.of(class_2350.values()));
        faces.add(null);
        for (class_2350 d : faces)
            for (class_777 q : model.method_4707(state, d, class_5819.method_43049(42))) {
                int[] v = q.method_3357();
                class_2350 f = q.method_3358();
                for (int i = 0; i < 4; i++)
                    vertex(out, entry, Float.intBitsToFloat(v[i * 8]), Float.intBitsToFloat(v[i * 8 + 1]), Float.intBitsToFloat(v[i * 8 + 2]),
                        argb, Float.intBitsToFloat(v[i * 8 + 4]), Float.intBitsToFloat(v[i * 8 + 5]), overlay, light,
                        f.method_10148(), f.method_10164(), f.method_10165());
            }
        // Each call is logged with a copy of the pose, so later pose changes leave the record
        // intact.
        drawn.add(new Draw(model, light, new Matrix4f(entry.method_23761())));
    }

    /** One vertex, position and normal transformed by the pose entry: vertex, color, texture, overlay, light, normal. */
    static void vertex(class_4588 out, class_4587.class_4665 e, float x, float y, float z, int argb, float u, float v,
                       int overlay, int light, float nx, float ny, float nz) {
        Vector3f p = e.method_23761().transformPosition(x, y, z, new Vector3f());
        Vector3f n = e.method_23762().transform(nx, ny, nz, new Vector3f()).normalize();
        out.method_22912(p.x, p.y, p.z).method_1336(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, argb >>> 24)
            .method_22913(u, v).method_60796(overlay & 0xFFFF, overlay >>> 16).method_22921(light & 0xFFFF, light >>> 16)
            .method_22914(n.x, n.y, n.z);
    }
}
