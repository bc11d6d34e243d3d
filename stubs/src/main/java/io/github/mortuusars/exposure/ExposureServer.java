// Stand-in for the photo mod's server side: an in-memory repository of exposures by id.
package io.github.mortuusars.exposure;

import io.github.mortuusars.exposure.world.level.storage.ExposureData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ExposureServer {
    private static final Repository REPOSITORY = new Repository();

    private ExposureServer() {
    }

    public static Repository exposureRepository() {
        return REPOSITORY;
    }

    public static final class Repository {
        private final Map<String, ExposureData> exposures = new ConcurrentHashMap<>();

        public void save(String id, ExposureData data) {
            exposures.put(id, data);
        }

        /** Null when nothing is stored under id. */
        public ExposureData get(String id) {
            return exposures.get(id);
        }
    }
}
