/*
 * Classifies every block state id in class_2248.field_10651 into one of five kinds (AIR, SOLID,
 * PARTIAL, TINT, WATER), together with a map colour id, a tint alpha, a waterlogged flag and, for
 * PARTIAL states, a flat list of boxes. get() builds the table once, build() walks ids 0..n-1, and
 * classify() fills the parallel arrays at each id. Readers such as ColumnSnap.rgb() index these
 * arrays directly by state id.
 */
package dev.eml.cameras.render;

import java.util.List;

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2373;
import net.minecraft.class_238;
import net.minecraft.class_2389;
import net.minecraft.class_2404;
import net.minecraft.class_2506;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2682;
import net.minecraft.class_3486;
import net.minecraft.class_3620;
import net.minecraft.class_5555;

/**
 * Immutable per-state classification for the capture core, built once
 * from the static block registry. Thread-safe because nothing mutates
 * after build().
 */
public final class BlockTable {
	public static final byte AIR = 0, SOLID = 1, PARTIAL = 2, TINT = 3, WATER = 4;
	/**
	 * Shapes with more than this many boxes are collapsed to the single box from method_1107,
	 * which caps a state at 48 floats.
	 */
	private static final int MAX_BOXES = 8;

	/**
	 * Parallel arrays indexed by state id. Ids whose state is null keep their defaults: kind 0
	 * (AIR) and colour 0.
	 */
	final byte[] kind;
	final byte[] color;   // map colour id
	final byte[] alpha;   // TINT alpha 0..255
	final boolean[] water;
	/**
	 * Only PARTIAL states get an entry here: six floats per box, in the field order written by
	 * classify().
	 */
	final float[][] boxes;

	private BlockTable(int n) {
		this.kind = new byte[n];
		this.color = new byte[n];
		this.alpha = new byte[n];
		this.water = new boolean[n];
		this.boxes = new float[n][];
	}

	/**
	 * Volatile so that a reader skipping the lock sees the finished table.
	 */
	private static volatile BlockTable instance;

	public static BlockTable get() {
		var t = instance;
		if (t == null) {
			synchronized (BlockTable.class) {
				// The second null check under the lock makes concurrent first callers build only
				// once.
				if (instance == null) instance = build();
				t = instance;
			}
		}
		return t;
	}

	private static BlockTable build() {
		int n = class_2248.field_10651.method_10204();
		var t = new BlockTable(n);
		for (int id = 0; id < n; id++) {
			class_2680 s = class_2248.field_10651.method_10200(id);
			if (s != null) t.classify(id, s);
		}
		return t;
	}

	private void classify(int id, class_2680 s) {
		class_3620 mc;
		// Colour and shape are queried with class_2682.field_12294 at class_2338.field_10980
		// rather than a live world. On a failure the colour falls back to field_16008, which
		// usually ends as AIR or WATER further down.
		try {
			mc = s.method_26205(class_2682.field_12294, class_2338.field_10980);
		} catch (RuntimeException e) {
			mc = class_3620.field_16008;
		}
		color[id] = (byte) mc.field_16021;
		class_2248 b = s.method_26204();
		// Serves as the waterlogged flag for every kind below.
		boolean fluidWater = s.method_26227().method_15767(class_3486.field_15517);
		if (b instanceof class_2404) {
			// fluid blocks: water, otherwise solid unless colourless
			kind[id] = fluidWater ? WATER : (mc == class_3620.field_16008 ? AIR : SOLID);
			if (kind[id] == WATER) color[id] = (byte) class_3620.field_16019.field_16021;
			return;
		}
		// These states become WATER or AIR only, and keep the queried colour id.
		if (s.method_26215()) {
			kind[id] = fluidWater ? WATER : AIR;
			return;
		}
		// translucent block kinds get a tint alpha
		int a = -1;
		// The first matching type wins. For class_2389, colour field_16008 gives 45, a block whose
		// method_26403 is field_16005 gives 60, and anything else gives 80.
		if (b instanceof class_5555) a = 170;
		else if (b instanceof class_2506) a = 80;
		else if (b instanceof class_2389) a = mc == class_3620.field_16008 ? 45 : (b.method_26403() == class_3620.field_16005 ? 60 : 80);
		else if (b instanceof class_2373) a = mc == class_3620.field_16008 ? 55 : 90;
		if (a >= 0) {
			kind[id] = TINT;
			// Stored as a signed byte, so 170 reads back as -86; readers must mask with 0xff.
			alpha[id] = (byte) a;
			water[id] = fluidWater; // waterlogged
			if (mc == class_3620.field_16008) color[id] = (byte) class_3620.field_16022.field_16021;
			return;
		}
		// Reached only by states that are not fluid blocks, not matched by method_26215 and not a
		// tint type.
		if (mc == class_3620.field_16008) {
			// colourless blocks only render if waterlogged; else pass through
			kind[id] = fluidWater ? WATER : AIR;
			if (fluidWater) color[id] = (byte) class_3620.field_16019.field_16021;
			return;
		}
		class_265 shape;
		try {
			// A failing shape query falls back to method_1077, which the next line classifies as
			// SOLID.
			shape = s.method_26218(class_2682.field_12294, class_2338.field_10980);
		} catch (RuntimeException e) {
			shape = class_259.method_1077();
		}
		if (shape == class_259.method_1077()) { kind[id] = SOLID; return; }
		if (isFull(shape)) { kind[id] = SOLID; return; }
		// An empty shape with a colour occupies no space, so it is treated like the colourless
		// case above.
		if (shape.method_1110()) {
			kind[id] = fluidWater ? WATER : AIR;
			if (fluidWater) color[id] = (byte) class_3620.field_16019.field_16021;
			return;
		}
		List<class_238> boxes = shape.method_1090();
		// Example: a 10-box shape is replaced by one box, giving f 6 floats instead of 60.
		if (boxes.size() > MAX_BOXES) boxes = List.of(shape.method_1107());
		float[] f = new float[boxes.size() * 6];
		for (int i = 0; i < boxes.size(); i++) {
			class_238 bb = boxes.get(i);
			f[i * 6] = (float) bb.field_1323;
			f[i * 6 + 1] = (float) bb.field_1322;
			f[i * 6 + 2] = (float) bb.field_1321;
			f[i * 6 + 3] = (float) bb.field_1320;
			f[i * 6 + 4] = (float) bb.field_1325;
			f[i * 6 + 5] = (float) bb.field_1324;
		}
		kind[id] = PARTIAL;
		this.boxes[id] = f;
		this.water[id] = fluidWater;
	}

	/**
	 * Full means exactly one box spanning at least 0..1 on all three axes. The empty check comes
	 * first so that method_1107 is read only for shapes that have boxes.
	 */
	private static boolean isFull(class_265 shape) {
		if (shape.method_1110()) return false;
		var bb = shape.method_1107();
		return shape.method_1090().size() == 1
				&& bb.field_1323 <= 0 && bb.field_1322 <= 0 && bb.field_1321 <= 0
				&& bb.field_1320 >= 1 && bb.field_1325 >= 1 && bb.field_1324 >= 1;
	}
}
