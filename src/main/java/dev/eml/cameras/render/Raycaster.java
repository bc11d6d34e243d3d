package dev.eml.cameras.render;

import dev.eml.cameras.render.bake.BakeData;
import dev.eml.cameras.render.bake.BakeTable;

import net.minecraft.class_1923;
import net.minecraft.class_3620;
import net.minecraft.class_4076;

/**
 * One ray per output pixel, marched cell by cell through the snapshot's
 * sections, with an optional column-height far field beyond maxDist.
 * Opaque hits end the ray; translucent blocks and water blend into an
 * accumulator; misses take the sky colour, and distance fog fades
 * toward it.
 */
final class Raycaster {
	private static final float[] FACE_SHADE = {

			// Indexed by face: -x, +x, -y, +y, -z, +z.

			0.65F,
			0.65F,
			0.5F,
			1.0F,
			0.8F,
			0.8F };
	// Fallback water colour and absorption tuning.

	private static final int WATER_RGB = Palette.base(class_3620.field_16019.field_16021);
	private static final float WATER_SURFACE = 0.5F;
	private static final float WATER_PER_BLOCK = 0.45F;

	private final RenderTask task;
	private final BlockTable table = BlockTable.get();
	// Null when no models were baked.

	private final BakeTable bake = BakeTable.get();
	// Angle covered by one pixel, for mip level selection.

	private final double pixelAngle;
	// Candidate quad hits within one model, sorted near-to-far: the first
	// opaque-enough one wins, translucent ones in front of it blend.

	private static final int MAX_CANDIDATES = 64;

	/**
	 * The modelHit, entityHit and farHit methods return their hit details through these fields.
	 */
	private int mhRgb;
	private float mhShade, mhLight;
	private double mhT;
	private final double[] candT = new double[MAX_CANDIDATES];
	private final int[] candQ = new int[MAX_CANDIDATES];
	private final double[] candA = new double[MAX_CANDIDATES];
	private final double[] candB = new double[MAX_CANDIDATES];
	// One-entry cache for the section hash lookup: rays are spatially
	// coherent, so most steps stay in the same section as the previous.

	private long lastKey = Long.MIN_VALUE;
	private SectionSnap lastSnap;
	private float accR, accG, accB, trans;
	private boolean inWater;
	// Translucent block of the run of cells we are currently marching
	// inside, so a run of the same block blends only once.

	private int lastTint;
	private final double viewDist;
	// One-entry cache for the far-field column lookup.

	private long lastColumnKey = Long.MIN_VALUE;
	private ColumnSnap lastColumn;

	Raycaster(RenderTask task) {
		this.task = task;
		// Fog and misses use the larger of the near and far distances.
		viewDist = Math.max(task.maxDist, task.farDist);
		// Math.max guards a zero width.
		pixelAngle = 2 * task.hHalf / Math.max(1, task.width);
	}

	byte[] render() {
		final int w = task.width, h = task.height;
		final byte[] out = new byte[w * h];
		for (var j = 0; j < h; j++) {
			// Samples are taken at pixel centres, with v running from +vHalf at the top row to
			// -vHalf at the bottom.
			final var v = (1 - (j + 0.5) / h * 2) * task.vHalf;
			for (var i = 0; i < w; i++) {
				final var u = ((i + 0.5) / w * 2 - 1) * task.hHalf;
				double dx, dy, dz;
				if (task.fisheye) {
					// u/v are angles from the view axis: rotate forward
					// towards the view plane by their combined angle.
					final var theta = Math.sqrt(u * u + v * v);
					// sin(θ)/θ tends to 1 at zero, but u and v are also zero there, so 0 gives the
					// same result without dividing 0 by 0.
					final var st = theta < 1e-9 ? 0 : Math.sin(theta) / theta;
					final var ct = Math.cos(theta);
					dx = task.fx * ct + (task.rx * u + task.ux * v) * st;
					dy = task.fy * ct + (task.ry * u + task.uy * v) * st;
					dz = task.fz * ct + (task.rz * u + task.uz * v) * st;
				} else {
					dx = task.fx + task.rx * u + task.ux * v;
					dy = task.fy + task.ry * u + task.uy * v;
					dz = task.fz + task.rz * u + task.uz * v;
				}
				// trace expects a unit direction so that every t is a distance in blocks.
				final var len = Math.sqrt(dx * dx + dy * dy + dz * dz);
				final var rgb = trace(dx / len, dy / len, dz / len);
				// The output is one palette index per pixel, stored row by row.
				out[j * w + i] = (byte) (task.quantizer == null ? Palette.dithered(rgb, i, j, task.dither) : task.quantizer.dithered(rgb, i, j, task.dither));
			}
		}
		return out;
	}

	private SectionSnap section(int x, int y, int z) {
		// The arithmetic shift floors negative coordinates into the right section.
		final var key = class_4076.method_18685(x >> 4, y >> 4, z >> 4);
		if (key != lastKey) {
			lastKey = key;
			lastSnap = task.sections.get(key);
		}
		return lastSnap;
	}

