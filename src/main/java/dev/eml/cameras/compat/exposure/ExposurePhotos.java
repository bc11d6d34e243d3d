package dev.eml.cameras.compat.exposure;

import dev.eml.cameras.render.Quantizer;
import dev.eml.cameras.render.ViewSpec;

import io.github.mortuusars.exposure.Exposure;
import io.github.mortuusars.exposure.ExposureServer;
import io.github.mortuusars.exposure.data.ColorPalette;
import io.github.mortuusars.exposure.data.ColorPalettes;
import io.github.mortuusars.exposure.world.camera.ExposureType;
import io.github.mortuusars.exposure.world.camera.frame.Frame;
import io.github.mortuusars.exposure.world.level.storage.ExposureData;
import io.github.mortuusars.exposure.world.level.storage.ExposureIdentifier;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_6880;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Builds Exposure photographs: stores paletted pixel data in Exposure's repository and creates the
 * {@code photograph} item whose frame references it.
 */
public final class ExposurePhotos {
	/** Id of Exposure's map colours palette. */
	public static final class_2960 MAP_COLORS = ColorPalettes.MAP_COLORS.method_29177();

	/** The last default palette holder seen and a quantizer over its colours. */
	private static class_6880<ColorPalette> cachedHolder;
	/**
	 * Written and read only inside the synchronized defaultPalette.
	 */
	private static Quantizer cachedQuantizer;

	private ExposurePhotos() {
	}

	/**
	 * A quantizer over the default palette's colours; rebuilt only when the default palette holder changes.
	 */
	public static synchronized Quantizer defaultPalette(MinecraftServer server) {
		class_6880<ColorPalette> h = ColorPalettes.getDefault(server.method_30611());
		// Holders are compared by reference, so a new but equal holder still rebuilds the
		// quantizer.
		if (h != cachedHolder) {
			cachedHolder = h;
			cachedQuantizer = new Quantizer(h.comp_349().colors());
		}
		return cachedQuantizer;
	}

	/** The registry id of Exposure's current default palette, or the {@code DEFAULT} palette id if it has no key. */
	public static class_2960 defaultPaletteId(MinecraftServer server) {
		// Falls back to the DEFAULT palette id when the current default holder has no registry
		// key.
		return ColorPalettes.getDefault(server.method_30611()).method_40230().map(k -> k.method_29177()).orElse(ColorPalettes.DEFAULT.method_29177());
	}

	/**
	 * Saves the paletted pixels as {@link ExposureData} in Exposure's repository and returns an
	 * {@code exposure:photograph} item stack whose frame links it. Adds where and when the picture was taken
	 * if {@code view} is given, and a custom name if {@code name} is not empty.
	 */
	public static class_1799 photograph(MinecraftServer server, int width, int height, byte[] pixels, class_2960 palette, String name, String creator, ViewSpec view) {
		// One timestamp feeds the id, the stored tag and the frame, so all three agree. The tag
		// and frame take whole seconds (now / 1000).
		long now = System.currentTimeMillis();
		// Id from the creator name (characters other than letters, digits, '_' and '-' replaced) and the current time.
		String id = ExposureIdentifier.createId("cccameras", creator.replaceAll("[^A-Za-z0-9_-]", "_"), Long.toString(now));

		ExposureData data = new ExposureData(width, height, pixels, palette,
				new ExposureData.Tag(ExposureType.COLOR, creator, now / 1000, false, true));
		// Saved before the item is built, so the frame's identifier names data that already exists
		// in the repository.
		ExposureServer.exposureRepository().save(id, data);

		Frame.Mutable frame = Frame.create()
				.setIdentifier(ExposureIdentifier.id(id))
				.setType(ExposureType.COLOR)
				.addExtraData(Frame.TIMESTAMP, now / 1000);
		// Record the viewpoint, dimension and time of day in Exposure's standard frame keys.
		if (view != null) {
			frame.addExtraData(Frame.POSITION, view.eye())
					.addExtraData(Frame.YAW, view.yaw())
					.addExtraData(Frame.PITCH, view.pitch())
					.addExtraData(Frame.DIMENSION, view.level().method_27983().method_29177())
					.addExtraData(Frame.DAY_TIME, (int) (view.level().method_8532() % 24000));
		}

		class_1799 photo = new class_1799(Exposure.Items.PHOTOGRAPH.get());
		photo.method_57379(Exposure.DataComponents.PHOTOGRAPH_FRAME, frame.toImmutable());
		photo.method_57379(Exposure.DataComponents.PHOTOGRAPH_TYPE, ExposureType.COLOR);
		// An empty name leaves the item's default name. name and creator must not be null.
		if (!name.isEmpty()) {
			photo.method_57379(class_9334.field_49631, class_2561.method_43470(name));
		}
		return photo;
	}
}
