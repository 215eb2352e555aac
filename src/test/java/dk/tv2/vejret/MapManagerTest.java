package dk.tv2.vejret;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import dk.releaze.android.tv2vejret.R;
import dk.tv2.vejret.model.DataHolder;
import dk.tv2.vejret.model.Toponym;
import dk.tv2.vejret.model.overlays.IMapChangeListener;
import dk.tv2.vejret.model.overlays.OverlayDataSet;
import dk.tv2.vejret.model.overlays.WeatherOverlay;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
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
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getMap();
    }

    private static MapManager manager(List<OverlayDataSet> loaded) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DataHolder.getInstance(context).setCurrentToponym(new Toponym(new JSONObject("{geonameid:2618425,name:'København',"
                + "fullName:'København',lat:55.67594,lon:12.56553,timezone:'Europe/Copenhagen'}")));
        return new MapManager(map(), context, new IMapChangeListener() {
            @Override
            public void mapContextChanged(String timeStamp, Boolean showDate) {
            }

            @Override
            public void enableOverlayDialog(Boolean enable, OverlayDataSet activeOverlay) {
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
    public void aFailedOverlayLoadToastsTheError() throws Exception {
        StubServers.route("weather-service.example", "/image/", exchange -> StubServers.send(exchange, 503, "text/plain", "down"));
        try {
            List<OverlayDataSet> loaded = new ArrayList<>();
            manager(loaded).loadMapOverlays(WeatherOverlay.WeatherOverlayType.OVERLAY_CLOUD_TYPE);
            String error = RuntimeEnvironment.getApplication().getString(R.string.error_loading_overlay_data);
            Waits.until(() -> error.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(List.of(), loaded);
        } finally {
            PollenOverlayStub.register();
        }
    }
}
