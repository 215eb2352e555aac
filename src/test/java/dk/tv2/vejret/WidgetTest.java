/*
 * Tests the home-screen widget end to end: drawWidget adds a widget through the shadowed
 * AppWidgetManager, takes the service Intent the provider started, runs
 * VejretAppWidgetUpdateService on it synchronously and returns the view the host applied. The Host
 * shadow routes an update addressed to the provider to every widget id of that provider, which is
 * what lets the service's update reach getViewFor. The tests shape the shared DataHolder cache and
 * the place history before each draw, so the order of setCurrentWeatherAge, addToponym and
 * drawWidget matters.
 */
package dk.tv2.vejret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import dk.releaze.android.tv2vejret.R;
import dk.tv2.vejret.model.DataHolder;
import dk.tv2.vejret.model.ToponymHistory;
import stubs.StubServers;

/** The home-screen widget, driven as the launcher host drives it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.Host.class)
public class WidgetTest {

    /** The host's part Robolectric leaves out: an update for the provider reaches each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class Host extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Looks up the ids that belong to the provider and hands them to the per-id overload,
            // so a provider-wide update lands on the views that getViewFor returns.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    /**
     * Places the widget (the host's update broadcast to the provider), runs the update service
     * the provider started and returns the widget's view as the host applied it.
     */
    static View drawWidget() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        // The returned id is kept to read back this widget's view at the end.
        int id = host.createWidget(VejretAppWidgetProvider.class, R.layout.widget);
        // getNextStartedService takes the Intent off the queue, so each drawWidget call runs only
        // the service that its own update started.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the provider starts the update service", started);
        // handleIntent runs the service's work on the test thread, so the widget views are updated
        // by the time the next line reads them.
        Robolectric.buildIntentService(VejretAppWidgetUpdateService.class, started).create().handleIntent();
        return host.getViewFor(id);
    }

    static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void drawsTheFirstHistoryPlaceAndATapOpensTheApp() {
        // DataHolder is a shared instance, so the age is reset first to keep a cache left by
        // another test from deciding what is drawn.
        DataHolder.getInstance(RuntimeEnvironment.getApplication()).setCurrentWeatherAge(null);
        View widget = drawWidget();
        assertEquals("KØBENHAVN", text(widget, R.id.currentPlaceName));
        assertEquals("15°", text(widget, R.id.currentTemp));
        assertEquals("Let skyet", text(widget, R.id.currentSymbolName));
        assertEquals("Vind: 5 m/s", text(widget, R.id.currentWind));
        // Only the shape of the update time is checked, because it is the clock time at which the
        // test runs.
        assertTrue(text(widget, R.id.lastUpdate).matches("opd\\. \\d\\d:\\d\\d"));
        // The click goes to the image view's pending intent, which is expected to start
        // MainActivity.
        widget.findViewById(R.id.green_image_view).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reloadsOnlyWhenTheCachedWeatherIsOlderThan15Minutes() throws Exception {
        DataHolder holder = DataHolder.getInstance(RuntimeEnvironment.getApplication());
        holder.setCurrentWeatherAge(null);
        drawWidget();
        // Edits the cached JSON in place with a temperature the server never sends, so a reading
        // of 99° can only come from the cache.
        holder.getCurrentWeather().getJSONObject("forecast").getJSONObject("2618425").put("temperature", 99);
        // Fourteen minutes is inside the 15-minute limit, so the service draws from the edited
        // cache.
        holder.setCurrentWeatherAge(new Date(System.currentTimeMillis() - 14 * 60 * 1000));
        assertEquals("99°", text(drawWidget(), R.id.currentTemp));
        // Sixteen minutes is past the limit, so the service reloads and the server's 15° replaces
        // the edited value.
        holder.setCurrentWeatherAge(new Date(System.currentTimeMillis() - 16 * 60 * 1000));
        assertEquals("15°", text(drawWidget(), R.id.currentTemp));
    }

    @Test
    public void marksTheWidgetWhenThePlaceHasNoWeather() throws Exception {
        // Puts a place with no weather at the front of the history; the widget draws the first
        // history place, so its update field shows the error mark.
        new ToponymHistory(RuntimeEnvironment.getApplication()).addToponym(SearchTest.place(1, "Ukendt"));
        DataHolder.getInstance(RuntimeEnvironment.getApplication()).setCurrentWeatherAge(null);
        assertEquals("!!!", text(drawWidget(), R.id.lastUpdate));
    }
}
