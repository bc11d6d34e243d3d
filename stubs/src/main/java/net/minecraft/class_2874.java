// Stand-in for Minecraft's DimensionType (intermediary class_2874): sky light, ceiling, ultrawarm, ambient light.
package net.minecraft;

public record class_2874(boolean comp_642, boolean comp_643, boolean comp_644, float comp_656) {
}
