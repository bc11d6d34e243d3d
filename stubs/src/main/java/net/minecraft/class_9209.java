// Stand-in for Minecraft's MapIdComponent (intermediary class_9209): a map id.
package net.minecraft;

import java.io.Serializable;

public record class_9209(int id) implements Serializable {}
