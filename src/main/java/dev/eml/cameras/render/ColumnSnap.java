/*
 * Holds the 256 surface entries of one column snapshot taken at tick copiedAt: the top height,
 * state id and biome of each entry. rgb() turns them into colours on first use.
 */
package dev.eml.cameras.render;

import dev.eml.cameras.render.bake.BakeTable;

import net.minecraft.class_1959;
import net.minecraft.class_6880;

/** Per-column snapshot of surface heights, state ids and biomes, with lazily computed top colours. */
final class ColumnSnap {
	/**
	 * Marks an entry with no surface; rgb() leaves its colour 0.
	 */
	static final short NONE = Short.MIN_VALUE;
	final boolean unloaded;
	final long copiedAt;
	final short[] top;
	final int[] stateIds;
	final class_6880<class_1959>[] biomes;
	private volatile int[] rgb;

	ColumnSnap(short[] top, int[] stateIds, class_6880<class_1959>[] biomes, boolean unloaded, long copiedAt) {
		this.top = top;
		this.stateIds = stateIds;
		this.biomes = biomes;
		this.unloaded = unloaded;
		this.copiedAt = copiedAt;
	}

	/**
	 * Unloaded snapshots have null arrays, so rgb() is only for loaded ones.
	 */
	static ColumnSnap unloadedAt(long tick) {
		return new ColumnSnap(null, null, null, true, tick);
	}

	/**
	 * Built without a lock, so racing first callers may each build an array. The volatile field
	 * publishes whichever one is written.
	 */
	int[] rgb() {
		int[] c = rgb;
		if (c == null) {
			c = new int[256];
			var table = BlockTable.get();
			var bake = BakeTable.get();
			for (int i = 0; i < 256; i++) {
				if (top[i] == NONE) continue;
				int id = stateIds[i];
				int v = -1;
				// A non-negative baked colour wins. Otherwise the full-shade palette colour of the
				// state's map colour is used. The water flag is set for WATER states and for
				// waterlogged ones.
				if (bake != null) v = bake.topColour(id, biomes[i],
						table.kind[id] == BlockTable.WATER || table.water[id]);
				c[i] = v >= 0 ? v : Palette.base(table.color[id] & 0xff);
			}
			rgb = c;
		}
		return c;
	}
}
