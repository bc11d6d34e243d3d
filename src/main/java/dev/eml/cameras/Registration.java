/*
 * Creates and registers, in static field order, the mod's two blocks, their block-entity types,
 * two data component types, three items and the recorder menu type, all under the mod's namespace.
 * Field order matters, because the block-entity types and block items refer to blocks that must
 * already be created above them. All fields are set when the class is first loaded. init only
 * lists the three items in ComputerCraft's creative tab and is called once from
 * CCCameras.onInitialize.
 */
package dev.eml.cameras;

import com.mojang.serialization.Codec;

import dev.eml.cameras.block.CameraBlock;
import dev.eml.cameras.block.CameraBlockEntity;
import dev.eml.cameras.block.VideoRecorderBlock;
import dev.eml.cameras.block.VideoRecorderBlockEntity;
import dev.eml.cameras.block.VideoRecorderMenu;
import dev.eml.cameras.item.DiscData;
import dev.eml.cameras.item.VideoDiscItem;

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1747;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2498;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_3619;
import net.minecraft.class_3620;
import net.minecraft.class_3917;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7701;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9135;
import net.minecraft.class_9331;

public final class Registration {
    private Registration() {}

    /**
     * Both blocks share a sound group but differ in map colour and strength values, and only the
     * camera adds the two extra settings chained at the end.
     */
    public static final CameraBlock CAMERA = class_2378.method_10230(class_7923.field_41175, CCCameras.id("camera"),
            new CameraBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_16005)
                    .method_9629(1.5f, 6.0f).method_9626(class_2498.field_11533)
                    .method_22488().method_50012(class_3619.field_15971)));

    public static final VideoRecorderBlock VIDEO_RECORDER = class_2378.method_10230(class_7923.field_41175, CCCameras.id("video_recorder"),
            new VideoRecorderBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_15978)
                    .method_9629(2.0f, 6.0f).method_9626(class_2498.field_11533)));

    /**
     * Each block-entity type may only exist in the one block given here, and build receives null
     * for its type argument.
     */
    public static final class_2591<CameraBlockEntity> CAMERA_BE = class_2378.method_10230(class_7923.field_41181, CCCameras.id("camera"),
            class_2591.class_2592.method_20528(CameraBlockEntity::new, CAMERA).method_11034(null));
    public static final class_2591<VideoRecorderBlockEntity> VIDEO_RECORDER_BE = class_2378.method_10230(class_7923.field_41181, CCCameras.id("video_recorder"),
            class_2591.class_2592.method_20528(VideoRecorderBlockEntity::new, VIDEO_RECORDER).method_11034(null));

    /**
     * Int component carrying a camera id, with one codec for saved data and one stream codec for
     * network sync.
     */
    public static final class_9331<Integer> CAMERA_ID = class_2378.method_10230(class_7923.field_49658, CCCameras.id("camera_id"),
            class_9331.<Integer>method_57873().method_57881(Codec.INT).method_57882(class_9135.field_48550).method_57880());
    /**
     * Component carrying DiscData, saved with DiscData.CODEC and synced with
     * DiscData.STREAM_CODEC.
     */
    public static final class_9331<DiscData> DISC = class_2378.method_10230(class_7923.field_49658, CCCameras.id("disc"),
            class_9331.<DiscData>method_57873().method_57881(DiscData.CODEC).method_57882(DiscData.STREAM_CODEC).method_57880());

    public static final class_1747 CAMERA_ITEM = class_2378.method_10230(class_7923.field_41178, CCCameras.id("camera"),
            new class_1747(CAMERA, new class_1792.class_1793()));
    public static final class_1747 VIDEO_RECORDER_ITEM = class_2378.method_10230(class_7923.field_41178, CCCameras.id("video_recorder"),
            new class_1747(VIDEO_RECORDER, new class_1792.class_1793()));
    /**
     * Disc stacks are limited to size 1, so each stack holds exactly one DISC value.
     */
    public static final VideoDiscItem VIDEO_DISC = class_2378.method_10230(class_7923.field_41178, CCCameras.id("video_disc"),
            new VideoDiscItem(new class_1792.class_1793().method_7889(1)));

    /**
     * Menu type built from VideoRecorderMenu's constructor; on the client, CCCamerasClient pairs
     * it with VideoRecorderScreen.
     */
    public static final class_3917<VideoRecorderMenu> VIDEO_RECORDER_MENU = class_2378.method_10230(class_7923.field_41187,
            CCCameras.id("video_recorder"), new class_3917<>(VideoRecorderMenu::new, class_7701.field_40182));

    /** ComputerCraft's creative tab, where our items are listed. */
    public static final class_5321<class_1761> CC_TAB =
            class_5321.method_29179(class_7924.field_44688, class_2960.method_60655("computercraft", "tab"));

    /**
     * The listener adds the camera, the recorder and the disc, in that order, each time the tab's
     * entries are built.
     */
    static void init() {
        ItemGroupEvents.modifyEntriesEvent(CC_TAB).register(entries -> {
            entries.method_45421(CAMERA_ITEM);
            entries.method_45421(VIDEO_RECORDER_ITEM);
            entries.method_45421(VIDEO_DISC);
        });
    }
}
