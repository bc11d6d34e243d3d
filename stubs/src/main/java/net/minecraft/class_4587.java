// Stand-in for Minecraft's MatrixStack (intermediary class_4587): a stack of position and normal matrices (JOML).
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() { stack.push(new class_4665(new Matrix4f(), new Matrix3f())); }

    public void method_22903() { class_4665 e = stack.peek(); stack.push(new class_4665(new Matrix4f(e.pos), new Matrix3f(e.normal))); }
    public void method_22909() { stack.pop(); }
    public class_4665 method_23760() { return stack.peek(); }
    public void method_22904(double x, double y, double z) { method_46416((float) x, (float) y, (float) z); }
    public void method_46416(float x, float y, float z) { stack.peek().pos.translate(x, y, z); }

    /**
     * The normal matrix always takes the reciprocal scale here, even for uniform factors, which
     * MatrixStack treats apart.
     */
    public void method_22905(float x, float y, float z) {
        class_4665 e = stack.peek();
        e.pos.scale(x, y, z);
        e.normal.scale(1f / x, 1f / y, 1f / z); // consumers normalise the transformed normal
    }

    public void method_22907(Quaternionf q) { class_4665 e = stack.peek(); e.pos.rotate(q); e.normal.rotate(q); }

    public static final class class_4665 {
        final Matrix4f pos;
        final Matrix3f normal;

        class_4665(Matrix4f pos, Matrix3f normal) { this.pos = pos; this.normal = normal; }

        public Matrix4f method_23761() { return pos; }
        public Matrix3f method_23762() { return normal; }
    }
}
