/*
 * Checks how MapCameraListener queues annotation loads as the camera comes to rest. settleOn moves
 * the camera and calls the listener's updateAnnotations handler directly, as if the camera had
 * settled, while a local broadcast receiver registered in started records the names held in
 * DataHolder each time a load announces DONE. Each test asks for several loads in a row, waits for
 * the expected number of broadcasts and, where it matters, waits a further second so that a load
 * that should not happen would have time to show up before the assertion.
 */
package dk.tv2.vejret.maplistener;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import dk.tv2.vejret.MapManagerTest;
import dk.tv2.vejret.Waits;
import dk.tv2.vejret.model.DataHolder;
import dk.tv2.vejret.model.annotations.LoadMapAnnotationsTask;
import dk.tv2.vejret.model.annotations.WeatherAnnotation;

import com.sun.net.httpserver.HttpHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class MapCameraListenerTest {

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    /**
     * Three fixed centres; each finished load is expected to list the place the camera settled on.
     */
    private static final LatLng KOBENHAVN = new LatLng(55.67594, 12.56553), AALBORG = new LatLng(57.048, 9.9187),
            ODENSE = new LatLng(55.39594, 10.38831);

    private final Context context = RuntimeEnvironment.getApplication();
    private final GoogleMap map = MapManagerTest.map();
    private final MapCameraListener listener = new MapCameraListener(map, context);
    /** The places of each finished annotation load. */
    private final List<String> loads = new ArrayList<>();

    /**
     * handleMessage runs on the test thread right after the move, without going through the
     * message queue, so the load is asked for at once.
     */
    private void settleOn(LatLng place) {
        map.moveCamera(CameraUpdateFactory.newLatLng(place));
        listener.updateAnnotations.handleMessage(new Message());
    }

    @Before
    public void started() {
        // Fixes the zoom before start so every load looks at a region of the same size.
        map.moveCamera(CameraUpdateFactory.zoomTo(7));
        listener.start(null);
        // JUnit makes a new instance for each test, so this receiver fills this test's own loads
        // list.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                StringBuilder names = new StringBuilder();
                // Reads the shared DataHolder when the broadcast arrives, so the names are those
                // of the load that just finished.
                for (WeatherAnnotation annotation : DataHolder.getInstance(c).getWeatherAnnotations()) {
                    names.append(annotation.getToponym().getName()).append(' ');
                }
                loads.add(names.toString().trim());
            }
        }, new IntentFilter(LoadMapAnnotationsTask.DONE));
    }

    /**
     * Idles the main looper for one more second, so any extra load gets the chance to broadcast
     * before the list is checked.
     */
    private void settle() throws Exception {
        long end = System.currentTimeMillis() + 1000;
        Waits.until(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void loadsAskedForWhileOneRunsWaitAndOnlyTheLatestIsKept() throws Exception {
        // The camera settles on København, then on Aalborg and on Odense while the first load runs.
        settleOn(KOBENHAVN);
        // Aalborg and Odense are asked for while København's load still runs; only the latest of
        // the two is expected to run afterwards.
        settleOn(AALBORG);
        settleOn(ODENSE);
        // Two broadcasts followed by a quiet second show that no third load, for Aalborg, comes.
        Waits.until(() -> loads.size() == 2);
        settle();
        assertEquals(List.of("København", "Odense"), loads);
    }

    @Test
    public void aFailedLoadStillStartsTheWaitingOne() throws Exception {
        // The first request fails, the next ones are answered as always.
        AtomicInteger requests = new AtomicInteger();
        // The one-element array lets the lambda call the handler that route returns, the one it
        // replaces, which is only known after the lambda is built.
        HttpHandler[] boundingBox = new HttpHandler[1];
        boundingBox[0] = StubServers.route("weather-service.example", "/hybrid/boundingbox.json", exchange -> {
            // getAndIncrement lets only the first request fail with 503; every later one goes to
            // the replaced handler.
            if (requests.getAndIncrement() == 0) {
                StubServers.send(exchange, 503, "text/plain", "down");
            } else {
                boundingBox[0].handle(exchange);
            }
        });
        settleOn(KOBENHAVN);
        settleOn(ODENSE);
        try {
            // One DONE is expected: the failed København load sends none, and the Odense load that
            // waited sends one.
            Waits.until(() -> loads.size() == 1);
        } finally {
            // Restoring the route in finally keeps the failing handler out of later tests on the
            // shared servers.
            StubServers.route("weather-service.example", "/hybrid/boundingbox.json", boundingBox[0]);
        }
        assertEquals(List.of("Odense"), loads);
    }

    @Test
    public void aStoppedListenerTakesNoResult() throws Exception {
        // Aalborg waits for København's load, which ends after the stop
        settleOn(KOBENHAVN);
        settleOn(AALBORG);
        // Stopping after both settles leaves Aalborg's load waiting behind København's.
        listener.stop();
        Waits.until(() -> loads.size() == 1);
        settle();
        // København's load still reports DONE after the stop, but the waiting Aalborg load never
        // does.
        assertEquals(List.of("København"), loads);
    }
}
