// Stand-in for Minecraft's LightingProvider (intermediary class_3568): no stored light, so every section reads null (full sky, no block light).
package net.minecraft;

public class class_3568 {
    public class_3562 method_15562(class_1944 type) {
        return pos -> null;
    }
}
