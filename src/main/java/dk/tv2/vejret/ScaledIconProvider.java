package dk.tv2.vejret;

import android.graphics.Bitmap;

/**
 * Returns wind and medium weather symbols as bitmaps sized width by height dp.
 */
public interface ScaledIconProvider {
    Bitmap getScaledWindIcon(String symbolName, int width, int height);
    Bitmap getScaledMediumSymbol(String symbolName, int width, int height);
}
