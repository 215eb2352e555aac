/*
 * Opens MapActivity through the main screen's map action and checks what the map shows: weather
 * markers inside the visible region, water temperature markers, an animated rain overlay, and a
 * marker tap that makes its place current on the main screen. The rain overlay's frames can be
 * narrowed with the timeframe dialog. Each test calls openMap first, which sets the main, map and
 * googleMap fields. Map work runs on the main looper, so helpers advance its clock explicitly.
 * annotations waits out the camera debounce and collects the loaded markers, while runUntil and
 * mapTexts idle the looper in 20 ms steps between polls.
 */
package dk.tv2.vejret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

import dk.releaze.android.tv2vejret.R;
import dk.tv2.vejret.model.DataHolder;
import dk.tv2.vejret.model.annotations.WeatherAnnotation;
import dk.tv2.vejret.model.watertemp.WaterTempManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

    /**
     * Odense's coordinates, used both to move the camera and to find the screen point to tap.
     */
    private static final LatLng ODENSE = new LatLng(55.39594, 10.38831);

    private MainActivity main;
    private MapActivity map;
    private GoogleMap googleMap;

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    /** Starts the app, waits for the water temperatures and opens the map by the map action. */
    private void openMap() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Waits.until(() -> WaterTempManager.sharedManager().getWaterTemps() != null);
        main.getWindow().getDecorView().findViewById(R.id.menu_map).performClick();
        // The map action starts MapActivity with an intent, and building the activity from that
        // intent gives it whatever the action put there.
        Intent intent = shadowOf(main).getNextStartedActivity();
        map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.theMap)).getMap();
    }

    /** Waits out the map's 500 ms debounce, then until the loaded annotations are of the type. */
    private List<String> annotations(WeatherAnnotation.WeatherAnnotationType type) throws Exception {
        // Clearing the annotations first means the wait below passes only on a load made after the
        // camera's last move.
        DataHolder.getInstance(map).setWeatherAnnotations(null);
        // 600 ms of looper time is longer than the 500 ms debounce, so the delayed load has
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Waits.until(() -> DataHolder.getInstance(map).getWeatherAnnotations() != null);
        VisibleRegion region = googleMap.getProjection().getVisibleRegion();
        List<String> names = new ArrayList<>();
        for (WeatherAnnotation annotation : DataHolder.getInstance(map).getWeatherAnnotations()) {
            assertEquals(type, annotation.getType());
            // Every annotation must be of the requested type and inside the visible bounds.
            assertTrue(region.latLngBounds.contains(annotation.getToponym().getPosition()));
            names.add(annotation.getToponym().getName());
        }
        return names;
    }

    private TabLayout.Tab tab(int text) {
        TabLayout tabs = (TabLayout) map.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Tabs are matched by their displayed text; if none matches, an AssertionError names
            // the text.
            if (map.getString(text).equals(tabs.getTabAt(i).getText().toString())) {
                return tabs.getTabAt(i);
            }
        }
        throw new AssertionError("no tab " + map.getString(text));
    }

    /** Runs the main looper with the clock in step (Picasso and the frame pause wait on it) until done. */
    static void runUntil(Callable<Boolean> done) throws Exception {
        Waits.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return done.call();
        });
    }

    /** The texts the map shows, in order, while it runs for the given time. */
    private List<String> mapTexts(long millis) throws Exception {
        // A LinkedHashSet keeps each text once, in the order first seen, so a frame shown many
        // times counts once.
        Set<String> texts = new LinkedHashSet<>();
        TextView text = (TextView) map.findViewById(R.id.map_text);
        // The end is wall-clock time while each poll advances the looper by 20 ms, so the looper
        // time covered depends on how often Waits polls.
        long end = System.currentTimeMillis() + millis;
        runUntil(() -> {
            if (text.getVisibility() == View.VISIBLE && text.length() > 0) {
                texts.add(text.getText().toString());
            }
            return System.currentTimeMillis() > end;
        });
        return new ArrayList<>(texts);
    }

    @Test
    public void weatherTabMarksThePlacesOfTheVisibleRegion() throws Exception {
        openMap();
        // At the starting camera only København is inside the region; centred on Odense, the
        // region holds Odense and Aarhus, in that order.
        assertEquals(List.of("København"), annotations(WeatherAnnotation.WeatherAnnotationType.WEATHER_SYMBOL_TYPE));
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(ODENSE));
        assertEquals(List.of("Odense", "Aarhus"), annotations(WeatherAnnotation.WeatherAnnotationType.WEATHER_SYMBOL_TYPE));
    }

    @Test
    public void waterTabMarksTheReadingsInsideTheRegion() throws Exception {
        openMap();
        tab(R.string.watertemp).select();
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(ODENSE));
        // These four water readings fall inside the region centred on Odense, in the order loaded.
        assertEquals(List.of("Aarhus", "Sønderborg", "Svendborg", "Marielyst"), annotations(WeatherAnnotation.WeatherAnnotationType.WATER_TEMPERATURE_TYPE));
    }

    @Test
    public void rainTabAnimatesItsFramesWithinTheChosenTimeframe() throws Exception {
        openMap();
        tab(R.string.rain).select();
        List<String> frames = mapTexts(2000);
        // More than one distinct text within two seconds shows the frames change; each looks like
        // "17/12 kl. 10.00".
        assertTrue(frames.toString(), frames.size() > 1);
        for (String text : frames) {
            assertTrue(text, text.matches("\\d\\d/\\d\\d kl\\. \\d\\d\\.\\d\\d"));
        }

        map.getWindow().getDecorView().findViewById(R.id.map_timeframe_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner from = (Spinner) dialog.findViewById(R.id.time_spinner_from);
        Spinner to = (Spinner) dialog.findViewById(R.id.time_spinner_to);
        // The from spinner lists all 6 frames.
        assertEquals(6, from.getCount());
        // From 3 to 1 is reversed, and the toast then names frame 1 at both ends, so the range
        // collapses onto the to frame.
        from.setSelection(3);
        to.setSelection(1);
        String frame = ((TextView) to.getAdapter().getView(1, null, to)).getText().toString();
        // The spinner shows a Danish weekday and a time, e.g. "tirsdag kl. 14.00".
        assertTrue(frame, frame.matches("\\p{L}+dag kl\\. \\d\\d\\.\\d\\d"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tidsrummet fra " + frame + " til " + frame + " er valgt", ShadowToast.getTextOfLatestToast());
        // From now on the map shows frame 1 only: its date and the time the spinner showed.
        TextView text = (TextView) map.findViewById(R.id.map_text);
        // The map text shows a date where the spinner shows a weekday, so only the " kl. hh.mm"
        // tail is compared.
        String time = frame.substring(frame.indexOf(" kl. "));
        runUntil(() -> text.getText().toString().endsWith(time));
        // Over the next two seconds, that one text is the only one shown.
        assertEquals(List.of(text.getText().toString()), mapTexts(2000));
    }

    @Test
    public void tappingAMarkerMakesItsPlaceCurrentOnTheMainScreen() throws Exception {
        openMap();
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(ODENSE));
        annotations(WeatherAnnotation.WeatherAnnotationType.WEATHER_SYMBOL_TYPE);
        View mapView = map.getSupportFragmentManager().findFragmentById(R.id.theMap).getView();
        // A down and an up are sent at Odense's screen point on each poll, recomputed from the
        // projection, until the tap finishes the map activity.
        Waits.until(() -> {
            Point point = googleMap.getProjection().toScreenLocation(ODENSE);
            long now = SystemClock.uptimeMillis();
            mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
            mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, point.x, point.y, 0));
            return map.isFinishing();
        });
        ListView list = (ListView) main.findViewById(R.id.theList);
        // The main list's first row then names ODENSE, and the current place carries geonameid
        // 2615876.
        Waits.until(() -> WeatherNewsTest.text(WeatherNewsTest.row(list, 0)).contains("ODENSE"));
        assertEquals(2615876, DataHolder.getInstance(main).getCurrentToponym().getGeonameId());
    }
}
