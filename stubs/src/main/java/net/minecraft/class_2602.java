// Stand-in for Minecraft's ClientPlayPacketListener (intermediary class_2602): type argument of client-bound packets.
package net.minecraft;

public interface class_2602 {}
