/*
 * Returns weather symbol bitmaps scaled from dp sizes to pixels for the current display, caching
 * each scaled result as a PNG file in the app's private files directory. Later requests decode
 * that file instead of scaling the drawable again. It also selects, from the JSON that DataHolder
 * holds, the weather belonging to a given toponym, falling back from current to search weather. It
 * also finds the highest UV value among hour forecasts.
 */
package dk.tv2.vejret;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import dk.tv2.vejret.model.DataHolder;
import dk.tv2.vejret.model.Toponym;
import dk.tv2.vejret.model.forecast.HourForecast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Util-class for things that can be shared in the application.
 */
public class ViewUtil implements ScaledIconProvider {

    private Context context;
    /**
     * Filled once in the constructor from the default display; dpToPx reads its density.
     */
    private DisplayMetrics metrics = new DisplayMetrics();

    /**
     * Constructor.
     *
     * @param context The context this util is used under
     */
    public ViewUtil(Context context) {
        this.context = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
    }

    private int dpToPx(int dp) {
        // Rounds to the nearest pixel, e.g. 33 dp at density 1.5 gives 49.5 + 0.5 = 50.0, so 50.
        return (int) ((dp * metrics.density) + 0.5f);
    }

    @Nullable
    public Bitmap getScaledBigSymbol(String symbolName, int width, int height) {
        return getScaledDrawable("big", symbolName, width, height);
    }

    @Nullable
    @Override
    public Bitmap getScaledMediumSymbol(String symbolName, int width, int height) {
        return getScaledDrawable("medium", symbolName, width, height);
    }

    @Nullable
    @Override
    public Bitmap getScaledWindIcon(String symbolName, int width, int height) {
        return getScaledDrawable("medium_wind", symbolName, width, height);
    }

    private int getSymbol(String type, String symbolName) {
        // Type "medium" and symbol "a-b" give "drawable/medium_a_b". getIdentifier returns 0 when
        // no drawable matches, which getOriginalBitmap turns into a 1x1 placeholder.
        String name = "drawable/" + type + "_".concat(symbolName.replace("-", "_"));
        return context.getResources().getIdentifier(name, null, context.getPackageName());
    }

    @Nullable
    private Bitmap getScaledDrawable(String type, String symbolName, int width, int height) {
        // The cache name covers type, symbol and the requested dp size, e.g. "big_a_40x30png", so
        // each size has its own file, although the file holds pixel dimensions.
        String fileName = type + "_" + symbolName + "_" + Integer.toString(width) + "x" + Integer.toString(height) + "png";
        Bitmap resizedBitmap = this.loadBitmap(fileName);
        // A cached bitmap whose width is 1 pixel is treated as unusable and rebuilt from the
        // drawable.
        if (resizedBitmap == null || !isBitmapValid(resizedBitmap)) {
            Log.i("bitmap", "creating new bitmap, as none was found");
            Bitmap originalBitmap = getOriginalBitmap(getSymbol(type, symbolName));
            // When the drawable cannot be decoded, the method returns null and writes no cache
            // file.
            if (originalBitmap != null) {
                resizedBitmap = Bitmap.createScaledBitmap(originalBitmap, dpToPx(width), dpToPx(height), true);
                this.saveBitmap(resizedBitmap, fileName);
            }
        }

        return resizedBitmap;
    }

    private boolean isBitmapValid(Bitmap bitmap) {
        return bitmap != null ? bitmap.getWidth() != 1 : false;
    }

    private Bitmap loadBitmap(String fileName) {
        Bitmap bitmap = null;
        File file = new File(context.getFilesDir(), fileName);
        if (file.exists()) {
            // decodeFile yields null for an unreadable file, which sends the caller down the
            // rebuild path.
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return bitmap;
    }

    private void saveBitmap(Bitmap bitmap, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        try {
            OutputStream outStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
        }
    }

    private Bitmap getOriginalBitmap(int imageId) {
        Bitmap bitmap;
        try {
            InputStream is = context.getResources().openRawResource(imageId);
            bitmap = BitmapFactory.decodeStream(is);
            try {
                is.close();
            } catch (IOException e) {
            }
        } catch (Resources.NotFoundException e) {
            Log.e(getClass().getSimpleName(), "Unable to find id: " + imageId);
            // 1x1 placeholder when the resource is missing
            Bitmap.Config conf = Bitmap.Config.ARGB_8888;
            // The placeholder is returned in place of null, so the caller still scales and caches
            // something.
            bitmap = Bitmap.createBitmap(1, 1, conf);
        }
        return bitmap;
    }

    public JSONObject getHourWeather(Toponym toponym) {
        // The held hour data is returned only when meta.toponym.geonameid matches the toponym; a
        // mismatch or any missing key yields null.
        JSONObject hourWeather = DataHolder.getInstance(context).getHourWeather();
        if (hourWeather != null) {
            try {
                JSONObject meta = hourWeather.getJSONObject("meta");
                JSONObject toponymJson = meta.getJSONObject("toponym");
                int geonameid = toponymJson.getInt("geonameid");
                if (geonameid != toponym.getGeonameId()) {
                    hourWeather = null;
                }
            } catch (JSONException e) {
                hourWeather = null;
            }
        }
        return hourWeather;
    }

    public JSONObject getCurrentWeather(Toponym toponym) {
        JSONObject weather = null;
        try {
            JSONObject currentWeather = DataHolder.getInstance(context).getCurrentWeather();
            JSONObject forecast = null;
            // isNull is true both for a missing key and for an explicit JSON null, so neither
            // throws here.
            if (currentWeather != null && !currentWeather.isNull("forecast")) {
                forecast = currentWeather.getJSONObject("forecast");
            }
            // Forecasts are keyed by the geonameid as a decimal string, e.g. id 42 looks up "42".
            if (forecast != null && !forecast.isNull(Integer.toString(toponym.getGeonameId()))) {
                weather = forecast.getJSONObject(Integer.toString(toponym.getGeonameId()));
            }
            // A toponym absent from current weather, or malformed data below, falls back to the
            // search-weather data.
            if (weather == null) {
                weather = getSearchWeather(toponym);
            }
        } catch (JSONException e) {
            weather = getSearchWeather(toponym);
        }
        return weather;
    }

    public JSONObject getSearchWeather(Toponym toponym) {
        JSONObject weather = null;
        try {
            JSONObject currentWeather = DataHolder.getInstance(context).getSearchWeather();
            JSONObject forecast = null;
            if (currentWeather != null && !currentWeather.isNull("forecast")) {
                forecast = currentWeather.getJSONObject("forecast");
            }
            if (forecast != null && !forecast.isNull(Integer.toString(toponym.getGeonameId()))) {
                weather = forecast.getJSONObject(Integer.toString(toponym.getGeonameId()));
            }
        } catch (JSONException e) {
        }
        // Null when the search data is absent, lacks this toponym or is malformed.
        return weather;
    }

    public float getMaxUv(ArrayList<HourForecast> hourForecasts) {
        // Starting at 0 means an empty list returns 0 and negative UV values never raise the
        // result.
        float max = 0;
        for (HourForecast hourForecast : hourForecasts) {
            if (hourForecast.getUv() > max) {
                max = hourForecast.getUv();
            }
        }
        return max;
    }
}
