// Stand-in for the photo mod's ExposureType: the kind of film a picture was taken on.
package io.github.mortuusars.exposure.world.camera;

public enum ExposureType {
    COLOR
}
