/*
 * Holds the mod's settings as public fields that AutoConfig reads from and writes to a Jankson
 * file named cccameras. Other code reads them through get, which returns the registered instance
 * once init has run and a built-in default instance before that. After each load, validatePostLoad
 * forces every bounded field back into range. Two helpers derive values that depend on more than
 * one field or on a fixed tick rate.
 */
package dev.eml.cameras.config;

import me.shedaniel.autoconfig.AutoConfig;
import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.ConfigHolder;
import me.shedaniel.autoconfig.annotation.Config;
import me.shedaniel.autoconfig.annotation.ConfigEntry;
import me.shedaniel.autoconfig.serializer.JanksonConfigSerializer;
import me.shedaniel.cloth.clothconfig.shadowed.blue.endless.jankson.Comment;

@Config(name = "cccameras")
public class CamerasConfig implements ConfigData {
	/**
	 * Each BoundedDiscrete range is repeated in validatePostLoad, which clamps values edited by
	 * hand in the file; a range changed in one place must also be changed in the other.
	 */
	@Comment("How far a camera head can turn left/right from its mounting direction, in degrees. 0-180. Default 90.")
	@ConfigEntry.BoundedDiscrete(min = 0, max = 180)
	public int maxYaw = 90;

	@Comment("How far a camera head can tilt up/down, in degrees. 0-90. Default 90.")
	@ConfigEntry.BoundedDiscrete(min = 0, max = 90)
	public int maxPitch = 90;

	@Comment("Distance a camera sees in full detail (every block, textures, mobs), in blocks. 8-256. Default 64.")
	@ConfigEntry.BoundedDiscrete(min = 8, max = 256)
	public int maxDistance = 64;

	/**
	 * farTerrainDistance compares this with maxDistance, and far terrain exists only when this is
	 * strictly larger.
	 */
	@Comment("Distance a camera sees terrain at all, in blocks. Beyond the detail distance only the surface is drawn (top block of each column, like a map), which is much cheaper. Chunks no player has loaded show as fog. Set to the detail distance or less to turn far terrain off. 8-512. Default 128.")
	@ConfigEntry.BoundedDiscrete(min = 8, max = 512)
	public int farDistance = 128;

	@Comment("Far terrain copied for the renderer is reused for this many ticks before being copied again. 20-6000. Default 600 (30 seconds).")
	@ConfigEntry.BoundedDiscrete(min = 20, max = 6000)
	public int farSnapshotMaxAgeTicks = 600;

	@Comment("Picture brightness in dim light, like the vanilla Brightness setting: 0 = Moody, 50 = default, 100 = Bright. 0-100. Default 50.")
	@ConfigEntry.BoundedDiscrete(min = 0, max = 100)
	public int brightness = 50;

	@Comment("Dithering of pictures (mixes neighbouring colours to show shades the map palette lacks), 0 = off. 0-64. Default 20.")
	@ConfigEntry.BoundedDiscrete(min = 0, max = 64)
	public int dither = 20;

	@Comment("Main-thread time all cameras together may use per server tick, in microseconds (copying world data for the renderer). 100-50000. Default 2000 (2 ms).")
	@ConfigEntry.BoundedDiscrete(min = 100, max = 50000)
	public int tickBudgetMicros = 2000;

	@Comment("Background threads that raycast frames. 0 = automatic (a quarter of the CPU cores, 1 to 4). Keep this below the core count so rendering never competes with the server thread. 0-8. Default 0. Needs a restart.")
	@ConfigEntry.BoundedDiscrete(min = 0, max = 8)
	public int renderThreads = 0;

	@Comment("Most cameras that may render at the same time (live views, recordings and prints). Requests for more cameras wait. 1-256. Default 16.")
	@ConfigEntry.BoundedDiscrete(min = 1, max = 256)
	public int maxActiveCameras = 16;

	@Comment("Largest live view width a computer may request, in pixels. Larger requests are scaled down. Render time grows with the pixel count. 16-1024. Default 384.")
	@ConfigEntry.BoundedDiscrete(min = 16, max = 1024)
	public int maxLiveWidth = 384;

	@Comment("Largest live view height a computer may request, in pixels. 9-1024. Default 216.")
	@ConfigEntry.BoundedDiscrete(min = 9, max = 1024)
	public int maxLiveHeight = 216;

	@Comment("World data copied for the renderer is reused for this many ticks before being copied again. 1-200. Default 10.")
	@ConfigEntry.BoundedDiscrete(min = 1, max = 200)
	public int snapshotMaxAgeTicks = 10;

