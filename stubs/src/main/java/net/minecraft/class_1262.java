// Stand-in for Minecraft's Inventories (intermediary class_1262): saving and loading slot lists.
package net.minecraft;

public final class class_1262 {
    private class_1262() {}

    public static class_2487 method_5426(class_2487 tag, class_2371<class_1799> stacks, class_7225.class_7874 registries) {
        class_2499 list = new class_2499();
        for (int i = 0; i < stacks.size(); i++) {
            class_1799 s = stacks.get(i);
            if (s.method_7960()) continue;
            class_2487 c = (class_2487) s.method_57358(registries);
            c.method_10567("Slot", (byte) i);
            list.add(c);
        }
        tag.method_10566("Items", list);
        return tag;
    }

    public static void method_5429(class_2487 tag, class_2371<class_1799> stacks, class_7225.class_7874 registries) {
        for (class_2520 e : tag.method_10554("Items", 10)) {
            class_2487 c = (class_2487) e;
            int slot = c.method_10571("Slot") & 255;
            if (slot < stacks.size()) stacks.set(slot, class_1799.method_57360(registries, c).orElse(class_1799.field_8037));
        }
    }
}
