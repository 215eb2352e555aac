/*
 * Exercises LoadMapAnnotationsTask on a box given by its south, west, north and east edges; task
 * builds the VisibleRegion and the LoadAnnotationOptions with the box centre and the annotation
 * type. One test calls doInBackground directly for water temperatures and compares the names with
 * WaterTempManager's shared list. The other runs the task and records which of the DONE and FAILED
 * local broadcasts arrives, swapping the bounding-box route for one case.
 */
package dk.tv2.vejret.model.annotations;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;
import com.sun.net.httpserver.HttpHandler;

import dk.tv2.vejret.Waits;
import dk.tv2.vejret.model.DataHolder;
import dk.tv2.vejret.model.watertemp.WaterTemp;
import dk.tv2.vejret.model.watertemp.WaterTempManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class LoadMapAnnotationsTaskTest {

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    private static LoadMapAnnotationsTask task(double south, double west, double north, double east,
            WeatherAnnotation.WeatherAnnotationType type) {
        LatLng nearLeft = new LatLng(south, west);
        LatLng farRight = new LatLng(north, east);
        // The corners follow the Maps API order near-left, near-right, far-left, far-right, with
        // near taken as south and left as west.
        VisibleRegion region = new VisibleRegion(nearLeft, new LatLng(south, east), new LatLng(north, west), farRight,
                new LatLngBounds(nearLeft, farRight));
        // The centre is the mean of the edges; the box from -1 to 1 on both axes gives 0,0, as
        // does the whole world.
        return new LoadMapAnnotationsTask(new LoadAnnotationOptions(new LatLng((south + north) / 2, (west + east) / 2),
                region, type), RuntimeEnvironment.getApplication());
    }

    private static List<String> names(WeatherAnnotation[] annotations) {
        List<String> names = new ArrayList<>();
        for (WeatherAnnotation annotation : annotations) {
            names.add(annotation.getToponym().getName());
        }
        return names;
    }

    @Test
    public void waterReadingsAreTheFirstTenInsideTheRegion() throws Exception {
        // WaterTempManager fills its readings in the background, so the test waits until they are
        // there.
        Waits.until(() -> WaterTempManager.sharedManager().getWaterTemps() != null);
        List<String> firstTen = new ArrayList<>();
        for (WaterTemp reading : WaterTempManager.sharedManager().getWaterTemps()) {
            // The whole world box holds every reading, so the expected result is simply the first
            // ten in list order.
            if (firstTen.size() < 10) {
                firstTen.add(reading.getName());
            }
        }
        // doInBackground runs on the test thread here and its array is compared directly.
        assertEquals(firstTen, names(task(-90, -180, 90, 180,
                WeatherAnnotation.WeatherAnnotationType.WATER_TEMPERATURE_TYPE).doInBackground(0)));
    }

    @Test
    public void anEmptyBoxLoadsNoneAndAnEntryWithoutItsForecastFailsTheList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<String> ends = new ArrayList<>();
        // Only the action is recorded, so the list shows which broadcast ended each load.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                ends.add(intent.getAction());
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(LoadMapAnnotationsTask.DONE));
        // The same receiver is registered for both actions, so a load that ended either way lands
        // in ends.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(LoadMapAnnotationsTask.FAILED));
        // The small box around 0,0 is expected to hold no places; the load still ends with DONE
        // and leaves an empty array in DataHolder.
        task(-1, -1, 1, 1, WeatherAnnotation.WeatherAnnotationType.WEATHER_SYMBOL_TYPE).execute(0);
        Waits.until(() -> !ends.isEmpty());
        assertEquals(List.of(LoadMapAnnotationsTask.DONE), ends);
        assertEquals(0, DataHolder.getInstance(context).getWeatherAnnotations().length);

        // an entry without its forecast fails the whole list
        ends.clear();
        // The replacement answers with one toponym and no forecast object; route returns the
        // previous handler, put back in the finally block.
        HttpHandler service = StubServers.route("weather-service.example", "/hybrid/boundingbox.json",
                exchange -> StubServers.send(exchange, 200, "application/json",
                        "{\"boundingbox\":[{\"toponym\":{\"geonameid\":1,\"name\":\"A\",\"fullName\":\"A\",\"lat\":0,\"lon\":0,"
                        + "\"timezone\":\"UTC\"}}]}"));
        try {
            task(-1, -1, 1, 1, WeatherAnnotation.WeatherAnnotationType.WEATHER_SYMBOL_TYPE).execute(0);
            Waits.until(() -> !ends.isEmpty());
        } finally {
            StubServers.route("weather-service.example", "/hybrid/boundingbox.json", service);
        }
        // Only FAILED is expected, so the one bad entry is not skipped with the rest kept.
        assertEquals(List.of(LoadMapAnnotationsTask.FAILED), ends);
    }
}
