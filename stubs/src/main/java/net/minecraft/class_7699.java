// Stand-in for Minecraft's FeatureSet (intermediary class_7699): a set of feature flags.
package net.minecraft;

public final class class_7699 {}
