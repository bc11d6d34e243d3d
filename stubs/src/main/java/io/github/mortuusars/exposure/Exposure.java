// Stand-in for the photo mod's main class: its photograph item and data components, registered by its initializer.
package io.github.mortuusars.exposure;

import io.github.mortuusars.exposure.world.camera.ExposureType;
import io.github.mortuusars.exposure.world.camera.frame.Frame;

import java.util.function.Supplier;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_9331;

public class Exposure implements ModInitializer {
    public static final String ID = "exposure";

    @Override
    public void onInitialize() {
        Items.photograph = class_2378.method_10230(class_7923.field_41178, class_2960.method_60655(ID, "photograph"),
                new class_1792(new class_1792.class_1793().method_7889(1)));
        class_2378.method_10230(class_7923.field_49658, class_2960.method_60655(ID, "photograph_frame"), DataComponents.PHOTOGRAPH_FRAME);
        class_2378.method_10230(class_7923.field_49658, class_2960.method_60655(ID, "photograph_type"), DataComponents.PHOTOGRAPH_TYPE);
    }

    public static final class Items {
        private static class_1792 photograph;
        public static final Supplier<class_1792> PHOTOGRAPH = () -> photograph;
    }

    public static final class DataComponents {
        public static final class_9331<Frame> PHOTOGRAPH_FRAME = class_9331.<Frame>method_57873().method_57880();
        public static final class_9331<ExposureType> PHOTOGRAPH_TYPE = class_9331.<ExposureType>method_57873().method_57880();
    }
}
