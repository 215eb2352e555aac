package dk.tv2.vejret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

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
import stubs.StubServers;

/** Job 11: the home-screen widget, driven as the launcher host drives it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.Host.class)
public class WidgetTest {

    /** The host's part Robolectric leaves out: an update for the provider reaches each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class Host extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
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
        int id = host.createWidget(VejretAppWidgetProvider.class, R.layout.widget);
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the provider starts the update service", started);
        Robolectric.buildIntentService(VejretAppWidgetUpdateService.class, started).create().handleIntent();
        return host.getViewFor(id);
    }

    static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void drawsTheFirstHistoryPlace() {
        View widget = drawWidget();
        System.out.println("WIDGET " + WeatherNewsTest.text(widget));
        assertEquals("KØBENHAVN", text(widget, R.id.currentPlaceName));
    }
}
