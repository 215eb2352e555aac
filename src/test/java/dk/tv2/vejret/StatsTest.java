/*
 * Checks what reaches the analytics logs, reading ShadowLog entries under the FlurryAgent and
 * SpringMobile tags and, for the MobilePlugin, the started service intent. Before each test,
 * BaseActivity's static activity count and state are reset by reflection and the log is cleared.
 * The lifecycle tests drive BaseActivity through start, background, foreground and close, and
 * through a rotation. The other tests call Stats and GallupHelper directly.
 */
package dk.tv2.vejret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.gemius.sdk.MobilePlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Usage statistics: lifecycle states, page views and show events reach the analytics stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    @Before
    public void freshApp() throws Exception {
        // BaseActivity counts activities and keeps the state in statics; start as a fresh process.
        for (String[] field : new String[][]{{"mActivityCount", "0"}, {"mCurrentState", null}}) {
            // setAccessible allows writing the private fields, and because they are static, set
            // takes null as its target.
            Field f = BaseActivity.class.getDeclaredField(field[0]);
            f.setAccessible(true);
            f.set(null, field[1] == null ? null : Integer.valueOf(field[1]));
        }
        // Clearing the log means each test sees only its own entries.
        ShadowLog.clear();
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Only the message text is kept, so the expected lists compare by message alone.
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void lifecycleFromStartToBackgroundToClose() {
        ActivityController<BaseActivity> activity = Robolectric.buildActivity(BaseActivity.class).setup();
        // setup alone must log a page view to Flurry and start the MobilePlugin service with the
        // server prefix "pro".
        assertTrue(logs("FlurryAgent").contains("onPageView"));
        Intent hit = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MobilePlugin.class.getName(), hit.getComponent().getClassName());
        assertEquals("pro", hit.getStringExtra(MobilePlugin.SERVERPREFIX));

        activity.pause();
        // The looper runs for a second between the pause and the resume; the expected log has
        // BACKGROUND in that gap, FOREGROUND on resume and CLOSED on destroy.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.resume();
        activity.pause().stop().destroy();

        List<String> expected = new ArrayList<>();
        // Each state gives one commit line, such as commit tv2iam/vejr {ac=spring.STARTED}.
        for (String state : new String[]{"STARTED", "BACKGROUND", "FOREGROUND", "CLOSED"}) {
            expected.add("commit tv2iam/vejr {ac=spring." + state + "}");
        }
        assertEquals(expected, logs("SpringMobile"));
    }

    @Test
    public void aRotationLogsNoState() {
        // recreate tears the activity down and rebuilds it, yet only STARTED may be logged, so the
        // rotation does not count as leaving and coming back.
        Robolectric.buildActivity(BaseActivity.class).setup().recreate();
        assertEquals(Collections.singletonList("commit tv2iam/vejr {ac=spring.STARTED}"), logs("SpringMobile"));
    }

    @Test
    public void showEventsGoToGallupAndEveryEventToFlurry() {
        Stats.init(RuntimeEnvironment.getApplication());
        // showMap must reach Flurry with its parameters and also Spring; otherEvent, with null
        // parameters, reaches only Flurry.
        Stats.logEvent(Stats.EVENT_SHOW_MAP, Collections.singletonMap("tab", "rain"));
        Stats.logEvent("otherEvent", null);
        assertTrue(logs("FlurryAgent").contains("logEvent showMap {tab=rain}"));
        assertTrue(logs("FlurryAgent").contains("logEvent otherEvent"));
        assertEquals(Collections.singletonList("commit tv2iam/vejr {ac=showMap}"), logs("SpringMobile"));
    }

    @Test
    public void gallupTakesOnlyActionsOfLettersDigitsAndDotCommaUnderscoreHyphen() {
        GallupHelper gallup = GallupHelper.getInstance(RuntimeEnvironment.getApplication());
        // customAction reports whether the action was taken: dot, comma, underscore and hyphen
        // pass, a space fails, and nothing is committed for the failed action.
        assertTrue(gallup.customAction("menu.open,tab_2-x"));
        assertFalse(gallup.customAction("menu open"));
        assertEquals(Collections.singletonList("commit tv2iam/vejr {ac=menu.open,tab_2-x}"), logs("SpringMobile"));
    }
}
