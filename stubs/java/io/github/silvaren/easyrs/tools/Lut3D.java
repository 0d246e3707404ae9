package io.github.silvaren.easyrs.tools;

import android.graphics.Bitmap;

import androidx.renderscript.RenderScript;

import io.github.silvaren.easyrs.tools.params.Lut3DParams;

/**
 * STAND-IN for easyRS's 3D LUT tool (easyRS and RenderScript aren't served here): applies the cube
 * to every pixel on the CPU with trilinear interpolation, as RenderScript's 3D LUT intrinsic does.
 */
public class Lut3D {

    public static Bitmap do3dLut(RenderScript rs, Bitmap inputBitmap, Lut3DParams.Cube cube) {
        int width = inputBitmap.getWidth();
        int height = inputBitmap.getHeight();
        int[] pixels = new int[width * height];
        inputBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            float r = sample(cube, (p >> 16) & 0xff, (p >> 8) & 0xff, p & 0xff, 0);
            float g = sample(cube, (p >> 16) & 0xff, (p >> 8) & 0xff, p & 0xff, 8);
            float b = sample(cube, (p >> 16) & 0xff, (p >> 8) & 0xff, p & 0xff, 16);
            pixels[i] = (p & 0xff000000) | (Math.round(r) << 16) | (Math.round(g) << 8) | Math.round(b);
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        output.setPixels(pixels, 0, width, 0, 0, width, height);
        return output;
    }

    /** One channel (the bit shift in the packed entry) at the colour (r, g, b), interpolated. */
    private static float sample(Lut3DParams.Cube cube, int r, int g, int b, int shift) {
        float x = r * (cube.xSize - 1) / 255f;
        float y = g * (cube.ySize - 1) / 255f;
        float z = b * (cube.zSize - 1) / 255f;
        int x0 = (int) x, y0 = (int) y, z0 = (int) z;
        int x1 = Math.min(x0 + 1, cube.xSize - 1), y1 = Math.min(y0 + 1, cube.ySize - 1), z1 = Math.min(z0 + 1, cube.zSize - 1);
        float fx = x - x0, fy = y - y0, fz = z - z0;
        float c00 = lerp(at(cube, x0, y0, z0, shift), at(cube, x1, y0, z0, shift), fx);
        float c10 = lerp(at(cube, x0, y1, z0, shift), at(cube, x1, y1, z0, shift), fx);
        float c01 = lerp(at(cube, x0, y0, z1, shift), at(cube, x1, y0, z1, shift), fx);
        float c11 = lerp(at(cube, x0, y1, z1, shift), at(cube, x1, y1, z1, shift), fx);
        return lerp(lerp(c00, c10, fy), lerp(c01, c11, fy), fz);
    }

    private static int at(Lut3DParams.Cube cube, int x, int y, int z, int shift) {
        return (cube.values[x + cube.xSize * (y + cube.ySize * z)] >> shift) & 0xff;
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }
}
