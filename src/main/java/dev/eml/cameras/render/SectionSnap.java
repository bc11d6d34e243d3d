/*
 * An immutable snapshot of one 16x16x16 section, holding its block states, sky and block light and
 * biomes as captured at tick copiedAt. ids() flattens the states into registry ids on first use.
 * The accessors fall back to defaults when a part is null.
 */
package dev.eml.cameras.render;

import net.minecraft.class_1959;
import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_2804;
import net.minecraft.class_2841;
import net.minecraft.class_6880;

import org.jetbrains.annotations.Nullable;

/** Immutable snapshot of one captured section. */
public final class SectionSnap {
	/**
	 * A shared unloaded marker with copiedAt 0; unloadedAt() stamps a specific tick instead.
	 */
	public static final SectionSnap UNLOADED = new SectionSnap(null, null, null, null, true, false, 0);

	final boolean unloaded;
	final boolean empty;
	final long copiedAt;
	@Nullable private final class_2841<class_2680> states;
	@Nullable final class_2804 sky, block;
	@Nullable final class_2841<class_6880<class_1959>> biomes;
	/**
	 * Volatile so the lazily built table is published to other threads. Racing first callers may
	 * each build one.
	 */
	private volatile short[] ids;

	SectionSnap(@Nullable class_2841<class_2680> states, @Nullable class_2804 sky, @Nullable class_2804 block,
				@Nullable class_2841<class_6880<class_1959>> biomes, boolean unloaded, boolean empty, long copiedAt) {
		this.states = states;
		this.biomes = biomes;
		this.sky = sky;
		this.block = block;
		this.unloaded = unloaded;
		this.empty = empty;
		this.copiedAt = copiedAt;
	}

	static SectionSnap unloadedAt(long tick) {
		return new SectionSnap(null, null, null, null, true, false, tick);
	}

	/** Dense 4096-entry state-id table, built lazily on first read. */
	short[] ids() {
		short[] a = ids;
		if (a == null) {
			a = new short[16 * 16 * 16];
			// With no states, or an empty section, every id stays 0.
			if (states != null && !empty) {
				class_2680 last = null;
				int lastId = 0;
				for (int y = 0; y < 16; y++)
					for (int z = 0; z < 16; z++)
						for (int x = 0; x < 16; x++) {
							class_2680 s = states.method_12321(x, y, z);
							// Neighbouring cells often hold the identical state object, so the
							// previous id is reused and the registry lookup is skipped.
							if (s != last) {
								last = s;
								lastId = class_2248.field_10651.method_10206(s);
							}
							// Index layout y<<8|z<<4|x: for x=3, y=2, z=1 this gives 512+16+3 =
							// 531.
							a[(y << 8) | (z << 4) | x] = (short) lastId;
						}
			}
			ids = a;
		}
		return a;
	}

	@Nullable
	class_6880<class_1959> biome(int x, int y, int z) {
		// Biomes are stored per 4x4x4 cell, so local coordinates are shifted right by 2: x=13
		// reads cell 3.
		return biomes == null ? null : biomes.method_12321(x >> 2, y >> 2, z >> 2);
	}

	/**
	 * With no light data, sky light reads as 15 and block light as 0.
	 */
	int skyLight(int x, int y, int z) { return sky == null ? 15 : sky.method_12139(x, y, z); }
	int blockLight(int x, int y, int z) { return block == null ? 0 : block.method_12139(x, y, z); }
}
