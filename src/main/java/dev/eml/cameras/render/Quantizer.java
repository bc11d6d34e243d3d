package dev.eml.cameras.render;

/**
 * Maps RGB888 pixels to the nearest entry of a given ARGB palette,
 * using the same weighted distance as Palette. Entries with alpha
 * below 50% are never used.
 */
public final class Quantizer {
	private final int[] rgb;
	private final boolean[] usable;
	private volatile byte[] lut;

	/** Uses at most the first 256 ARGB entries. */
	public Quantizer(int[] argb) {
		// Indices are stored in bytes, so entries beyond 256 are ignored.
		int n = Math.min(256, argb.length);
		this.rgb = new int[n];
		this.usable = new boolean[n];
		for (int i = 0; i < n; i++) {
			rgb[i] = argb[i] & 0xFFFFFF;
			// Alpha of at least 128 counts as opaque enough to use.
			usable[i] = argb[i] >>> 24 >= 128;
		}
	}

	/** RGB888 -> palette index, with a 4x4 ordered dither offset applied first. */
	public int dithered(int c, int x, int y, int amount) {
		// Same offset formula as Palette.dithered: -15..15 scaled by amount/32.
		int d = (BAYER[(y & 3) << 2 | (x & 3)] * 2 - 15) * amount / 32;
		int r = clamp((c >> 16 & 255) + d), g = clamp((c >> 8 & 255) + d), b = clamp((c & 255) + d);
		return table()[r >> 2 << 12 | g >> 2 << 6 | b >> 2] & 0xFF;
	}

	/** 64^3 nearest-index table, built once per palette. */
	private byte[] table() {
		byte[] t = lut;
		// Double-checked under this instance's lock; lut is volatile so the filled table is
		// published whole.
		if (t == null) synchronized (this) {
			t = lut;
			if (t == null) {
				t = new byte[64 << 12];
				for (int r = 0; r < 64; r++) for (int g = 0; g < 64; g++) for (int b = 0; b < 64; b++) {
					t[r << 12 | g << 6 | b] = (byte) nearest(r * 255 / 63, g * 255 / 63, b * 255 / 63);
				}
				lut = t;
			}
		}
		return t;
	}

	private static final int[] BAYER = {0, 8, 2, 10, 12, 4, 14, 6, 3, 11, 1, 9, 15, 7, 13, 5};
	private static int clamp(int v) { return v < 0 ? 0 : v > 255 ? 255 : v; }

	private int nearest(int r, int g, int b) {
		// If no entry is usable, every colour maps to 0.
		int best = 0;
		long bestD = Long.MAX_VALUE;
		for (int i = 0; i < rgb.length; i++) {
			if (!usable[i]) continue;
			int c = rgb[i];
			int dr = (c >> 16 & 255) - r, dg = (c >> 8 & 255) - g, db = (c & 255) - b;
			// same weights as Palette.nearestSlow
			long d = 3L * dr * dr + 4L * dg * dg + 2L * db * db;
			if (d < bestD) { bestD = d; best = i; }
		}
		return best;
	}
}
