// Stand-in for the photo mod's ColorPalette: the ARGB colours a photo's pixel indices refer to.
package io.github.mortuusars.exposure.data;

public record ColorPalette(int[] colors) {
}
