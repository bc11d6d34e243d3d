package dev.eml.cameras.render;

/** A captured frame: row-major palette indices, values 0-255. */
public record Frame(int width, int height, byte[] pixels) {
	/**
	 * Masking turns the signed byte into 0..255. There is no bounds check beyond the array's own.
	 */
	public int get(int x, int y) { return pixels[y * width + x] & 0xFF; }
}
