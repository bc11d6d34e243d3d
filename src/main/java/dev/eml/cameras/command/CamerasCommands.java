/*
 * Registers the cccameras command tree, whose subcommands report and prune footage storage, show
 * render statistics and reload the config and camera textures. All branches hang under one root,
 * so its single requires check applies to every subcommand. Handlers keep no state of their own:
 * they read FootageStore, RenderScheduler, CamerasConfig and BakeTable and return a count, or 1 or
 * 0, as the command result.
 */
package dev.eml.cameras.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import dev.eml.cameras.block.VideoRecorderBlockEntity;
import dev.eml.cameras.config.CamerasConfig;
import dev.eml.cameras.render.RenderScheduler;
import dev.eml.cameras.render.bake.BakeTable;
import dev.eml.cameras.storage.FootageStore;

import java.util.Locale;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

/**
 * Server admin commands for footage storage, render stats and reloading (/cccameras ...).
 */
public final class CamerasCommands {
	private CamerasCommands() {
	}

	public static void register(CommandDispatcher<class_2168> dispatcher) {
		dispatcher.register(class_2170.method_9247("cccameras")
				.requires(s -> s.method_9259(2))
				.then(class_2170.method_9247("storage").executes(c -> {
					FootageStore fs = FootageStore.get(c.getSource().method_9211());
					// Locale.ROOT keeps a '.' decimal separator whatever the default locale, and
					// the percentage is computed in double, so 512 MB of a 2048 MB cap prints
					// 25.0% instead of truncating.
					c.getSource().method_9226(() -> class_2561.method_43470(String.format(Locale.ROOT,
									"Footage: %s of %s used (%.1f%%), %d discs, %d reels",
									size(fs.totalBytes()), size(fs.capBytes()), 100.0 * fs.totalBytes() / fs.capBytes(),
									fs.discCount(), fs.reelCount())),
							false);
					// The command result is the number of discs in storage.
					return fs.discCount();
				}))
				.then(class_2170.method_9247("purge")
						.then(class_2170.method_9244("discId", IntegerArgumentType.integer(1)).executes(c -> {
							int id = IntegerArgumentType.getInteger(c, "discId");
							// A disc for which isRecordingDisc is true is refused before storage
							// is touched, so nothing is purged.
							if (VideoRecorderBlockEntity.isRecordingDisc(id)) {
								c.getSource().method_9213(class_2561.method_43470("Disc #" + id + " is recording; stop it first"));
								return 0;
							}
							FootageStore fs = FootageStore.get(c.getSource().method_9211());
							long before = fs.totalBytes();
							if (!fs.purge(id)) {
								c.getSource().method_9213(class_2561.method_43470("No disc #" + id + " in storage"));
								return 0;
							}
							// Freed space is the drop in totalBytes across the purge, e.g. 10 MB
							// before and 6 MB after reports 4.0 MB.
							long freed = before - fs.totalBytes();
							c.getSource().method_9226(() -> class_2561.method_43470("Purged disc #" + id + ", freed " + size(freed)), true);
							return 1;
						})))
				.then(class_2170.method_9247("purge-unused")
						.then(class_2170.method_9244("days", DoubleArgumentType.doubleArg(0.0)).executes(c -> {
							double days = DoubleArgumentType.getDouble(c, "days");
							FootageStore fs = FootageStore.get(c.getSource().method_9211());
							long before = fs.totalBytes();
							// The ids from loadedDiscIds are handed to purgeUnused, and the count
							// it returns becomes both the message figure and the command result.
							int n = fs.purgeUnused(days, VideoRecorderBlockEntity.loadedDiscIds());
							long freed = before - fs.totalBytes();
							c.getSource().method_9226(() -> class_2561.method_43470("Purged " + n + " discs not used in "
									+ days + " days, freed " + size(freed)), true);
							return n;
						})))
				.then(class_2170.method_9247("stats").executes(c -> {
					RenderScheduler rs = RenderScheduler.get();
					// With no scheduler the command returns 0 and prints nothing.
					if (rs == null) {
						return 0;
					}
					// Nanosecond timings are divided by 1e6 and the microsecond budget by 1000.0
					// to print milliseconds, e.g. the default 2000 shows as 2.00 ms.
					c.getSource().method_9226(() -> class_2561.method_43470(String.format(Locale.ROOT,
									"Cameras: %d frames rendered, avg %.1f ms each on %d threads; scheduler %.2f ms/tick avg, %.2f ms last (budget %.2f ms); %d waiting; %d sections and %d far chunks cached",
									rs.framesDone(), rs.avgRenderMillis(), RenderScheduler.threadCount(),
									rs.avgTickNanos() / 1e6, rs.lastTickNanos() / 1e6,
									CamerasConfig.get().tickBudgetMicros / 1000.0,
									rs.pendingCount(), rs.cachedSections(), rs.cachedColumns())),
							false);
					return 1;
				}))
				.then(class_2170.method_9247("reload").executes(c -> {
					// False both when init never ran and when loading fails, mapped to a result of
					// 1 or 0.
					boolean ok = CamerasConfig.reload();
					c.getSource().method_9226(() -> class_2561.method_43470(ok ? "CC: Cameras config reloaded" : "Config reload failed"), true);
					return ok ? 1 : 0;
				}))
				.then(class_2170.method_9247("reloadtextures").executes(c -> {
					// load runs before get so the message describes the freshly loaded table; a
					// null table gives result 0.
					BakeTable.load();
					BakeTable t = BakeTable.get();
					c.getSource().method_9226(() -> class_2561.method_43470(t == null
							? "No camera textures loaded; cameras draw flat colours"
							: "Camera textures: " + t.source + " (" + t.statesMatched
									+ " block states, " + t.entityModels.size() + " mob models)"), true);
					return t == null ? 0 : 1;
				})));
	}

	/**
	 * Picks the first bound the value is under and scales by powers of 1024, e.g. 1536 gives 1.5
	 * KB and 3221225472 gives 3.00 GB. Values under 1024, negatives included, print as whole
	 * bytes.
	 */
	public static String size(long bytes) {
		if (bytes < 1024) {
			return bytes + " B";
		}
		if (bytes < 1024 * 1024) {
			return String.format(Locale.ROOT, "%.1f KB", bytes / 1024.0);
		}
		if (bytes < 1024L * 1024 * 1024) {
			return String.format(Locale.ROOT, "%.1f MB", bytes / (1024.0 * 1024));
		}
		return String.format(Locale.ROOT, "%.2f GB", bytes / (1024.0 * 1024 * 1024));
	}

}
