// Stand-in for the photo mod's ExposureIdentifier: the id an exposure is stored under.
package io.github.mortuusars.exposure.world.level.storage;

public record ExposureIdentifier(String id) {
    public static String createId(String... parts) {
        return String.join("_", parts);
    }

    public static ExposureIdentifier id(String id) {
        return new ExposureIdentifier(id);
    }
}
