/*
 * Builds a Google Maps marker for each weather annotation off the UI thread and hands the markers
 * to a listener as they are made. For each annotation it picks a symbol image, fills the
 * toponym_marker layout with the place name, symbol and rounded temperature, and draws that view
 * into a bitmap. It then pairs the resulting MarkerOptions with the annotation's toponym. Each
 * pair goes out through a progress update, and the final success flag goes out through
 * markersDone.
 */
package dk.tv2.vejret.maplistener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import dk.releaze.android.tv2vejret.R;
import dk.tv2.vejret.ViewUtil;
import dk.tv2.vejret.model.annotations.WeatherAnnotation;

import org.json.JSONObject;

public class MakeWeatherMarkersTask extends AsyncTask<JSONObject, MarkerToponymSet, Boolean> {
	private final WeatherAnnotation[] weatherAnnotations;
	private final IMakeWeatherMarkersTaskProgress progressListener;
	private final Context context;
	private final ViewUtil viewUtil;

	/**
	 * Both callbacks run on the UI thread: addMapMarker once per annotation, then markersDone once
	 * at the end.
	 */
	public interface IMakeWeatherMarkersTaskProgress {
		public void addMapMarker(MarkerToponymSet markertopo);
		public void markersDone(boolean success);
	}
	
	public MakeWeatherMarkersTask(WeatherAnnotation[] weatherAnnotations, IMakeWeatherMarkersTaskProgress progressListener, Context context) {
		this.weatherAnnotations = weatherAnnotations;
		this.progressListener = progressListener;
		this.context = context;
		viewUtil = new ViewUtil(context);
	}
	
	@Override
	protected Boolean doInBackground(JSONObject... params) {
		Boolean b = false;

        // The JSON parameters are never read, and a null or empty annotation array publishes
        // nothing and reports false.
        if ((weatherAnnotations != null) && (weatherAnnotations.length > 0)) {

            for (WeatherAnnotation annotation : weatherAnnotations) {

               // Every annotation that is not a weather symbol gets the same fixed icon key
               // instead of its own symbol key.
               String s =  (annotation.getType() == WeatherAnnotation.WeatherAnnotationType.WEATHER_SYMBOL_TYPE) ?
                        annotation.getSymbolKey() : "water_temp_white";

               Bitmap symbolImage = viewUtil.getScaledMediumSymbol(s,
                        35, 35);

                // Anchoring at 0.5,0.5 centres the drawn bitmap on the toponym's position instead
                // of the default bottom-centre anchor.
                MarkerOptions moptions = new MarkerOptions().position(annotation.getToponym().getPosition())
                        .anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(
                                createBitmapFromLayoutWithAnnotationData(annotation.getToponym().getName(), symbolImage, annotation.getTemperature())));

                // Each marker is published on its own, so the listener can add it to the map while
                // later ones are still being built.
                publishProgress(new MarkerToponymSet(moptions, annotation.getToponym()));
            }

			b = true;
		}
		return b;
	}

	@Override
	protected void onProgressUpdate(MarkerToponymSet... progress) {
		// Only the first element is forwarded, because each publishProgress call carries a single
		// set.
		progressListener.addMapMarker(progress[0]);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		// False here means that no annotations were available, not that drawing failed.
		progressListener.markersDone(result);
	}

    
	/***
	 * create bitmap from layout with weather data 
	 * @param title
	 * @param symbolImage
	 * @param temperature
	 * @return
	 */
	private Bitmap createBitmapFromLayoutWithAnnotationData(String title,
			Bitmap symbolImage, double temperature) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		RelativeLayout view = new RelativeLayout(context);

		// Inflating with attachToRoot true places the layout inside the RelativeLayout, so the
		// lookups below search it.
		mInflater.inflate(R.layout.toponym_marker, view, true);

		TextView currentPlaceName ;
		currentPlaceName = (TextView) view.findViewById(R.id.currentPlaceName);

		ImageView currentSymbol ;
		currentSymbol = (ImageView) view.findViewById(R.id.currentSymbol);

		TextView currentTemp ;
		currentTemp = (TextView) view.findViewById(R.id.currentTemp);

		currentPlaceName.setText(title);
		currentSymbol.setImageBitmap(symbolImage);
		currentSymbol.setVisibility(View.VISIBLE);
		// Math.round gives the nearest whole degree with halves rounding up, so 12.5 becomes "13°"
		// and -2.5 becomes "-2°".
		currentTemp
				.setText(Integer.toString( (int) Math.round(temperature)).concat("°"));
		currentTemp.setVisibility(View.VISIBLE);

		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Measuring with UNSPECIFIED lets the view take its natural size, and the layout call
		// gives the children positions before draw. Without these steps the measured size stays
		// zero.
		view.measure(
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

		// ARGB_8888 keeps an alpha channel, so the areas the layout leaves undrawn stay
		// transparent on the map.
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
				view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(bitmap);
		view.draw(c);
		return bitmap;

	}


}
