/*
 * Parses a 3D color lookup table in the Iridas .cube text format, from a File or an app asset,
 * into a Lut3DParams.Cube. Both loaders apply the same line rules. Comments, blank lines and the
 * title are skipped, and LUT_3D_SIZE N allocates an N³ table. The domain must be exactly 0 to 1.
 * Every other line is an r g b triple that packRgb packs, stored in file order. Any read or format
 * error makes the loader return null.
 */
package com.talnolin.stormtool.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

import io.github.silvaren.easyrs.tools.params.Lut3DParams;

/**
 * 读取Iridas .cube格式的3D LUT
 */
public class LutLoader {

	public static Lut3DParams.Cube loadCubeLut(File file) {
		BufferedReader reader = null;
		String line;
		// Next free slot in table; it advances once per data line.
		int id = 0;
		int[] table = null;
		int unitSize = 0;

		try {
			reader = new BufferedReader(new FileReader(file));

			while ((line = reader.readLine()) != null) {
				// Only lines that start exactly with # count as comments. A line with leading
				// spaces splits into an empty first token, reaches the data branch and fails in
				// parseFloat, so the whole load returns null.
				if (line.startsWith("#") || line.length() == 0)
					continue;
				String[] tokens = line.toLowerCase().split("\\s+");

				// skip title
				if (tokens.length == 0 || tokens[0].equals("title"))
					continue;

				// Tags are matched after lowercasing, so LUT_3D_SIZE and lut_3d_size are the same.
				// 1D tables and custom input ranges are rejected.
				if (tokens[0].equals("lut_1d_size") || tokens[0].equals("lut_3d_input_range")) {
					throw new Exception("Unsupported Iridas .cube lut tag: "
							+ tokens[0]);
				} else if (tokens[0].equals("lut_3d_size")) {
					if (tokens.length != 2) {
						throw new Exception(
								"Malformed LUT_3D_SIZE tag in Iridas .cube lut.");
					}
					unitSize = Integer.parseInt(tokens[1]);
					// N is used for all three axes; for example, 33 gives 35937 entries.
					table = new int[unitSize * unitSize * unitSize];
				} else if (tokens[0].equals("domain_min")) {
					if (tokens.length != 4
							|| Float.parseFloat(tokens[1]) != 0.0f
							|| Float.parseFloat(tokens[2]) != 0.0f
							|| Float.parseFloat(tokens[3]) != 0.0f) {
						throw new Exception("domain_min is not correct.");
					}
				} else if (tokens[0].equals("domain_max")) {
					if (tokens.length != 4
							|| Float.parseFloat(tokens[1]) != 1.0f
							|| Float.parseFloat(tokens[2]) != 1.0f
							|| Float.parseFloat(tokens[3]) != 1.0f) {
						throw new Exception("domain_max is not correct.");
					}
				} else {
					// A data line that comes before LUT_3D_SIZE, or after a size of 0, aborts the
					// load.
					if (table == null || table.length == 0) {
						throw new Exception(
								"The file doesn't contain 'lut_3d_size'.");
					}
					// A line with fewer than three tokens, or more data lines than N³, raises an
					// index exception, which the catch below turns into null. Fewer data lines
					// leave the remaining entries at 0.
					table[id] = packRgb(Float.parseFloat(tokens[0]),
							Float.parseFloat(tokens[1]),
							Float.parseFloat(tokens[2]));
					++id;
				}
			}
		} catch (IOException e) {
			// Read errors return null without a stack trace, while parse and format errors print
			// one first.
			table = null;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			table = null;
		} catch (Exception e) {
			e.printStackTrace();
			table = null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}

		if (table == null) {
			return null;
		}

		// The Cube receives N for each of its three sizes, together with the packed table.
		return new Lut3DParams.Cube(unitSize, unitSize, unitSize, table);
	}

	public static Lut3DParams.Cube loadCubeLutFromAssets(Context context, String assetsName) {
		BufferedReader reader = null;
		String line;
		int id = 0;
		int[] table = null;
		int unitSize = 0;

		try {
			// Opening a missing or unreadable asset throws IOException, which also ends in null.
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetsName)));

			while ((line = reader.readLine()) != null) {
				if (line.startsWith("#") || line.length() == 0)
					continue;
				String[] tokens = line.toLowerCase().split("\\s+");

				// skip title
				if (tokens.length == 0 || tokens[0].equals("title"))
					continue;

				if (tokens[0].equals("lut_1d_size") || tokens[0].equals("lut_3d_input_range")) {
					throw new Exception("Unsupported Iridas .cube lut tag: "
							+ tokens[0]);
				} else if (tokens[0].equals("lut_3d_size")) {
					if (tokens.length != 2) {
						throw new Exception(
								"Malformed LUT_3D_SIZE tag in Iridas .cube lut.");
					}
					unitSize = Integer.parseInt(tokens[1]);
					table = new int[unitSize * unitSize * unitSize];
				} else if (tokens[0].equals("domain_min")) {
					if (tokens.length != 4
							|| Float.parseFloat(tokens[1]) != 0.0f
							|| Float.parseFloat(tokens[2]) != 0.0f
							|| Float.parseFloat(tokens[3]) != 0.0f) {
						throw new Exception("domain_min is not correct.");
					}
				} else if (tokens[0].equals("domain_max")) {
					if (tokens.length != 4
							|| Float.parseFloat(tokens[1]) != 1.0f
							|| Float.parseFloat(tokens[2]) != 1.0f
							|| Float.parseFloat(tokens[3]) != 1.0f) {
						throw new Exception("domain_max is not correct.");
					}
				} else {
					if (table == null || table.length == 0) {
						throw new Exception(
								"The file doesn't contain 'lut_3d_size'.");
					}
					table[id] = packRgb(Float.parseFloat(tokens[0]),
							Float.parseFloat(tokens[1]),
							Float.parseFloat(tokens[2]));
					++id;
				}
			}
		} catch (IOException e) {
			table = null;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			table = null;
		} catch (Exception e) {
			e.printStackTrace();
			table = null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}

		if (table == null) {
			return null;
		}

		return new Lut3DParams.Cube(unitSize, unitSize, unitSize, table);
	}

	private static int packRgb(float r, float g, float b) {
		// Each channel is clamped to 0..1, scaled by 255 and truncated. Red goes to bits 0-7,
		// green to 8-15 and blue to 16-23, and the top byte stays 0. For example, (1.0, 0.5, 0.0)
		// gives 255 | 127 << 8, which is 0x7FFF.
		return ((int) (clampUnit(r, 0f, 1f) * 255) << 0) | // r
				((int) (clampUnit(g, 0f, 1f) * 255) << 8) | // g
				((int) (clampUnit(b, 0f, 1f) * 255) << 16);
	}

	private static float clampUnit(float x, float min, float max) {
		// Values outside min..max are pinned to the nearer bound. NaN fails both tests and passes
		// through, and casting it to int in packRgb gives 0.
		if (x < min) {
			x = min;
		} else if (x > max) {
			x = max;
		}
		return x;
	}

}
