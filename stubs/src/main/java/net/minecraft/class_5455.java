// Stand-in for Minecraft's DynamicRegistryManager (intermediary class_5455): an opaque registry access.
package net.minecraft;

public interface class_5455 {
    final class class_6890 implements class_5455, class_7225.class_7874 {
        public class_6890() {}
    }
}
