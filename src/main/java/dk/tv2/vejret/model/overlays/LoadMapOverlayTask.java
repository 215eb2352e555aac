/*
 * Fetches the frame list for one overlay type off the main thread. The type's service path is
 * turned into a URL, fetched as a string and parsed by Gson into an OverlayDataSet.
 */
package dk.tv2.vejret.model.overlays;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import dk.tv2.vejret.model.ApiUtil;
import dk.tv2.vejret.model.HttpHelp;

public class LoadMapOverlayTask extends AsyncTask<WeatherOverlay.WeatherOverlayType, Void, OverlayDataSet> {

	@Override
	protected OverlayDataSet doInBackground(final WeatherOverlay.WeatherOverlayType... params) {
        OverlayDataSet dataSet = null;
		final ApiUtil apiUtil = new ApiUtil();
		final WeatherOverlay.WeatherOverlayType weatherOverlayType = params[0];
		final String serviceUri = weatherOverlayType.getServiceUri();
        final String url = apiUtil.getUrlForService(serviceUri, "");
        Log.i("tv2test", url);
        final String resultJsonString = HttpHelp.getString(url);
        //It's okay for this to sometimes return null, so catch json exceptions.
		try {
			// Malformed JSON is swallowed, so the task then yields null; only params[0] is read.
			dataSet = new Gson().fromJson(resultJsonString, OverlayDataSet.class);
		}
		catch (final JsonSyntaxException e){
		}
        return dataSet;
    }
}
