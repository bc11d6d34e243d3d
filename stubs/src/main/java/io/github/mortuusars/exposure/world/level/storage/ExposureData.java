// Stand-in for the photo mod's ExposureData: a picture as palette indices, with who took it and when.
package io.github.mortuusars.exposure.world.level.storage;

import io.github.mortuusars.exposure.world.camera.ExposureType;

import net.minecraft.class_2960;

public record ExposureData(int width, int height, byte[] pixels, class_2960 paletteId, Tag tag) {
    public record Tag(ExposureType type, String creator, long unixTimestamp, boolean isFromFile, boolean wasPrinted) {
    }
}
