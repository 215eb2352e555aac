package dk.tv2.vejret;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.view.Menu;
import android.view.MenuItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dk.releaze.android.tv2vejret.R;
import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class H1bProbeTest {
    @BeforeClass
    public static void servers() throws Exception { StubServers.start(); }

    @Test
    public void run() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Waits.until(() -> true);
        Menu menu = shadowOf(a).getOptionsMenu();
        System.out.println("MENU " + menu);
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        System.out.println("PROV " + lm.getProviders(true) + " best " + lm.getBestProvider(new android.location.Criteria(), true));
        System.out.println("LISTENERS " + shadowOf(lm).getLocationUpdateListeners());
        System.out.println("LABEL " + a.findViewById(R.id.locationLabel).getVisibility());
    }
}
