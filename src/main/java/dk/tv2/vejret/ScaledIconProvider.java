package dk.tv2.vejret;

import android.graphics.Bitmap;

/**
 * Returns wind and medium weather symbols as bitmaps sized from dim and sizeMultiplier.
 */
public interface ScaledIconProvider {
    Bitmap getScaledWindIcon(String symbol, int dim, int sizeMultiplier);
    Bitmap getScaledMediumSymbol(String symbol, int dim, int sizeMultiplier);
}
