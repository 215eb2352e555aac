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

import java.util.ArrayList;
import java.util.List;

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

    @Test
    public void loadsAskedForWhileOneRunsWaitAndOnlyTheLatestIsKept() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GoogleMap map = MapManagerTest.map();
        map.moveCamera(CameraUpdateFactory.zoomTo(7));
        MapCameraListener listener = new MapCameraListener(map, context);
        List<String> loads = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                StringBuilder names = new StringBuilder();
                for (WeatherAnnotation annotation : DataHolder.getInstance(c).getWeatherAnnotations()) {
                    names.append(annotation.getToponym().getName()).append(' ');
                }
                loads.add(names.toString().trim());
            }
        }, new IntentFilter(LoadMapAnnotationsTask.DONE));

        // The camera settles on København, then on Aalborg and on Odense while the first load runs.
        for (LatLng place : new LatLng[] {new LatLng(55.67594, 12.56553), new LatLng(57.048, 9.9187), new LatLng(55.39594, 10.38831)}) {
            map.moveCamera(CameraUpdateFactory.newLatLng(place));
            listener.updateAnnotations.handleMessage(new Message());
        }
        Waits.until(() -> loads.size() == 2);
        long end = System.currentTimeMillis() + 1000;
        Waits.until(() -> System.currentTimeMillis() > end);
        assertEquals(List.of("København", "Odense"), loads);
    }
}