	private float light(int x, int y, int z) {
		// Light level at a cell, mapped through curve().
		if (y < task.minY) {
			return 0;
		}
		final int l;
		if (y >= task.maxY) {
			// Above the world: open sky only.
			l = task.hasSky ? 15 - task.skyDarken : 0;
		} else {
			final var s = section(x, y, z);
			if (s == null || s.unloaded) {
				// Returned directly, skipping curve().
				return 1; // unknown: full brightness
			}
			// The darken applies to skylight only: block light stays full.
			final var sky = task.hasSky ? s.skyLight(x & 15, y & 15, z & 15) - task.skyDarken : 0;
			l = Math.max(sky, s.blockLight(x & 15, y & 15, z & 15));
		}
		return curve(l);
	}

	private float curve(int l) {
		// Brightness curve, lifted towards a brighter curve by gamma,
		// then floored by the ambient level.
		final var f = Math.max(0, l) / 15f;
		// This maps the 0..15 light level onto a steep curve. For example, f = 0.5 gives b = 0.5 /
		// 2.5 = 0.2, while 0 and 1 map to themselves.
		final var b = f / (4 - 3 * f);
		// With b = 0.2, lifted = 1 - 0.8^4 = 0.5904, and gamma interpolates between the two
		// curves.
		final var lifted = 1 - (1 - b) * (1 - b) * (1 - b) * (1 - b);
		// The floor of 0.03 keeps unlit surfaces from going fully black.
		return Math.max(0.03f, task.ambient + (1 - task.ambient) * (b + (lifted - b) * task.gamma));
	}

	private void blend(int rgb, float alpha, float lightK) {
		// Front-to-back compositing, where trans is the light still passing. Starting at trans 1,
		// alpha 0.5 adds half the colour and leaves trans at 0.5.
		final var a = trans * alpha;
		accR += a * ((rgb >> 16) & 255) * lightK;
		accG += a * ((rgb >> 8) & 255) * lightK;
		accB += a * (rgb & 255) * lightK;
		trans *= 1 - alpha;
	}

	private void water(double length, int x, int y, int z) {
		// A surface blend on entering a run of water, then
		// absorption by the length travelled through it.
		final var lightK = light(x, y, z);
		// Baked water texture, tinted by the biome's water colour.

		var rgb = WATER_RGB;
		if (bake != null && bake.waterTexture >= 0) {
			final var lv = bake.textures[bake.waterTexture];
			// Texel 0 of the last, smallest mip level stands in for the whole water texture.
			rgb = mul(lv[lv.length - 1][0] & 0xffffff, tintsAt(x, y, z)[2]);
		}
		// The surface layer is blended only once per run of water. Every non-water step clears
		// inWater.
		if (!inWater) {
			blend(rgb, WATER_SURFACE, lightK);
			inWater = true;
		}
		// Absorption grows with path length. One block gives 1 - e^-0.54, about 0.42.
		final var a = (float) (1 - Math.exp(-0.54F * length));
		blend(rgb, a, lightK);
	}

	private int stateAt(int x, int y, int z) {
		// Raw state id at a cell, 0 outside the loaded world;
		// used by modelHit's overlay test.
		if (y < task.minY || y >= task.maxY) {
			return 0;
		}
		final var s = section(x, y, z);
		// Cells are indexed y, then z, then x, 4 bits each, and the id is read as an unsigned
		// 16-bit value.
		return (s == null || s.unloaded || s.empty) ? 0 : s.ids()[(y & 15) << 8 | (z & 15) << 4 | x & 15] & 0xffff;
	}

	// Unit offset per face index: -x, +x, -y, +y, -z, +z.

	private static final int[][] NORMALS = { { -1, 0, 0 }, { 1, 0, 0 }, { 0, -1, 0 }, { 0, 1, 0 }, { 0, 0, -1 }, { 0, 0, 1 } };
	// Face of the last entityHit result.

	private int mhFace;

	private int[] tintsAt(int x, int y, int z) {
		// Biome tints at the cell; bake defaults when no biome is known.

		final var s = section(x, y, z);
		final var holder = s == null ? null : s.biome(x & 15, y & 15, z & 15);
		return holder == null ? bake.defaultTints() : bake.tints(holder);
	}

	private int texel(int tex, double u, double v, double dist) {
		// The footprint picks a mip level, which is then
		// nearest-sampled with wrapping.
		final var levels = bake.textures[tex];
		final var w = bake.texW[tex];
		final var h = bake.texH[tex];
		final var footprint = dist * pixelAngle * w; // source texels under a pixel
		// The level is floor(log2(footprint)), capped at the smallest level stored. For example, a
		// footprint of 5 texels picks level 2.
		final var level = footprint <= 1 ? 0 : Math.min(levels.length - 1, 31 - Integer.numberOfLeadingZeros((int) footprint));
		final var lw = Math.max(1, w >> level);
		final var lh = Math.max(1, h >> level);
		var x = (int) Math.floor(u / w * lw);
		var y = (int) Math.floor(v / h * lh);
		x = Math.floorMod(x, lw);
		y = Math.floorMod(y, lh);

		return levels[level][y * lw + x];
	}

