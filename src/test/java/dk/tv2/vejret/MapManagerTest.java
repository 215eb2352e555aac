/*
 * Exercises MapManager directly on a Google map hosted in a bare FragmentActivity, with København
 * set as the current place before each test. A listener built by manager() records each shown
 * frame time in shown and each overlay given to enableOverlayDialog in the caller's list, and
 * tests observe the manager only through those calls. The cases cover clamping of an overlay's
 * frame range, skipping a frame with an empty image address, dropping an overlay load when markers
 * are requested, running without a listener, and showing a toast when a load fails. Two tests
 * reroute image service paths through StubServers and call PollenOverlayStub.register afterwards.
 */
package dk.tv2.vejret;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import dk.releaze.android.tv2vejret.R;
import dk.tv2.vejret.model.DataHolder;
import dk.tv2.vejret.model.Toponym;
import dk.tv2.vejret.model.annotations.WeatherAnnotation;
import dk.tv2.vejret.model.overlays.IMapChangeListener;
import dk.tv2.vejret.model.overlays.MapOverlayUtils;
import dk.tv2.vejret.model.overlays.OverlayDataSet;
import dk.tv2.vejret.model.overlays.WeatherOverlay;

import com.sun.net.httpserver.HttpHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.PollenOverlayStub;
import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class MapManagerTest {

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    /** A map in a started host activity (also used by MapCameraListenerTest). */
    public static GoogleMap map() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SupportMapFragment fragment = new SupportMapFragment();
        // commitNow attaches the fragment at once, so getMap can be called on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getMap();
    }

    /** The frame times the manager's listener was shown. */
    private final List<String> shown = new ArrayList<>();

    @Before
    public void copenhagen() throws Exception {
        // DataHolder is shared across tests, so the current place is reset to København before
        // each one.
        DataHolder.getInstance(RuntimeEnvironment.getApplication()).setCurrentToponym(new Toponym(new JSONObject(
                "{geonameid:2618425,name:'København',fullName:'København',lat:55.67594,lon:12.56553,timezone:'Europe/Copenhagen'}")));
    }

    private MapManager manager(List<OverlayDataSet> loaded) throws Exception {
        return new MapManager(map(), RuntimeEnvironment.getApplication(), new IMapChangeListener() {
            @Override
            public void mapContextChanged(String timeStamp, Boolean showDate) {
                // Frame changes without a time are ignored, so shown holds only frame times.
                if (timeStamp != null) {
                    shown.add(timeStamp);
                }
            }

            @Override
            public void enableOverlayDialog(Boolean enable, OverlayDataSet activeOverlay) {
                // Every call is recorded, including a null overlay, which
                // aSwitchToMarkersDropsTheOverlayStillLoading relies on.
                loaded.add(activeOverlay);
            }
        });
    }

    @Test
    public void overlayRangeEndsOutsideTheFramesAreReplaced() throws Exception {
        List<OverlayDataSet> loaded = new ArrayList<>();
        MapManager manager = manager(loaded);
        // from, to asked for; from, to used (the last frame is -1)
        int[][] cases = {{-1, 99, 0, -1}, {2, 4, 2, 4}, {6, -1, 0, -1}};
        for (int[] c : cases) {
            loaded.clear();
            manager.loadMapOverlays(WeatherOverlay.WeatherOverlayType.OVERLAY_RAIN_TYPE, c[0], c[1]);
            // Each load reports its data set to the listener; only the first report is checked.
            Waits.until(() -> !loaded.isEmpty());
            OverlayDataSet dataSet = loaded.get(0);
            assertEquals(6, dataSet.getData().length);
            assertEquals(c[2], dataSet.getIterateFrom());
            assertEquals(c[3] < 0 ? dataSet.getData().length - 1 : c[3], dataSet.getIterateTo());
        }
        manager.stop();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFrameWithAnEmptyImageAddressIsSkipped() throws Exception {
        // The handler that route returns is kept in a one-element array, so the lambda, created
        // before route returns, can read it once it is assigned.
        HttpHandler[] images = new HttpHandler[1];
        images[0] = StubServers.route("weather-service.example", "/image/", exchange -> {
            // Only the calculated frame list is replaced: two frames, the first with an empty url.
            // Other image paths go to the handler held in images[0].
            if (exchange.getRequestURI().getPath().endsWith("/calculated")) {
                StubServers.send(exchange, 200, "application/json", "{meta:{centerLat:56.0,centerLon:11.0,deltaLat:2.0,"
                        + "deltaLon:4.5},data:[{timestamp:'2026-12-17T09:00:00+0100',url:''},"
                        + "{timestamp:'2026-12-17T10:00:00+0100',url:'http://weather-service.example/image/prec/1.png'}]}");
            } else {
                images[0].handle(exchange);
            }
        });
        try {
            MapManager manager = manager(new ArrayList<>());
            manager.loadMapOverlays(WeatherOverlay.WeatherOverlayType.OVERLAY_RAIN_TYPE);
            // runUntil advances the looper clock, which the frame timing and image loading wait
            // on.
            MapScreenTest.runUntil(() -> !shown.isEmpty());
            manager.stop();
            // The first time shown is the 10:00 frame, so the 09:00 frame without an image was
            // never shown.
            assertEquals(MapOverlayUtils.makeReadableTimestamp("2026-12-17T10:00:00+0100"), shown.get(0));
        } finally {
            // Runs in finally, so the routes are registered again even when an assertion fails.
            PollenOverlayStub.register();
        }
    }

    @Test
    public void aSwitchToMarkersDropsTheOverlayStillLoading() throws Exception {
        List<OverlayDataSet> loaded = new ArrayList<>();
        MapManager manager = manager(loaded);
        manager.loadMapOverlays(WeatherOverlay.WeatherOverlayType.OVERLAY_RAIN_TYPE);
        // The markers are requested right away, while the overlay is still loading.
        manager.loadMapAnnotations(WeatherAnnotation.WeatherAnnotationType.WEATHER_SYMBOL_TYPE);
        MainWeatherTest.drainTasks(); // the overlay's load has ended
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(null), loaded); // only the markers' "no timeframe"
    }

    @Test
    public void aManagerWithoutListenerLoadsMarkersAndOverlays() throws Exception {
        // With a null listener, the test passes if loading markers and overlays and then stopping
        // throw nothing.
        MapManager manager = new MapManager(map(), RuntimeEnvironment.getApplication(), null);
        manager.loadMapAnnotations(WeatherAnnotation.WeatherAnnotationType.WEATHER_SYMBOL_TYPE);
        manager.loadMapOverlays(WeatherOverlay.WeatherOverlayType.OVERLAY_RAIN_TYPE);
        manager.stop();
    }

    @Test
    public void aFailedOverlayLoadToastsTheError() throws Exception {
        // Every path under /image/ now answers 503.
        StubServers.route("weather-service.example", "/image/", exchange -> StubServers.send(exchange, 503, "text/plain", "down"));
        try {
            List<OverlayDataSet> loaded = new ArrayList<>();
            manager(loaded).loadMapOverlays(WeatherOverlay.WeatherOverlayType.OVERLAY_CLOUD_TYPE);
            String error = RuntimeEnvironment.getApplication().getString(R.string.error_loading_overlay_data);
            Waits.until(() -> error.equals(ShadowToast.getTextOfLatestToast()));
            // A failed load gives no overlay to the listener.
            assertEquals(List.of(), loaded);
        } finally {
            PollenOverlayStub.register();
        }
    }
}
