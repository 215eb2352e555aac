/*
 * Checks how MainActivity reacts to location. A fix near a known place makes that place current
 * and hides the location label, and a fix with no place nearby leaves København current. A recent
 * last-known position is used at start-up without registering for updates. Fixes go through the
 * Robolectric shadow of the application's LocationManager, and the current place is read from the
 * DataHolder singleton.
 */
package dk.tv2.vejret;

import static dk.tv2.vejret.WeatherNewsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import dk.releaze.android.tv2vejret.R;
import dk.tv2.vejret.model.DataHolder;
import stubs.StubServers;

/** A location fix makes the nearest place current. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /**
     * Shadow of the application's LocationManager. simulateLocation hands a fix to the listeners
     * the activity registered, and its last-known locations are what the activity finds at
     * start-up.
     */
    private final ShadowLocationManager locations = shadowOf((LocationManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    /**
     * Builds a GPS fix stamped with the current time, which keeps it recent for the last-known
     * position test.
     */
    static Location at(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    static String current() {
        // Reads the current place from the shared DataHolder, so it reflects changes made by any
        // activity.
        return DataHolder.getInstance(RuntimeEnvironment.getApplication()).getCurrentToponym().getName();
    }

    @Test
    public void aFixMakesTheNearestPlaceCurrent() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View label = main.findViewById(R.id.locationLabel);
        // The label is shown while no fix has arrived.
        assertEquals(View.VISIBLE, label.getVisibility());
        locations.simulateLocation(at(55.5, 8.5));
        ListView weather = main.findViewById(R.id.theList);
        // Waits until WeatherNewsTest.find reports a non-negative position for ESBJERG, the place
        // nearest to 55.5 N, 8.5 E.
        Waits.until(() -> find(weather, "ESBJERG") >= 0);
        assertEquals("Esbjerg", current());
        assertEquals(View.INVISIBLE, label.getVisibility());
    }

    @Test
    public void aFixWithNoPlaceNearbyLeavesTheCurrentPlace() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View label = main.findViewById(R.id.locationLabel);
        // The point 0, 0 has no place nearby, so the current place stays; the label still hides
        // once the fix is handled.
        locations.simulateLocation(at(0, 0));
        Waits.until(() -> label.getVisibility() == View.INVISIBLE);
        assertEquals("København", current());
    }

    @Test
    public void aRecentLastKnownPositionIsUsedWithoutWaitingForAFix() throws Exception {
        // The position is set before the activity is built because the activity reads it during
        // setup.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(56.2, 10.2));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.locationLabel).getVisibility());
        // No update listener was registered, so the recent position was enough; 56.2 N, 10.2 E
        // then resolves to Aarhus.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        Waits.until(() -> current().equals("Aarhus"));
    }
}
