package dev.eml.cameras.render;

import java.util.stream.IntStream;

import net.minecraft.class_3620;

/**
 * The map-colour palette: 256 entries where 0-3 stay transparent and
 * the valid entries among 4-255 are the game's map colours at their
 * four shades, built from the map colour table.
 */
public final class Palette {
	private Palette() {}

	public static final int VERSION = 1;
	public static final int SIZE = 256;

	/** RGB888 of each entry; invalid entries are 0. */
	private static final int[] RGB;
	private static final boolean[] VALID;

	static {
		// base colour of each map colour scaled by the shade multipliers
		int[] shade = {180, 220, 255, 135};
		RGB = new int[SIZE];
		VALID = new boolean[SIZE];
		for (int i = 4; i < SIZE; i++) {
			// i>>2 is the colour id and i&3 the shade, matching index().
			var c = class_3620.method_38479(Math.min(63, i >> 2));
			if (c == class_3620.field_16008 || c.field_16021 != i >> 2) continue; // gap
			int m = shade[i & 3];
			int r = (c.field_16011 >> 16 & 255) * m / 255;
			int g = (c.field_16011 >> 8 & 255) * m / 255;
			int b = (c.field_16011 & 255) * m / 255;
			RGB[i] = r << 16 | g << 8 | b;
			VALID[i] = true;
		}
	}

	private static final byte[] LUT;

	static {
		// 64^3 nearest-entry table over 6-bit-per-channel RGB
		int[] valid = IntStream.range(4, SIZE).filter(i -> VALID[i]).toArray();
		// 64^3 = 262144 entries, indexed r<<12 | g<<6 | b with 6-bit channels.
		LUT = new byte[64 << 12];
		for (int r = 0; r < 64; r++) for (int g = 0; g < 64; g++) for (int b = 0; b < 64; b++) {
			// Expands 6 bits back to 0..255: 63 maps to 255 and 32 to 129.
			LUT[r << 12 | g << 6 | b] = (byte) nearestSlow(valid, r * 255 / 63, g * 255 / 63, b * 255 / 63);
		}
	}

	private static final int[] BAYER = {0, 8, 2, 10, 12, 4, 14, 6, 3, 11, 1, 9, 15, 7, 13, 5};

	/** RGB888 of a (valid) palette entry. */
	public static int rgb(int index) { return RGB[index & 0xff]; }

	/** True for the real table entries, false for the transparent gaps. */
	public static boolean valid(int index) { return VALID[index & 0xff]; }

	/** RGB of a map colour id at the full-brightness shade. */
	public static int base(int mapColorId) { return RGB[mapColorId << 2 | 2]; }

	/** Index for a colour + shade pair, matching the game's packed id. */
	public static int index(class_3620 c, int shade) { return c.field_16021 << 2 | shade; }

	/** Nearest valid palette entry for an RGB colour; channels are clamped to 0-255. */
	public static int nearest(int r, int g, int b) {
		r = r < 0 ? 0 : r > 255 ? 255 : r;
		g = g < 0 ? 0 : g > 255 ? 255 : g;
		b = b < 0 ? 0 : b > 255 ? 255 : b;
		// >>2 drops the low two bits, so 255 becomes 63.
		return LUT[r >> 2 << 12 | g >> 2 << 6 | b >> 2] & 0xff;
	}

	/** 4x4 ordered-dither nearest. */
	public static int dithered(int rgb, int x, int y, int amount) {
		// The Bayer value 0..15 maps to -15..15, scaled by amount/32. With amount 32 the offset is
		// ±15; with 16 it is about ±7.
		int d = (BAYER[(y & 3) << 2 | (x & 3)] * 2 - 15) * amount / 32;
		return nearest((rgb >> 16 & 255) + d, (rgb >> 8 & 255) + d, (rgb & 255) + d);
	}

	/** Nearest palette entry by weighted squared RGB distance (weights 3, 4, 2). */
	private static int nearestSlow(int[] valid, int r, int g, int b) {
		// Also the result if no entry were valid.
		int best = 4; // 0-3 are transparent; never snap content to them
		long bestD = Long.MAX_VALUE;
		for (int i : valid) {
			int c = RGB[i];
			int dr = (c >> 16 & 255) - r, dg = (c >> 8 & 255) - g, db = (c & 255) - b;
			long d = 3L * dr * dr + 4L * dg * dg + 2L * db * db;
			if (d < bestD) { bestD = d; best = i; }
		}
		return best;
	}
}