	private static int mul(int rgb, int tint) {
		// Each channel is multiplied and scaled by 1/255. For example, 200 × 128 / 255 = 100.
		return ((rgb >> 16 & 0xff) * (tint >> 16 & 0xff) / 255) << 16 | ((rgb >> 8 & 0xff) * (tint >> 8 & 0xff) / 255) << 8 | (rgb & 0xff) * (tint & 0xff) / 255;
	}

	private boolean modelHit(int model, int id, int ix, int iy, int iz, double tEnter, double tExit, double ox, double oy, double oz, double dx, double dy, double dz, boolean solid) {
		// Intersects the ray with every front-facing quad of the baked
		// model within this cell's span, then walks the hits near to far.

		final var q = bake.modelQuads[model];
		final var flags = bake.modelFlags[model];
		final var normals = bake.modelNormal[model];

		final int nq = flags.length;
		int nc = 0; // valid candidates, sorted ascending by t
		// Model-local ray origin.

		final var lx = ox - ix;
		final var ly = oy - iy;
		final var lz = oz - iz;
		for (var k = 0; k < nq && nc < MAX_CANDIDATES; k++) {
			// Quad layout, as read below: 0..2 are the corner, 9..11 the normal, 12..14 and 15..17
			// the dual axes giving a and b in 0..1, 18..19 the UV origin, and 20..23 the UV steps
			// along a and b.
			final var o = k * BakeTable.QF;
			final var nx = q[o + 9];
			final var ny = q[o + 10];
			final var nz = q[o + 11];
			final var den = dx * nx + dy * ny + dz * nz;
			if (den >= -1e-9) {
				continue; // back- or edge-facing
			}
			// Culled-face quads are skipped against the same block or a
			// full cube neighbour.

			if ((flags[k] & 4) != 0) {
				final var nd = NORMALS[normals[k]];
				final var nid = stateAt(ix + nd[0], iy + nd[1], iz + nd[2]);
				// SOLID is a full cube. The length check guards ids outside the table.
				if (nid == id || nid < table.kind.length && table.kind[nid] == BlockTable.SOLID) {
					continue;
				}
			}
			final var tt = ((q[o] - lx) * nx + (q[o + 1] - ly) * ny + (q[o + 2] - lz) * nz) / den;

			// The small slack keeps quads that lie exactly on the cell boundary.
			if (tt < tEnter - 1e-6 || tt > tExit + 1e-6) {
				continue; // outside this cell's span
			}
			final var px = lx + dx * tt - q[o];
			final var py = ly + dy * tt - q[o + 1];
			final var pz = lz + dz * tt - q[o + 2];
			final var a = px * q[o + 12] + py * q[o + 13] + pz * q[o + 14];
			final var b = px * q[o + 15] + py * q[o + 16] + pz * q[o + 17];
			if (a < -1e-4 || a > 1 + 1e-4 || b < -1e-4 || b > 1 + 1e-4) {
				continue; // outside the quad
			}
			// This is an insertion sort into the candidate arrays. Once MAX_CANDIDATES hits are
			// found, the remaining quads are ignored.
			int at = nc++;
			while (at > 0 && candT[at - 1] > tt) {
				candT[at] = candT[at - 1];
				candQ[at] = candQ[at - 1];
				candA[at] = candA[at - 1];
				candB[at] = candB[at - 1];
				at--;
			}
			candT[at] = tt;
			candQ[at] = k;
			candA[at] = a;
			candB[at] = b;
		}
		final var tex = bake.modelTex[model];
		int[] tints = null; // biome sampled once per block, on the first tinted candidate
		for (var c = 0; c < nc; c++) {
			final var k = candQ[c];
			final var o = k * BakeTable.QF;
			// Clamp the quad coordinates before interpolating UVs.

			final var a = Math.min(1, Math.max(0, candA[c]));
			final var b = Math.min(1, Math.max(0, candB[c]));
			final var u = q[o + 18] + a * q[o + 20] + b * q[o + 22];
			final var v = q[o + 19] + a * q[o + 21] + b * q[o + 23];

			// Capping just below the texture size keeps an edge at a = 1 or b = 1 from wrapping
			// around to texel 0.
			final var argb = texel(tex[k], Math.min(u, bake.texW[tex[k]] - 0.001), Math.min(v, bake.texH[tex[k]] - 0.001), candT[c]);
			final var alpha = argb >>> 24;
			// Texels below alpha 26 count as holes, and from 230 up the ray stops.
			if (alpha < 26) {
				continue; // nearly transparent
			}
			var rgb = argb & 0xffffff;
			if ((flags[k] & 1) != 0) {
				final var kind = bake.stateTint[id];
				final int tint;
				if (kind == BakeData.TINT_CONST) {
					// Fixed per-state tint colour.
					tint = bake.stateTintColour[id];
				} else {
					if (tints == null) {
						tints = tintsAt(ix, iy, iz);
					}
					// Grass, foliage and water tints pick the three biome tints. Any other kind multiplies by
					// white, which leaves the colour unchanged.
					tint = kind == BakeData.TINT_GRASS ? tints[0] : kind == BakeData.TINT_FOLIAGE ? tints[1] : kind == BakeData.TINT_WATER ? tints[2] : 0xffffff;
				}
				rgb = mul(rgb, tint);
			}
			final var shade = (flags[k] & 2) != 0 ? FACE_SHADE[normals[k]] : 1;

			final var nd = NORMALS[normals[k]];
			float lightK;
			if (solid) {
				// Full-cube kinds are lit from the cell the face looks into.

				lightK = light(ix + nd[0], iy + nd[1], iz + nd[2]);
			} else {
				// Others take the brighter of their own cell and that neighbour.
				lightK = Math.max(light(ix, iy, iz), light(ix + nd[0], iy + nd[1], iz + nd[2]));
			}

			if (alpha >= 230) {
				// Opaque enough: the ray stops here.
				mhRgb = rgb;
				mhShade = shade;
				mhLight = lightK;
				mhT = candT[c];
				return true;
			}
			blend(rgb, alpha / 255f, lightK * shade);
		}
		return false;
	}

