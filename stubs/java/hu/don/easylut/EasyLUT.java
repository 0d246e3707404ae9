package hu.don.easylut;

import android.graphics.Bitmap;

import hu.don.easylut.filter.Filter;

/**
 * STAND-IN for easyLUT (not served here): a colour lookup from a square LUT image, N x N tiles of
 * S x S pixels (S = N * N): red along x in a tile, green along y, blue picks the tile, row by row.
 * Each colour takes the nearest entry.
 */
public class EasyLUT {

    public static BitmapBuilder fromBitmap() {
        return new BitmapBuilder();
    }

    public static class BitmapBuilder {
        private Bitmap lutBitmap;

        public BitmapBuilder withBitmap(Bitmap lutBitmap) {
            this.lutBitmap = lutBitmap;
            return this;
        }

        public Filter createFilter() {
            Bitmap lut = lutBitmap;
            int size = (int) Math.round(Math.cbrt((double) lut.getWidth() * lut.getWidth()));
            int tiles = lut.getWidth() / size;
            return src -> {
                int width = src.getWidth();
                int height = src.getHeight();
                int[] pixels = new int[width * height];
                src.getPixels(pixels, 0, width, 0, 0, width, height);
                for (int i = 0; i < pixels.length; i++) {
                    int p = pixels[i];
                    int r = Math.round(((p >> 16) & 0xff) * (size - 1) / 255f);
                    int g = Math.round(((p >> 8) & 0xff) * (size - 1) / 255f);
                    int b = Math.round((p & 0xff) * (size - 1) / 255f);
                    int x = (b % tiles) * size + r;
                    int y = (b / tiles) * size + g;
                    pixels[i] = (p & 0xff000000) | (lut.getPixel(x, y) & 0x00ffffff);
                }
                Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                output.setPixels(pixels, 0, width, 0, 0, width, height);
                return output;
            };
        }
    }
}
