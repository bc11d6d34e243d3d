// Stand-in for Minecraft's Bootstrap (intermediary class_2966): registers the vanilla content once.
package net.minecraft;

public final class class_2966 {
    private static boolean done;

    private class_2966() {}

    public static synchronized void method_12851() {
        if (done) return;
        done = true;
        // Touching one field of each class runs its registrations.
        if (class_2246.field_10124 == null || class_1802.field_8162 == null || class_9334.field_49631 == null || class_1299.field_6097 == null)
            throw new IllegalStateException("Bootstrap failed");
    }
}