	private boolean entityHit(int model, int k, double dx, double dy, double dz, double tMin, double tMax) {
		// The ray is moved into the entity's local frame (translate,
		// rotate by yaw, scale), and the nearest textured quad wins.

		final var p = task.entityPoses;
		final var o5 = k * 5;
		final var c = Math.cos(p[o5 + 3]);
		final var sn = Math.sin(p[o5 + 3]);
		// A non-positive scale is treated as 1 so the divide stays defined.
		final var sc = p[o5 + 4] <= 0 ? 1.0 : p[o5 + 4];
		// Entity boxes and poses are relative to the eye, so the ray origin relative to the entity
		// is minus its position.
		final double wx = -p[o5];
		final double wy = -p[o5 + 1];
		final double wz = -p[o5 + 2];
		// Origin and direction both go through the same yaw rotation and divide by sc, so a point
		// at parameter tt maps back to the world point at the same tt. The quad tt values can
		// therefore be compared with the world-space tMin, tMax and entT directly. That is also
		// why the local direction is left unnormalised.
		final var lx = (wx * c + wz * sn) / sc;
		final var ly = wy / sc;
		final var lz = (-wx * sn + wz * c) / sc;
		final var ldx = (dx * c + dz * sn) / sc;
		final var ldy = dy / sc;
		final var ldz = (-dx * sn + dz * c) / sc;
		final var q = bake.modelQuads[model];
		final var normals = bake.modelNormal[model];
		final var tex = bake.modelTex[model];
		var best = tMax;
		var bestRgb = 0;
		var bestNormal = -1;
		final int nq = normals.length;
		for (var i = 0; i < nq; i++) {
			final var o = i * BakeTable.QF;
			final var nx = q[o + 9];
			final var ny = q[o + 10];
			final var nz = q[o + 11];
			final var den = ldx * nx + ldy * ny + ldz * nz;
			if (den >= -1e-12) {
				continue;
			}
			final var tt = ((q[o] - lx) * nx + (q[o + 1] - ly) * ny + (q[o + 2] - lz) * nz) / den;
			if (tt < tMin - 1e-3 || tt >= best) {
				continue;
			}
			final var px = lx + ldx * tt - q[o];
			final var py = ly + ldy * tt - q[o + 1];
			final var pz = lz + ldz * tt - q[o + 2];
			var a = px * q[o + 12] + py * q[o + 13] + pz * q[o + 14];
			var b = px * q[o + 15] + py * q[o + 16] + pz * q[o + 17];
			if (a < -1e-4 || a > 1 + 1e-4 || b < -1e-4 || b > 1 + 1e-4) {
				continue;
			}
			a = Math.min(1, Math.max(0, a));
			b = Math.min(1, Math.max(0, b));
			final var u = q[o + 18] + a * q[o + 20] + b * q[o + 22];
			final var v = q[o + 19] + a * q[o + 21] + b * q[o + 23];
			final var tx = tex[i];
			final var argb = texel(tx, Math.max(0, Math.min(u, bake.texW[tx] - 0.001)), Math.max(0, Math.min(v, bake.texH[tx] - 0.001)), tt);
			if (argb >>> 24 < 26) {
				continue; // hole: let something further hit instead
			}
			best = tt;
			bestRgb = argb & 0xffffff;
			// Quad normal rotated back to world space and snapped to
			// its dominant axis, for face shading.
			final var wnx = nx * c - nz * sn;
			final var wnz = nx * sn + nz * c;
			final var ax = Math.abs(wnx);
			final var ay = Math.abs(ny);
			final var az = Math.abs(wnz);
			// Only the x and z parts rotate with yaw, and ties go to x, then y, then z.
			bestNormal = ax >= ay && ax >= az ? wnx < 0 ? 0 : 1 : ay >= az ? ny < 0 ? 2 : 3 : wnz < 0 ? 4 : 5;
		}
		if (bestNormal < 0) {
			return false;
		}
		mhT = best;
		mhRgb = bestRgb;
		mhFace = bestNormal;
		return true;
	}

