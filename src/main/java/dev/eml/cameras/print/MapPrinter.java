package dev.eml.cameras.print;

import dev.eml.cameras.block.VideoRecorderBlockEntity;
import dev.eml.cameras.render.Frame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_22;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_9209;
import net.minecraft.class_9334;

/**
 * Layout math and map writing for the video recorder's map printer:
 * a frame is resampled onto a cols*rows grid of maps and written out
 * as filled maps with freshly allocated map ids.
 *
 * Canvas buffers are row-major, width cols*128, height rows*128;
 * (col 0, row 0) is the top-left map.
 */
public final class MapPrinter {
	/**
	 * Static helpers only; not instantiable.
	 */
	private MapPrinter() {}

	/**
	 * Pixels per map side; each map holds MAP*MAP colour bytes.
	 */
	public static final int MAP = 128;
	/** Map colour 29 at shade 3, used to fill the margins. */
	public static final byte BLACK = (byte) (29 * 4 + 3);

	/**
	 * At most 3x2 = 6 maps, which is also the number of output slots (2..7).
	 */
	public static boolean validSize(int cols, int rows) { return cols >= 1 && cols <= 3 && rows >= 1 && rows <= 2; }

	/**
	 * Null when the print may start, else the reason shown in the GUI.
	 * One empty map per cell in the map slot, one free output slot per
	 * cell (the write step re-finds slots as it fills them).
	 */
	public static String check(VideoRecorderBlockEntity rec, int cols, int rows) {
		if (!validSize(cols, rows)) return "Print size must be 1-3 maps wide and 1-2 maps high (e.g. 1x1, 2x1, 2x2, 3x2)";
		int need = cols * rows;
		var maps = rec.method_5438(VideoRecorderBlockEntity.MAP_SLOT);
		// A map slot holding anything other than empty maps counts as zero maps.
		int have = VideoRecorderBlockEntity.isEmptyMap(maps) ? maps.method_7947() : 0;
		if (have < need) return "Need " + need + " empty map" + (need == 1 ? "" : "s") + " in the map slot (have " + have + ")";
		int free = 0;
		// output slots are 2..7
		for (int i = 0; i < VideoRecorderBlockEntity.OUTPUT_SLOTS; i++) {
			// Only fully empty slots count; a partly used slot does not take a map.
			if (rec.method_5438(VideoRecorderBlockEntity.OUTPUT_START + i).method_7960()) free++;
		}
		if (free < need) return "Not enough room in the output slots (" + free + " free, " + need + " needed)";
		return null;
	}

	/**
	 * Resample a frame of palette indices onto a cols*rows grid of maps:
	 * "fill" scales to cover (cropping the overflow), "fit" scales to
	 * contain (margins stay BLACK). Nearest-neighbour sampling.
	 */
	public static byte[] layout(Frame f, int cols, int rows, boolean fill) {
		int W = cols * MAP, H = rows * MAP;
		byte[] out = new byte[W * H];
		Arrays.fill(out, BLACK);
		// Fill takes the larger scale so both axes are covered; fit takes the smaller so both fit.
		// For a 160x90 frame on 2x1 (256x128): fill k=1.6, fit k≈1.42.
		double k = fill ? Math.max((double) W / f.width(), (double) H / f.height())
				: Math.min((double) W / f.width(), (double) H / f.height());
		// One step size serves both axes, so source pixels stay square. In the fill example
		// step=0.625 and oy=(90-80)/2=5, so source rows 5..84 are used. In the fit example ox≈-10,
		// so edge columns sample outside the frame and stay BLACK.
		double step = 1 / k, ox = (f.width() - W * step) / 2, oy = (f.height() - H * step) / 2;
		for (int y = 0; y < H; y++) {
			int srcY = (int) Math.floor(oy + (y + 0.5) * step);
			// Out-of-frame rows keep the BLACK margin from the initial fill.
			if (srcY < 0 || srcY >= f.height()) continue;
			for (int x = 0; x < W; x++) {
				// source pixel containing the centre of the target pixel
				int srcX = (int) Math.floor(ox + (x + 0.5) * step);
				if (srcX < 0 || srcX >= f.width()) continue;
				out[y * W + x] = (byte) f.get(srcX, srcY);
			}
		}
		return out;
	}

	/**
	 * Write the canvas into the recorder's output slots as consecutive
	 * filled maps, each with fresh map data centred on the recorder in
	 * its dimension at scale 0. Consumes one empty map per written map
	 * from the map slot and returns the number of maps written.
	 */
	public static int print(VideoRecorderBlockEntity rec, byte[] canvas, int cols, int rows, String name) {
		// The cast throws unless the recorder sits in a server-side class_3218 level.
		var level = (class_3218) rec.method_10997();
		int W = cols * MAP, n = cols * rows;
		List<class_1799> made = new ArrayList<>();
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				class_22 data = class_22.method_32363(rec.method_11016().method_10263(), rec.method_11016().method_10260(),
						(byte) 0, false, false, level.method_27983()).method_32361();
				for (int y = 0; y < MAP; y++) {
					// Copies one 128-byte row of cell (c, r). For 3x2 (W=384), r=1, c=2, y=0
					// starts at 128*384+256.
					System.arraycopy(canvas, (r * MAP + y) * W + c * MAP, data.field_122, y * MAP, MAP);
				}
				data.method_80();
				// The id is allocated before the data is stored under it, so every map gets a
				// distinct id.
				class_9209 id = level.method_17889();
				level.method_17890(id, data);
				var stack = new class_1799(class_1802.field_8204);
				stack.method_57379(class_9334.field_49646, id);
				int i = made.size() + 1;
				// Numbering is row-major from 1, so on 2x2 "(3/4)" is the bottom-left map.
				stack.method_57379(class_9334.field_49631, class_2561.method_43470(n == 1 ? name : name + " (" + i + "/" + n + ")"));
				made.add(stack);
			}
		}
		// Nothing here re-checks map count or free slots; check() must have passed just before.
		rec.method_5438(VideoRecorderBlockEntity.MAP_SLOT).method_7934(n);
		int slot = VideoRecorderBlockEntity.OUTPUT_START;
		for (var s : made) {
			while (!rec.method_5438(slot).method_7960()) slot++;
			rec.method_5447(slot, s);
		}
		rec.method_5431();
		return n;
	}
}
