package hu.don.easylut.filter;

import android.graphics.Bitmap;

/**
 * STAND-IN for easyLUT's filter (easyLUT isn't served here).
 */
public interface Filter {

    Bitmap apply(Bitmap src);
}
