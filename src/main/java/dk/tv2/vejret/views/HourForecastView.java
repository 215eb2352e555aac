/*
 * One row of an hourly forecast, inflated from the hour layout into this LinearLayout and filled
 * once in the constructor. It shows the time from the date renderer, weather symbol and wind
 * direction icons scaled to 35 by 35, and rounded temperature, wind speed and precipitation.
 */
package dk.tv2.vejret.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.releaze.android.tv2vejret.R;
import dk.tv2.vejret.ScaledIconProvider;
import dk.tv2.vejret.model.IDateRenderer;
import dk.tv2.vejret.model.forecast.HourForecast;

public class HourForecastView extends LinearLayout {
	public HourForecastView(Context context, HourForecast hourForecast, IDateRenderer dateRenderer, ScaledIconProvider scaledIconProvider) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing true attaches the inflated children to this view, so the findViewById calls in
		// setForecast can find them; this must run before setForecast.
		inflater.inflate(R.layout.hour, this, true);
		setForecast(hourForecast, dateRenderer, scaledIconProvider);
	}

	/**
	 * This constructor inflates nothing and sets no values, so a view built from XML shows no
	 * forecast content.
	 */
	public HourForecastView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private void setForecast(HourForecast hourForecast, IDateRenderer dateRenderer, ScaledIconProvider scaledIconProvider) {
		TextView timeView = (TextView) findViewById(R.id.hourTime);
		timeView.setText(dateRenderer.hourMin(hourForecast.getStartTime()));
		
		ImageView symbolView = (ImageView) findViewById(R.id.hourSymbol);
		Bitmap symbol = scaledIconProvider.getScaledMediumSymbol(hourForecast.getSymbolName(), 35, 35);
		symbolView.setImageBitmap(symbol);
		
		TextView tempView = (TextView) findViewById(R.id.hourTemp);
		// Math.round on a float gives an int, so 12.5 shows as "13°" and -0.4 as "0°".
		tempView.setText(Integer.toString(Math.round(hourForecast.getTemperature())).concat("°"));
		
		ImageView windIconView = (ImageView) findViewById(R.id.hourWindIcon);
		Bitmap windIcon = scaledIconProvider.getScaledWindIcon(hourForecast.getWindDirection(), 35, 35);
		windIconView.setImageBitmap(windIcon);
		
		TextView windView = (TextView) findViewById(R.id.hourWind);
		windView.setText(Integer.toString(Math.round(hourForecast.getWindSpeed())));

		TextView rainView = (TextView) findViewById(R.id.hourRain);
		// Amounts below 0.5 show as "0mm"; for example, 0.3 rounds to 0.
		rainView.setText(Integer.toString(Math.round(hourForecast.getPrecipitationAmount())).concat("mm"));
	}
}
