package dev.eml.cameras.compat;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

/**
 * Optional integration with the Exposure mod: tells whether it is installed and whether an item
 * is one of its photo papers.
 */
public final class ExposureCompat {
	/**
	 * Exposure's photo paper item tag ({@code exposure:photo_papers}).
	 */
	public static final class_6862<class_1792> PHOTO_PAPERS = class_6862.method_40092(class_7924.field_41197, class_2960.method_60655("exposure", "photo_papers"));

	/**
	 * Read once when the class loads.
	 */
	private static final boolean LOADED = FabricLoader.getInstance().isModLoaded("exposure");

	private ExposureCompat() {
	}

	public static boolean loaded() {
		return LOADED;
	}

	/**
	 * True if Exposure is installed and {@code stack} is a non-empty item in its photo paper tag.
	 */
	public static boolean isPhotoPaper(class_1799 stack) {
		// LOADED is tested first, so the Exposure tag is never queried when the mod is absent.
		// Empty stacks are never photo paper.
		return LOADED && !stack.method_7960() && stack.method_31573(PHOTO_PAPERS);
	}
}
