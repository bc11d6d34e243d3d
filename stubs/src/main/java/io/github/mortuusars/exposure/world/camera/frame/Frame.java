// Stand-in for the photo mod's Frame: which exposure a photograph shows, its type and extra data (where, when).
package io.github.mortuusars.exposure.world.camera.frame;

import io.github.mortuusars.exposure.world.camera.ExposureType;
import io.github.mortuusars.exposure.world.level.storage.ExposureIdentifier;

import java.util.LinkedHashMap;
import java.util.Map;

public record Frame(ExposureIdentifier identifier, ExposureType type, Map<String, Object> extraData) {
    public static final String TIMESTAMP = "timestamp";
    public static final String POSITION = "position";
    public static final String YAW = "yaw";
    public static final String PITCH = "pitch";
    public static final String DIMENSION = "dimension";
    public static final String DAY_TIME = "day_time";

    public static Mutable create() {
        return new Mutable();
    }

    public static final class Mutable {
        private ExposureIdentifier identifier;
        private ExposureType type;
        private final Map<String, Object> extraData = new LinkedHashMap<>();

        public Mutable setIdentifier(ExposureIdentifier identifier) {
            this.identifier = identifier;
            return this;
        }

        public Mutable setType(ExposureType type) {
            this.type = type;
            return this;
        }

        public Mutable addExtraData(String key, Object value) {
            extraData.put(key, value);
            return this;
        }

        public Frame toImmutable() {
            return new Frame(identifier, type, Map.copyOf(extraData));
        }
    }
}
