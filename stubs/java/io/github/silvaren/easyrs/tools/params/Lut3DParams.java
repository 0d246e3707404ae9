package io.github.silvaren.easyrs.tools.params;

/**
 * STAND-IN for easyRS's 3D LUT parameters (easyRS isn't served here).
 */
public class Lut3DParams {

    /**
     * A colour cube of xSize * ySize * zSize entries packed as 0x00BBGGRR, red varying fastest.
     */
    public static class Cube {
        public final int xSize;
        public final int ySize;
        public final int zSize;
        public final int[] values;

        public Cube(int xSize, int ySize, int zSize, int[] values) {
            this.xSize = xSize;
            this.ySize = ySize;
            this.zSize = zSize;
            this.values = values;
        }
    }
}