	@Comment("Recording width in pixels, for new recordings only. 16-512. Default 128.")
	@ConfigEntry.BoundedDiscrete(min = 16, max = 512)
	public int recordWidth = 128;

	@Comment("Recording height in pixels, for new recordings only. 9-512. Default 72.")
	@ConfigEntry.BoundedDiscrete(min = 9, max = 512)
	public int recordHeight = 72;

	/**
	 * validatePostLoad lowers a value that does not divide 20 to the next divisor below it, so
	 * recordInterval always yields a whole number of ticks.
	 */
	@Comment("Recording frame rate in frames per second, for new recordings only. 1-20 (must divide 20). Default 2.")
	@ConfigEntry.BoundedDiscrete(min = 1, max = 20)
	public int recordFps = 2;

	@Comment("Video Disc capacity in seconds. 10-36000. Default 600 (10 minutes).")
	@ConfigEntry.BoundedDiscrete(min = 10, max = 36000)
	public int discCapacitySeconds = 600;

	/**
	 * Has no upper bound; validatePostLoad only raises it to at least 1.
	 */
	@Comment("Total footage storage cap for the whole server, in megabytes. New recordings refuse to start once reached. Default 2048 (2 GB).")
	public long storageCapMegabytes = 2048;

	@Comment("Allow Video Recorders to print snapshots to maps. Default true.")
	public boolean printingEnabled = true;

	@Comment("Size of Exposure photographs printed from live cameras, in pixels (square). Only used when Exposure is installed. 64-1024. Default 320.")
	@ConfigEntry.BoundedDiscrete(min = 64, max = 1024)
	public int photoSize = 320;

	/**
	 * Null until init runs; until then get hands out DEFAULTS and reload returns false.
	 */
	private static ConfigHolder<CamerasConfig> holder;
	/**
	 * A separate instance built from the field initialisers and not tied to the config file.
	 */
	private static final CamerasConfig DEFAULTS = new CamerasConfig();

	public static CamerasConfig get() {
		return holder == null ? DEFAULTS : holder.getConfig();
	}

	/**
	 * Must be called before get can return values from the file.
	 */
	public static void init() {
		holder = AutoConfig.register(CamerasConfig.class, JanksonConfigSerializer::new);
	}

	public static boolean reload() {
		return holder != null && holder.load();
	}

	/** The far-terrain draw distance, or 0 when far terrain is disabled. */
	public int farTerrainDistance() {
		// E.g. farDistance 128 with maxDistance 64 gives 128, while a farDistance of 64 or less
		// gives 0, turning far terrain off.
		return farDistance > maxDistance ? farDistance : 0;
	}

	public int recordInterval() {
		// Ticks between recorded frames at 20 ticks per second: the default 2 fps gives 10, and 20
		// fps gives 1.
		return 20 / recordFps;
	}

	@Override
	public void validatePostLoad() {
		maxYaw = clamp(maxYaw, 0, 180);
		maxPitch = clamp(maxPitch, 0, 90);
		maxDistance = clamp(maxDistance, 8, 256);
		farDistance = clamp(farDistance, 8, 512);
		farSnapshotMaxAgeTicks = clamp(farSnapshotMaxAgeTicks, 20, 6000);
		brightness = clamp(brightness, 0, 100);
		dither = clamp(dither, 0, 64);
		tickBudgetMicros = clamp(tickBudgetMicros, 100, 50000);
		renderThreads = clamp(renderThreads, 0, 8);
		maxActiveCameras = clamp(maxActiveCameras, 1, 256);
		maxLiveWidth = clamp(maxLiveWidth, 16, 1024);
		maxLiveHeight = clamp(maxLiveHeight, 9, 1024);
		snapshotMaxAgeTicks = clamp(snapshotMaxAgeTicks, 1, 200);
		recordWidth = clamp(recordWidth, 16, 512);
		recordHeight = clamp(recordHeight, 9, 512);
		// The clamp must run first: it lifts 0 or negatives to 1, so the modulo below never
		// divides by zero and the loop stops at 1 at worst. E.g. 7 steps down through 6 to 5.
		recordFps = clamp(recordFps, 1, 20);
		while (20 % recordFps != 0) {
			recordFps--;
		}
		discCapacitySeconds = clamp(discCapacitySeconds, 10, 36000);
		storageCapMegabytes = Math.max(1, storageCapMegabytes);
		photoSize = clamp(photoSize, 64, 1024);
	}

	/**
	 * Bounds v to the inclusive range, e.g. clamp(300, 8, 256) is 256 and clamp(3, 8, 256) is 8.
	 */
	private static int clamp(int v, int min, int max) {
		return Math.max(min, Math.min(max, v));
	}
}
