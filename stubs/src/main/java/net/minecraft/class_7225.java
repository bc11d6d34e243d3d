// Stand-in for Minecraft's RegistryWrapper (intermediary class_7225); class_7874 is the opaque lookup passed to NBT methods.
package net.minecraft;

public interface class_7225 {
    interface class_7874 {}
}
