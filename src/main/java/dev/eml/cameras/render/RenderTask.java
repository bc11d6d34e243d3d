/*
 * Carries everything one render reads: section and column snapshots keyed by long, height bounds,
 * sky and light settings, the eye position and camera basis, the half extents of the view, output
 * size, entity arrays, the self position, and the quantizer. The arrays are stored as passed in,
 * without copying.
 */
package dev.eml.cameras.render;

import dev.eml.cameras.config.CamerasConfig;

import java.util.Map;

/**
 * Inputs for one render: world snapshots, camera position and basis,
 * entity data and output settings.
 */
final class RenderTask {
	final Quantizer quantizer;
	final boolean fisheye;
	final Map<Long, SectionSnap> sections;
	final Map<Long, ColumnSnap> columns;
	final double farDist;
	final int minY, maxY;
	final boolean hasSky;
	final int skyDarken;
	final float ambient;
	final int skyRgb;
	final double ex, ey, ez;
	/**
	 * Unpacked from basis in order: forward (0-2), right (3-5), up (6-8).
	 */
	final double fx, fy, fz, rx, ry, rz, ux, uy, uz;
	final double hHalf, vHalf;
	final int width, height;
	final double maxDist;
	final float[] entityBoxes;
	final int[] entityColors;
	final int[] entityModels;
	final float[] entityPoses;
	final int selfX, selfY, selfZ;
	final boolean hasSelf;
	final float gamma;
	final int dither;

	RenderTask(Map<Long, SectionSnap> sections, Map<Long, ColumnSnap> columns, double farDist, int minY, int maxY,
			   boolean hasSky, int skyDarken, float ambient, int skyRgb,
			   double ex, double ey, double ez, double[] basis, double hHalf, double vHalf,
			   int width, int height, double maxDist, float[] entityBoxes, int[] entityColors,
			   int[] entityModels, float[] entityPoses, int selfX, int selfY, int selfZ, boolean hasSelf, boolean fisheye,
			   Quantizer quantizer) {
		this.quantizer = quantizer;
		this.fisheye = fisheye;
		// Read once per task, so a config change does not affect a task already built. A
		// brightness of 100 gives a gamma of 1.0, and 150 gives 1.5.
		this.gamma = CamerasConfig.get().brightness / 100f;
		this.dither = CamerasConfig.get().dither;
		this.sections = sections;
		this.columns = columns;
		this.farDist = farDist;
		this.minY = minY;
		this.maxY = maxY;
		this.hasSky = hasSky;
		this.skyDarken = skyDarken;
		this.ambient = ambient;
		this.skyRgb = skyRgb;
		this.ex = ex;
		this.ey = ey;
		this.ez = ez;
		fx = basis[0];
		fy = basis[1];
		fz = basis[2];
		rx = basis[3];
		ry = basis[4];
		rz = basis[5];
		ux = basis[6];
		uy = basis[7];
		uz = basis[8];
		this.hHalf = hHalf;
		this.vHalf = vHalf;
		this.width = width;
		this.height = height;
		this.maxDist = maxDist;
		this.entityBoxes = entityBoxes;
		this.entityColors = entityColors;
		this.entityModels = entityModels;
		this.entityPoses = entityPoses;
		this.selfX = selfX;
		this.selfY = selfY;
		this.selfZ = selfZ;
		this.hasSelf = hasSelf;
	}
}