	private boolean farHit(double ox, double oy, double oz, double dx, double dy, double dz, double t0, double t1) {
		// 2D DDA over the far-field columns from t0 to t1, hitting
		// the first column whose top the ray passes at or below.

		final var sx0 = ox + dx * t0;
		final var sz0 = oz + dz * t0;
		var cx = (int) Math.floor(sx0);
		var cz = (int) Math.floor(sz0);
		final var stepX = dx > 0 ? 1 : -1;
		final var stepZ = dz > 0 ? 1 : -1;
		final var tdx = Math.abs(dx) < 1e-12 ? Double.MAX_VALUE : Math.abs(1 / dx);
		final var tdz = Math.abs(dz) < 1e-12 ? Double.MAX_VALUE : Math.abs(1 / dz);
		var tmx = Math.abs(dx) < 1e-12 ? Double.MAX_VALUE : ((dx > 0 ? cx + 1 : cx) - ox) / dx;
		var tmz = Math.abs(dz) < 1e-12 ? Double.MAX_VALUE : ((dz > 0 ? cz + 1 : cz) - oz) / dz;
		var tIn = t0;
		var face = -1;
		final var skyLight = farLight();
		while (tIn < t1) {
			final var tOut = Math.min(Math.min(tmx, tmz), t1);
			final var yIn = oy + dy * tIn;
			final var yOut = oy + dy * tOut;
			// Leaving through the top falls through to the miss at viewDist.
			if (dy > 0 && yIn >= task.maxY) {
				break; // above the world: nothing more to hit
			}
			if (dy < 0 && yIn < task.minY) {
				mhT = tIn; // below the world: the void
				return false;
			}
			final var key = class_1923.method_8331(cx >> 4, cz >> 4);
			if (key != lastColumnKey) {
				lastColumnKey = key;
				lastColumn = task.columns.get(key);
			}
			final var c = lastColumn;
			// No column data: a miss at this distance.
			if (c == null || c.unloaded) {
				mhT = tIn;
				return false;
			}

			final var i = (cz & 15) << 4 | (cx & 15);
			final var top = c.top[i];
			// ColumnSnap.NONE marks a column with no surface, which the ray passes over.
			if (top != ColumnSnap.NONE) {
				final var surface = top + 1.0; // top block's upper face
				if (yIn <= surface) {
					mhRgb = c.rgb()[i];
					mhShade = face < 0 ? 1 : FACE_SHADE[face];
					// A hit right at t0 means the near-field march ended against a wall. It is lit
					// from the cell half a block back toward the eye, where the light is known.
					mhLight = tIn <= t0 + 1e-6 ? light((int) Math.floor(ox + dx * (t0 - 0.5)), (int) Math.floor(oy + dy * (t0 - 0.5)), (int) Math.floor(oz + dz * (t0 - 0.5))) : skyLight;
					// Hit at the start of the far field: shade as a side face.
					if (tIn <= t0 + 1e-6) {
						mhShade = Math.abs(dx) > Math.abs(dz) ? FACE_SHADE[0] : FACE_SHADE[4];
					}
					mhT = tIn;
					return true;
				}

				// This branch only runs when yIn is above the surface and yOut is at or below it,
				// so dy is negative here and the division cannot be by zero. The result is where
				// the ray crosses the column's top face.
				if (yOut <= surface) {
					mhRgb = c.rgb()[i];
					mhShade = 1;
					mhLight = skyLight;
					mhT = (surface - oy) / dy;
					return true;
				}
			}
			if (tOut >= t1) {
				break;
			}
			tIn = tOut;
			if (tmx <= tmz) {
				cx += stepX;
				tmx += tdx;
				face = stepX > 0 ? 0 : 1;
			} else {
				cz += stepZ;
				tmz += tdz;
				face = stepZ > 0 ? 4 : 5;
			}
		}

		// Miss: report the full view distance for the fog.

		mhT = viewDist;
		return false;
	}

	private float farLight() {
		return curve(task.hasSky ? 15 - task.skyDarken : 0);
	}

