/*
 * Refreshes the home-screen widget from a background IntentService. onHandleIntent takes the first
 * place in ToponymHistory. If the cached current weather is missing or over 15 minutes old, it
 * starts two load tasks and polls once per second until both finish. It then builds a fresh
 * RemoteViews from the cached JSON through ViewUtil and pushes it to every instance of
 * VejretAppWidgetProvider. DataHolder's cache is the only link between loading and rendering.
 */
package dk.tv2.vejret;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import dk.releaze.android.tv2vejret.R;
import dk.tv2.vejret.model.ApiUtil;
import dk.tv2.vejret.model.DataHolder;
import dk.tv2.vejret.model.LoadCurrentWeatherTask;
import dk.tv2.vejret.model.LoadHourWeatherTask;
import dk.tv2.vejret.model.Toponym;
import dk.tv2.vejret.model.ToponymHistory;
import dk.tv2.vejret.model.forecast.HourForecast;
import dk.tv2.vejret.model.forecast.HourForecastFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class VejretAppWidgetUpdateService extends IntentService {

    /**
     * Android creates services through a public no-argument constructor. This one also names the
     * worker thread.
     */
    public VejretAppWidgetUpdateService() {
        super("VejretAppWidgetUpdateService");
    }

    public VejretAppWidgetUpdateService(String name) {
        super(name);
    }
    private Toponym getToponym(Context context) {
        ToponymHistory history = new ToponymHistory(context);
        // The widget always shows the place at index 0 of the history.
        return history.get(0);
    }


    private void addOpenIntent(RemoteViews remoteViews) {
        Intent configIntent = new Intent(this, MainActivity.class);
        // Tapping green_image_view opens MainActivity, using request code 0 and no flags.
        PendingIntent configPendingIntent = PendingIntent.getActivity(this, 0, configIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.green_image_view, configPendingIntent);
    }

    private boolean shouldUpdateWeather() {

        Date age = DataHolder.getInstance(this).getCurrentWeatherAge();

        if (age != null) {

            Date now = new Date();

            // For example, an age of 16 minutes gives 960 seconds, which is over 900 and triggers
            // a refresh. Exactly 900 seconds does not, and a null age always does.
            int secondselapsed = (int)((now.getTime() - age.getTime())/1000);

            // refresh when the cached weather is older than 15 minutes
            return secondselapsed > 900;

        }

        return true;

    }

    private void updateWeather(Toponym toponym) {

        ToponymHistory history = new ToponymHistory(this);

        LoadCurrentWeatherTask loadAll = new LoadCurrentWeatherTask(this);
        // Current weather is loaded for every place in the history, and hour weather only for the
        // widget's place.
        loadAll.execute(history.toArray());
        LoadHourWeatherTask loadHour = new LoadHourWeatherTask(this);
        loadHour.execute(toponym);

        // onHandleIntent runs on IntentService's worker thread, so this polling does not block the
        // main thread.
        while (!(loadAll.isFinished() && loadHour.isFinished())) {
            waitOneSecond();
        }
    }

    private void waitOneSecond() {
        try {
            // An interrupt only cuts this wait short. The loop above checks the tasks again.
            Thread.sleep(1000);
        } catch (InterruptedException e) {}
    }

    private String capitalize(String s) {
        // The first letter is uppercased and the rest lowercased, so "mONDAY" becomes "Monday". An
        // empty string is returned unchanged.
        return s.length() == 0 ? s : s.substring(0,1).toUpperCase() + s.substring(1).toLowerCase();
    }

    private void renderWeather(RemoteViews views, Toponym toponym) {

        SimpleDateFormat weekdayf = new SimpleDateFormat("EEEE");
        weekdayf.setTimeZone(toponym.getTimeZone());

        SimpleDateFormat sunf = new SimpleDateFormat("HH:mm");
        sunf.setTimeZone(toponym.getTimeZone());

        ViewUtil viewUtil = new ViewUtil(this);
        ApiUtil apiUtil = new ApiUtil();
        JSONObject forecast = viewUtil.getCurrentWeather(toponym);
        JSONObject hourWeather = viewUtil.getHourWeather(toponym);

        // Both JSON objects are required. Otherwise lastUpdate shows "!!!" and every other field
        // keeps its layout default, because the RemoteViews is new.
        if ((forecast != null) && (hourWeather != null)) {

            Date age = DataHolder.getInstance(this).getCurrentWeatherAge();

            Date now = new Date();

            int secondselapsed = (int)((now.getTime() - age.getTime())/1000);

            // Data more than a day old (86400 seconds) shows as day/month, and newer data shows as
            // hour:minute.
            SimpleDateFormat updatedf = secondselapsed > 24*60*60 ? new SimpleDateFormat("d/M") : new SimpleDateFormat("HH:mm");

            views.setTextViewText(R.id.lastUpdate, "opd. " + updatedf.format(age));


            try {

                views.setTextViewText(R.id.currentPlaceName, toponym.getName().toUpperCase());
                views.setImageViewBitmap(R.id.bigSymbol, viewUtil.getScaledBigSymbol(forecast.getJSONObject("symbol").getString("name"), 125, 125));

                // Rounded with Math.round, so 21.6 shows "22°".
                views.setTextViewText(R.id.currentTemp, Integer.toString((int) Math.round(forecast.getDouble("temperature"))).concat("\u00B0"));
                views.setTextViewText(R.id.currentSymbolName, forecast.getJSONObject("symbol").getString("title"));
                views.setTextViewText(R.id.currentWind, "Vind: " + Math.round(forecast.getJSONObject("wind").getDouble("speed")) + " m/s");

                // sunrise, sunset
                Date sunrisedate = apiUtil.parseDate(hourWeather.getJSONObject("meta").getJSONArray("sun").getJSONObject(0).getString("sunrise"));
                Date sunsetdate = apiUtil.parseDate(hourWeather.getJSONObject("meta").getJSONArray("sun").getJSONObject(0).getString("sunset"));
                // The weekday comes from the first hour entry's start time, formatted in the
                // place's own time zone.
                Date starttime = apiUtil.parseDate(hourWeather.getJSONArray("data").getJSONObject(0).getString("starttime"));
                boolean sunvalid = hourWeather.getJSONObject("meta").getJSONArray("sun").getJSONObject(0).getBoolean("isValid");

                views.setTextViewText(R.id.currentDay, capitalize(weekdayf.format(starttime)));

                // When the sun data is not valid, both sun texts are set empty.
                views.setTextViewText(R.id.sunDown, sunvalid ? "Solned: ".concat(sunf.format(sunsetdate)) : "");
                views.setTextViewText(R.id.sunUp, sunvalid ? "Solop: ".concat(sunf.format(sunrisedate)) : "");

                HourForecastFactory hourFactory = new HourForecastFactory(apiUtil);

                ArrayList<HourForecast> hourForecasts = hourFactory.createHourForecastList(hourWeather.getJSONArray("data"));


                // The highest UV value over the parsed hour forecasts is rounded to an int.
                views.setTextViewText(R.id.uvSymbol, "UV op til ".concat(Integer.toString(Math.round(viewUtil.getMaxUv(hourForecasts)))));

            } catch (JSONException e) {
                // A parse error stops filling at that point. Fields set before it keep their
                // values, and later ones keep layout defaults.
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        else {

            views.setTextViewText(R.id.lastUpdate, "!!!");

        }

    }




    private void updateRemoteViews(RemoteViews remoteViews) {
        // Updating by ComponentName sends the same views to every placed instance of the widget.
        ComponentName thisWidget = new ComponentName(this, VejretAppWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        appWidgetManager.updateAppWidget(thisWidget, remoteViews);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Toponym toponym = getToponym(this);

        // fetch weather, blocking until the load tasks are finished

        if (shouldUpdateWeather()) {

            updateWeather(toponym);

        }

        // A new RemoteViews is built each run, so any field left unset shows its layout default.
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget);

        addOpenIntent(remoteViews);

        renderWeather(remoteViews, toponym);

        updateRemoteViews(remoteViews);

        this.stopSelf();

    }
}
