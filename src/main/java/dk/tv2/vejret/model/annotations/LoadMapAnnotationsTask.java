/*
 * Loads map annotations in the background for the annotation type chosen in its options. Water
 * temperatures come from the in-memory WaterTempManager and are filtered to the visible bounds.
 * Weather symbols are fetched from the hybrid bounding-box service and parsed from JSON. On the UI
 * thread, a non-null result is stored in DataHolder and done() is signalled. A null result, or a
 * task whose valid() is false, signals failed().
 */
package dk.tv2.vejret.model.annotations;

import android.content.Context;

import dk.tv2.vejret.model.ApiUtil;
import dk.tv2.vejret.model.DataHolder;
import dk.tv2.vejret.model.HttpHelp;
import dk.tv2.vejret.model.MyTaskBase;
import dk.tv2.vejret.model.Toponym;
import dk.tv2.vejret.model.watertemp.WaterTemp;
import dk.tv2.vejret.model.watertemp.WaterTempManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadMapAnnotationsTask extends MyTaskBase<Integer, Integer, WeatherAnnotation[]> {
    public static final String BEGIN = "LoadMapAnnotationsTaskBEGIN";
    public static final String DONE = "LoadMapAnnotationsTaskDONE";
    public static final String FAILED = "LoadMapAnnotationsTaskFAILED";

    public final LoadAnnotationOptions options;

    public LoadMapAnnotationsTask(LoadAnnotationOptions options, Context context) {
        super(context);
        this.options = options;
    }

    @Override
    protected WeatherAnnotation[] doInBackground(Integer... params) {
        WeatherAnnotation[] annotations = null;

        switch(options.getAnnotationType()) {
            case WEATHER_SYMBOL_TYPE:
                annotations = loadWeatherSymbolAnnotations();
                break;
            case WATER_TEMPERATURE_TYPE:
                annotations = loadWaterTemperatureAnnotations();
                break;
        }
        return annotations;
    }

    private WeatherAnnotation[] loadWaterTemperatureAnnotations() {
        WaterTemp[] waterTemps = WaterTempManager.sharedManager().getWaterTemps();
        List<WeatherAnnotation> annotations = new ArrayList<WeatherAnnotation>();
        for (WaterTemp waterTemp : waterTemps) {
            try {
                // The cap is checked before the bounds test, so at most ten in-view temperatures
                // are kept, taken in the manager's array order. Entries outside the view do not
                // count toward the cap.
                if (annotations.size() == 10) {
                    break;
                }

                if (!options.getVisibleRegion().latLngBounds.contains(waterTemp.getPosition())) {
                    continue;
                }

                Toponym toponym = new Toponym(waterTemp);
                WeatherAnnotation annotation = new WeatherAnnotation(waterTemp.getTemperature(), null, WeatherAnnotation.WeatherAnnotationType.WATER_TEMPERATURE_TYPE, toponym);
                annotations.add(annotation);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return annotations.toArray(new WeatherAnnotation[annotations.size()]);
    }

    private WeatherAnnotation[] loadWeatherSymbolAnnotations() {
        double latitude = options.getPosition().latitude;
        double longitude = options.getPosition().longitude;

        // The spans are half the visible height (far-left to near-left latitude) and half the
        // width (far-left to far-right longitude), i.e. the distances from the centre to the
        // edges. Example: a view from latitude 55.0 to 57.0 and longitude 8.0 to 12.0 gives
        // latDelta 1.0 and lonDelta 2.0.
        double latDelta = Math.abs(options.getVisibleRegion().farLeft.latitude - options.getVisibleRegion().nearLeft.latitude) / 2;
        double lonDelta = Math.abs(options.getVisibleRegion().farLeft.longitude - options.getVisibleRegion().farRight.longitude) / 2;

        ApiUtil api = new ApiUtil();

        // Asks the service for five places inside the box spanned by these deltas around the given
        // position.
        String params = "lat=" + latitude + "&lon=" + longitude + "&latDelta=" + latDelta + "&lonDelta=" + lonDelta + "&numPlaces=5";

        String url = api.getUrlForService("hybrid/boundingbox.json", params);
        if (url == null)
        {
            // A missing URL, no response and unparsable JSON each call failed() and return null
            // here. onPostExecute then also receives that null.
            failed();
            return null;
        }

        String data = HttpHelp.getString(url);
        if (data == null)
        {
            failed();
            return null;
        }

        JSONObject jobj = null;
        try {
            jobj = new JSONObject(data);
        } catch (JSONException e) {
            failed();
            return null;
        }

        JSONArray boundingbox = null;

        try {
            // A missing or JSON-null "boundingbox" gives an empty array rather than a failure.
            if (!jobj.isNull("boundingbox")) {
                boundingbox = jobj.getJSONArray("boundingbox");
            }

            List<WeatherAnnotation> annotations = new ArrayList<WeatherAnnotation>();

            if (boundingbox != null) {

                for (int i = 0; i < boundingbox.length(); i++) {

                    // Each element must carry a toponym object and a forecast with a numeric
                    // temperature and a symbol name. Any missing field aborts the whole parse and
                    // returns null, not a partial list.
                    JSONObject set = boundingbox.getJSONObject(i);

                    Toponym toponym = new Toponym(set.getJSONObject("toponym"));

                    JSONObject forecast = set.getJSONObject("forecast");
                    float temperature = (float) forecast.getDouble("temperature");
                    String symbolKey = forecast.getJSONObject("symbol").getString("name");

                    WeatherAnnotation annotation = new WeatherAnnotation(temperature, symbolKey, WeatherAnnotation.WeatherAnnotationType.WEATHER_SYMBOL_TYPE, toponym);
                    annotations.add(annotation);
                }
            }

            return annotations.toArray(new WeatherAnnotation[annotations.size()]);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(WeatherAnnotation[] data) {
        // Results are stored only when valid() holds on the UI thread; otherwise the task reports
        // failure even if data arrived.
        if (!this.valid() || data == null) {
            failed();
            return;
        }
        DataHolder.getInstance(this.context).setWeatherAnnotations(data);
        done();
    }
}