	private int trace(double dx, double dy, double dz) {
		// These fields are reused by every ray and must be reset here.
		accB = accG = accR = 0;
		trans = 1;
		// Per-ray accumulator state.

		inWater = false;
		lastTint = -1;
		final var ox = task.ex;
		final var oy = task.ey;
		final var oz = task.ez;
		// Entity pass first: the nearest entity hit bounds the block march.
		// Entities with a baked model are intersected against its quads
		// inside their box; others take their flat colour at the box face.

		var entT = Double.MAX_VALUE;
		var entRgb = 0;
		// Face hit on the entity: 0..5 = -x..+z.

		var entFace = 3;
		final var eb = task.entityBoxes;
		final var n = task.entityColors.length;
		for (var k = 0; k < n; k++) {
			final var o = k * 6;

			var tmin = 0.0;
			var tmax = task.maxDist;
			int face = -1;
			var miss = false;
			for (var a = 0; a < 3 && !miss; a++) {
				final var origin = 0.0; // boxes are relative to the eye
				final var d = a == 0 ? dx : a == 1 ? dy : dz;
				final var lo = eb[o + a];
				final var hi = eb[o + 3 + a];
				if (Math.abs(d) < 1e-12) {
					if (origin < lo || origin > hi) {
						miss = true;
					}
				} else {
					// This is a slab test. When the near and far planes are swapped, their face
					// indices are XOR-swapped too, so f1 stays the near face.
					double t1 = (lo - origin) / d, t2 = (hi - origin) / d;
					int f1 = a * 2, f2 = a * 2 + 1;
					if (t1 > t2) {
						final var tt = t1;
						t1 = t2;
						t2 = tt;
						f1 ^= f2;
						f2 ^= f1;
						f1 ^= f2;
					}
					if (t1 > tmin) {
						tmin = t1;
						face = f1;
					}
					if (t2 < tmax) {
						tmax = t2;
					}
					if (tmin > tmax) {
						miss = true;
					}
				}
			}
			if (!miss && !(tmin >= entT)) {
				final var model = task.entityModels[k];
				if (model >= 0 && bake != null) {
					if (entityHit(model, k, dx, dy, dz, tmin, Math.min(tmax, entT))) {
						entT = mhT;
						entRgb = mhRgb;
						entFace = mhFace;
					}
				} else if (face >= 0) {
					entT = tmin;
					entRgb = task.entityColors[k];
					entFace = face;
				}
			}
		}
		// Bound on the block march: nothing behind the entity matters.

		final var limit = Math.min(task.maxDist, entT);

		var ix = (int) Math.floor(ox);
		var iy = (int) Math.floor(oy);
		var iz = (int) Math.floor(oz);
		final var sx = dx > 0 ? 1 : -1;
		final var sy = dy > 0 ? 1 : -1;
		final var sz = dz > 0 ? 1 : -1;
		final var tdx = dx == 0 ? Double.MAX_VALUE : Math.abs(1 / dx);
		final var tdy = dy == 0 ? Double.MAX_VALUE : Math.abs(1 / dy);
		final var tdz = dz == 0 ? Double.MAX_VALUE : Math.abs(1 / dz);
		var tmx = dx == 0 ? Double.MAX_VALUE : (dx > 0 ? ix + 1 - ox : ox - ix) * tdx;
		var tmy = dy == 0 ? Double.MAX_VALUE : (dy > 0 ? iy + 1 - oy : oy - iy) * tdy;
		var tmz = dz == 0 ? Double.MAX_VALUE : (dz > 0 ? iz + 1 - oz : oz - iz) * tdz;
		var tEnter = 0.0;
		var face = -1; // entry face of the current cell
		// Previous cell, for lighting faces entered from it.

		int px = ix, py = iy, pz = iz;
		int hitRgb = -1;
		var hitLight = 1f;
		var hitShade = 1f;
		var hitT = limit; // distance of the outcome, for the fog
		var stopped = false; // ray left the loaded world

		// Once under 4% of the light still passes, the rest cannot visibly change the pixel.
		while (tEnter <= limit && trans > 0.04f) {
			var tExit = Math.min(tmx, Math.min(tmy, tmz));
			var nextTint = -1;
			if (iy < task.minY) {
				if (dy <= 0) {
					hitT = tEnter;
					stopped = true;
					break; // the bottom of the world
				}
			} else if (iy >= task.maxY) {
				if (dy >= 0) {
					// above the world: open sky.
					hitT = task.maxDist;
					stopped = true;
					break;
				}
			} else if (task.hasSelf && ix == task.selfX && iy == task.selfY && iz == task.selfZ) {
				// The player's own cell is passed through.
			} else {
				final var s = section(ix, iy, iz);
				if (s == null || s.unloaded) {
					hitT = tEnter;
					stopped = true;
					break; // no data beyond here
				}

				if (s.empty) {
					// Empty section: jump to its far boundary in one step
					// instead of marching every cell.

					inWater = false;
					final int bx = ix & ~15, by = iy & ~15, bz = iz & ~15;
					final var ex = dx > 0 ? (bx + 16 - ox) / dx : dx < 0 ? (bx - ox) / dx : Double.MAX_VALUE;
					final var ey = dy > 0 ? (by + 16 - oy) / dy : dy < 0 ? (by - oy) / dy : Double.MAX_VALUE;
					final var ez = dz > 0 ? (bz + 16 - oz) / dz : dz < 0 ? (bz - oz) / dz : Double.MAX_VALUE;
					final var tOut = Math.min(ex, Math.min(ey, ez));
					// Skip only when more than the current cell remains before the section edge.
					if (tOut > tExit + 1e-9) { // a whole section ahead: skip it
						final var axis = ex <= ey && ex <= ez ? 0 : ey <= ez ? 1 : 2;
						// Move to the section's last cell on the exit axis,
						// clamping the other two into this section.
						final double qx = ox + dx * tOut, qy = oy + dy * tOut, qz = oz + dz * tOut;
						// Placing the ray on the section's last cell along the exit axis means the
						// ordinary step at the end of the loop carries it into the next section.
						// Clamping the other two axes keeps it inside this section despite
						// rounding in qx, qy and qz.
						ix = axis == 0 ? dx > 0 ? bx + 15 : bx : Math.min(bx + 15, Math.max(bx, (int) Math.floor(qx)));
						iy = axis == 1 ? dy > 0 ? by + 15 : by : Math.min(by + 15, Math.max(by, (int) Math.floor(qy)));
						iz = axis == 2 ? dz > 0 ? bz + 15 : bz : Math.min(bz + 15, Math.max(bz, (int) Math.floor(qz)));
						// Boundary times are recomputed from the eye origin rather than
						// accumulated, so the jump adds no drift.
						tmx = dx == 0 ? Double.MAX_VALUE : ((dx > 0 ? ix + 1 : ix) - ox) / dx;
						tmy = dy == 0 ? Double.MAX_VALUE : ((dy > 0 ? iy + 1 : iy) - oy) / dy;
						tmz = dz == 0 ? Double.MAX_VALUE : ((dz > 0 ? iz + 1 : iz) - oz) / dz;
						tExit = Math.min(tmx, Math.min(tmy, tmz));
					}
				} else {
				final var id = s.ids()[(iy & 15) << 8 | (iz & 15) << 4 | ix & 15] & 0xffff;

				final var kind = id < table.kind.length ? table.kind[id] : BlockTable.AIR;
				// Baked models take precedence over the plain box shapes.

				final var model = bake != null && id < bake.stateModel.length ? bake.stateModel[id] : -1;
				// AIR and WATER never use model quads. Water is handled by
				// volume absorption instead.
				if (model >= 0 && kind != BlockTable.AIR && kind != BlockTable.WATER) {
					if (tEnter > limit) {
						break;
					}

					final var opaque = modelHit(model, id, ix, iy, iz, tEnter, tExit, ox, oy, oz, dx, dy, dz, kind == BlockTable.SOLID);
					// A model hit beyond limit lies behind an entity, so the march goes on and the
					// entity wins.
					if (opaque && mhT <= limit) {
						if (table.water[id]) {
							water(mhT - tEnter, ix, iy, iz);
						}
						hitRgb = mhRgb;
						hitShade = mhShade;
						hitLight = mhLight;
						hitT = mhT;
						break;
					}
					if (table.water[id]) {
						water(tExit - tEnter, ix, iy, iz);
					} else {
						inWater = false;
					}
				} else if (kind == BlockTable.SOLID) {
					if (tEnter > limit) {
						break;
					}
					hitRgb = Palette.base(table.color[id] & 0xff);
					hitShade = face < 0 ? 1 : FACE_SHADE[face];
					// A full cube's own cell is solid, so it is lit from the previous cell the ray
					// came from.
					hitLight = light(px, py, pz);
					hitT = tEnter;
					break;
				} else if (kind == BlockTable.PARTIAL) {
					final var b = table.boxes[id];
					var best = Double.MAX_VALUE;
					var bestFace = -1;
					for (var o = 0; o < b.length; o += 6) {
						var tmin = tEnter - 1e-6;
						var tmax = tExit + 1e-6;
						int f = -1;
						var miss = false;
						for (var a = 0; a < 3 && !miss; a++) {
							final var origin = a == 0 ? ox - ix : a == 1 ? oy - iy : oz - iz;
							final var d = a == 0 ? dx : a == 1 ? dy : dz;
							final var lo = b[o + a];
							final var hi = b[o + 3 + a];
							if (Math.abs(d) < 1e-12) {
								if (origin < lo || origin > hi) {
									miss = true;
								}
							} else {
								double t1 = (lo - origin) / d, t2 = (hi - origin) / d;
								int f1 = a * 2, f2 = a * 2 + 1;
								if (t1 > t2) {
									final var tt = t1;
									t1 = t2;
									t2 = tt;
									f1 ^= f2;
									f2 ^= f1;
									f1 ^= f2;
								}
								if (t1 > tmin) {
									tmin = t1;
									f = f1;
								}
								if (t2 < tmax) {
									tmax = t2;
								}
								if (tmin > tmax) {
									miss = true;
								}
							}
						}
						if (!miss && tmin < best) {
							best = tmin;
							// When no slab raised tmin, the box was entered at the cell boundary,
							// so the cell's entry face is used.
							bestFace = f < 0 ? face : f;
						}
					}
					if (best != Double.MAX_VALUE && best <= limit) {
						if (table.water[id]) {
							water(best - tEnter, ix, iy, iz);
						}
						hitRgb = Palette.base(table.color[id] & 0xff);
						hitShade = bestFace < 0 ? 1 : FACE_SHADE[bestFace];
						hitLight = light(ix, iy, iz);
						hitT = best;
						break;
					}
					if (table.water[id]) {
						water(tExit - tEnter, ix, iy, iz);
					} else {
						inWater = false;
					}
				} else if (kind == BlockTable.TINT) {
					// Translucent block: blend once per run of the same block.
					if (id != lastTint) {
						final var sh = face < 0 ? 1 : FACE_SHADE[face];
						blend(Palette.base(table.color[id] & 0xff), (table.alpha[id] & 0xff) / 255f, light(px, py, pz) * sh);
					}
					nextTint = id;
					if (table.water[id]) {
						water(tExit - tEnter, ix, iy, iz);
					} else {
						inWater = false;
					}
				} else if (kind == BlockTable.WATER) {
					water(tExit - tEnter, ix, iy, iz);
				} else {
					inWater = false;
				}
				}
			}
			lastTint = nextTint;
			px = ix;
			py = iy;
			pz = iz;
			tEnter = tExit;
			// Ties step x first, then y, then z.
			if (tmx <= tmy && tmx <= tmz) {
				ix += sx;
				tmx += tdx;
				face = sx > 0 ? 0 : 1;
			} else if (tmy <= tmz) {
				iy += sy;
				tmy += tdy;
				face = sy > 0 ? 2 : 3;
			} else {
				iz += sz;
				tmz += tdz;
				face = sz > 0 ? 4 : 5;
			}
		}

		// Rays that reached maxDist without a hit continue into the
		// column-height far field.
		if (hitRgb < 0 && !stopped && trans > 0.04f && task.farDist > 0 && entT >= task.maxDist && tEnter > task.maxDist - 1e-6) {
			if (farHit(ox, oy, oz, dx, dy, dz, task.maxDist, Math.min(task.farDist, entT))) {
				hitRgb = mhRgb;
				hitShade = mhShade;
				hitLight = mhLight;
				hitT = mhT;
			} else {
				// Miss: keep the distance farHit reported for the fog.

				hitT = mhT;
			}
		}

		float r, g, b;
		final var sky = task.skyRgb;
		if (hitRgb >= 0) {
			final var k = hitShade * hitLight;
			r = ((hitRgb >> 16) & 255) * k;
			g = ((hitRgb >> 8) & 255) * k;
			b = (hitRgb & 255) * k;
		} else if (entT <= task.maxDist + 4 && entT <= hitT + 1e-9 && trans > 0.04f) {
			final var rgb = entRgb;
			final var hx = (int) Math.floor(ox + dx * entT);
			final var hy = (int) Math.floor(oy + dy * entT);
			final var hz = (int) Math.floor(oz + dz * entT);
			final var k = FACE_SHADE[entFace] * light(hx, hy, hz);
			r = ((rgb >> 16) & 255) * k;
			g = ((rgb >> 8) & 255) * k;
			b = (rgb & 255) * k;
			hitT = entT;
		} else {
			r = (sky >> 16) & 255;
			g = (sky >> 8) & 255;
			b = sky & 255;
			hitT = viewDist;
		}
		// Distance fog: fades toward the sky colour over the last band
		// of the view distance.
		final var fogBand = Math.max(8, viewDist * 0.15);
		final var fog = (hitT - (viewDist - fogBand)) / fogBand;
		if (fog > 0) {
			final var f = (float) Math.min(1, fog);
			r += (((sky >> 16) & 255) - r) * f;
			g += (((sky >> 8) & 255) - g) * f;
			b += ((sky & 255) - b) * f;
		}
		// The translucent layers in front are added to whatever remains visible of the background.
		r = accR + trans * r;
		g = accG + trans * g;
		b = accB + trans * b;
		final var ri = Math.min(255, Math.max(0, Math.round(r)));
		final var gi = Math.min(255, Math.max(0, Math.round(g)));
		final var bi = Math.min(255, Math.max(0, Math.round(b)));
		return ri << 16 | gi << 8 | bi;
	}
}
