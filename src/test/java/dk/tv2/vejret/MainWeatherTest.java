/*
 * Drives MainActivity under Robolectric against the weather data StubServers serves, and compares
 * what the screen shows with the same data read from places.json. Tests start the activity and
 * call drainTasks so the AsyncTask loads have finished. They then poll with Waits.until until
 * views or the WeatherListAdapter show the loaded place. Helpers count day rows by view type,
 * render a day row to read its temperature, and look places up by geonameid. Other tests cover the
 * lifecycle request at start, the portrait lock on a phone, a destroyed screen ignoring later
 * broadcasts, and the reload rule after time away, which sets the private pauseTime by reflection.
 */
package dk.tv2.vejret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import dk.releaze.android.tv2vejret.R;
import dk.tv2.vejret.model.DataHolder;
import dk.tv2.vejret.model.LoadDayWeatherTask;
import dk.tv2.vejret.model.Toponym;
import dk.tv2.vejret.model.ToponymHistory;
import dk.tv2.vejret.views.RotatedDayHeaderView;

import java.lang.reflect.Field;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.LifecycleStub;
import stubs.StubServers;

/** The main screen's weather now, hours and days, from the weather stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainWeatherTest {

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    /** The start-up request reaches the lifecycle service. */
    @Test
    public void startSendsTheLifecycleRequest() throws Exception {
        // Counting from the size before setup ignores requests recorded before this test, and
        // get(before) is the first request this setup caused.
        int before = LifecycleStub.starts().size();
        Robolectric.buildActivity(MainActivity.class).setup();
        Waits.until(() -> LifecycleStub.starts().size() > before);
        assertTrue(LifecycleStub.starts().get(before).startsWith("app=dk.releaze.android.tv2vejret&"));
    }

    @Test
    public void summaryRowShowsTheFirstHistoryPlaceFromTheStandIn() throws Exception {
        // The first history entry is the place the screen opens with; its geonameid selects the
        // matching record in places.json.
        int geonameid = new ToponymHistory(RuntimeEnvironment.getApplication()).get(0).getGeonameId();
        JSONObject place = place(geonameid);
        JSONObject now = place.getJSONObject("now");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        drainTasks();
        String name = place.getJSONObject("toponym").getString("name").toUpperCase();
        Waits.until(() -> name.equals(text(activity, R.id.currentPlaceName)));

        // Temperatures are rounded with Math.round, so 7.5 shows as "8°" and -0.4 as "0°".
        assertEquals(Math.round(now.getDouble("temperature")) + "°", text(activity, R.id.currentTemp));
        // The symbol code is looked up in the data's "titles" object to get the text shown for it.
        assertEquals(data().getJSONObject("titles").getString(now.getString("symbol")),
                text(activity, R.id.currentSymbolName));
        assertEquals("Vind: " + Math.round(now.getDouble("wind")) + " m/s", text(activity, R.id.currentWind));
        assertEquals(Math.round(place.getDouble("sea")) + "°", text(activity, R.id.waterTempLabel));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.waterTempLabel).getVisibility());
        // The sun array holds sunrise at index 0 and sunset at index 1.
        assertEquals("Solop: " + place.getJSONArray("sun").getString(0), text(activity, R.id.sunUp));
        assertEquals("Solned: " + place.getJSONArray("sun").getString(1), text(activity, R.id.sunDown));

        // weekday and UV of the hours the service sent
        JSONArray hours = DataHolder.getInstance(activity).getHourWeather().getJSONArray("data");
        // The first hour's start time carries a numeric offset such as +0100 (pattern xx). It is
        // moved to Copenhagen time before the Danish weekday is taken, so an hour just after local
        // midnight counts for the new day.
        String weekday = OffsetDateTime.parse(hours.getJSONObject(0).getString("starttime"),
                DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx")).atZoneSameInstant(ZoneId.of("Europe/Copenhagen"))
                .getDayOfWeek().getDisplayName(TextStyle.FULL, new Locale("da"));
        // Danish weekday names are lower case, so the first letter is raised: "mandag" becomes
        // "Mandag".
        assertEquals(weekday.substring(0, 1).toUpperCase() + weekday.substring(1), text(activity, R.id.currentDay));
        // The label shows the highest UV index over all hours, rounded. Starting from 0 means it
        // reads 0 if every value is 0 or less.
        double uv = 0;
        for (int i = 0; i < hours.length(); i++) {
            uv = Math.max(uv, hours.getJSONObject(i).getDouble("uvi"));
        }
        assertEquals("UV op til " + Math.round(uv), text(activity, R.id.uvSymbol));

        // 48 hours in pairs, with a day header where the weekday changes (never first)
        ViewGroup strip = (ViewGroup) activity.findViewById(R.id.hourScrollerContainer);
        int headers = 0;
        for (int i = 0; i < strip.getChildCount(); i++) {
            headers += strip.getChildAt(i) instanceof RotatedDayHeaderView ? 1 : 0;
        }
        // Every child that is not a RotatedDayHeaderView counts as an hour view, so exactly 24 of
        // those must remain after the headers are taken out.
        assertEquals(24, strip.getChildCount() - headers);
        // At least one header must appear, and the first child is an hour, not a header.
        assertTrue(headers > 0 && !(strip.getChildAt(0) instanceof RotatedDayHeaderView));
    }

    @Test
    public void waterTemperatureHidesForAPlaceWithoutReading() throws Exception {
        // The data is first checked to have no "sea" reading for 2615876, so the test cannot pass
        // on a place that has one.
        JSONObject place = place(2615876);
        assertTrue(!place.has("sea"));
        // Writing the place as the only history entry makes it the place the screen opens with.
        // commit() writes synchronously, so the activity built next sees it.
        RuntimeEnvironment.getApplication().getSharedPreferences("tv2_vejret_settings", Context.MODE_PRIVATE).edit()
                .putString("toponymHistory", "[" + place.getJSONObject("toponym") + "]").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        drainTasks();
        Waits.until(() -> "ODENSE".equals(text(activity, R.id.currentPlaceName)));

        // Both the water temperature text and its image are GONE, rather than showing an empty
        // value.
        assertEquals(View.GONE, activity.findViewById(R.id.waterTempLabel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.waterTempImage).getVisibility());
    }

    @Test
    public void daysShowSevenThenFourteenAndNotAnotherPlacesRows() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        drainTasks();
        ListView list = (ListView) activity.findViewById(R.id.theList);
        WeatherListAdapter adapter = (WeatherListAdapter) list.getAdapter();
        // Seven day rows is the collapsed state once the days have loaded.
        Waits.until(() -> dayRows(adapter) == 7);
        // 2618425 is the place the screen opens with here. The element at index 1 of each entry in
        // its "days" array is what the day rows show.
        JSONArray days = place(2618425).getJSONArray("days");
        // Day rows are taken as contiguous from first, so first + 7 is the row right after the
        // seventh day.
        int first = firstDayRow(adapter);

        list.performItemClick(null, first + 7, first + 7); // FLERE DAGE
        assertEquals(14, dayRows(adapter));
        for (int i = 0; i < 14; i++) {
            // Each of the 14 rows shows its day's value plus "°", in the data's order.
            assertEquals(days.getJSONArray(i).getInt(1) + "°", dayTemp(adapter, list, first + i));
        }

        // the days of another place arrive: the section falls back to 7 rows, none drawn with them
        LoadDayWeatherTask task = new LoadDayWeatherTask(activity);
        task.execute(new Toponym(place(2615876).getJSONObject("toponym")));
        // Waiting on both isFinished and the row count keeps the adapter from being read before
        // the task's result has been handled.
        Waits.until(() -> task.isFinished() && dayRows(adapter) == 7);
        assertEquals("--", dayTemp(adapter, list, first));
    }

    @Test
    public void aClosedMainScreensListsFollowNoMoreLoads() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        drainTasks();
        ListView list = (ListView) controller.get().findViewById(R.id.theList);
        WeatherListAdapter adapter = (WeatherListAdapter) list.getAdapter();
        ListView search = (ListView) controller.get().findViewById(R.id.searchList);
        Waits.until(() -> dayRows(adapter) == 7);
        // Expanding the days before closing means the counts taken below are those of the expanded
        // list.
        list.performItemClick(null, firstDayRow(adapter) + 7, 0); // FLERE DAGE
        controller.pause().stop().destroy();

        // The counts are taken after destroy and must not change when the broadcasts arrive.
        int rows = adapter.getCount(), places = search.getAdapter().getCount();
        // Replacing the search data with an empty geonames list means a search list that still
        // reloaded on the broadcast would see different data.
        DataHolder.getInstance(controller.get()).setSearchWeather(new JSONObject("{geonames: []}"));
        for (String action : new String[]{"LoadDayWeatherTaskDONE", "LoadPlacesTaskDONE"}) {
            LocalBroadcastManager.getInstance(controller.get()).sendBroadcast(new Intent(action));
        }
        // Idling the main looper delivers both broadcasts before the counts are compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rows, adapter.getCount());
        assertEquals(places, search.getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "w700dp-h360dp-land")
    public void aPhoneHeldInLandscapeIsLockedToPortrait() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void weatherReloadsOnlyAfterFifteenMinutesAway() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        drainTasks();
        DataHolder holder = DataHolder.getInstance(controller.get());
        // This is the Date of the last load. assertSame checks identity, so it fails only when a
        // new load has replaced it.
        Date loaded = holder.getCurrentWeatherAge();

        // 14 minutes away keeps the same weather and 16 reloads it, so the threshold lies between
        // the two.
        awayFor(controller, 14);
        assertSame(loaded, holder.getCurrentWeatherAge());
        awayFor(controller, 16);
        assertNotSame(loaded, holder.getCurrentWeatherAge());
    }

    private static void awayFor(ActivityController<MainActivity> controller, int minutes) throws Exception {
        controller.pause();
        // pauseTime is private, so reflection sets it to now minus the given minutes, written
        // after pause() so any value pause() records is overwritten. Example: 16 moves it back 16
        // * 60 * 1000 = 960000 ms.
        Field pauseTime = MainActivity.class.getDeclaredField("pauseTime");
        pauseTime.setAccessible(true);
        pauseTime.set(controller.get(), new Date(System.currentTimeMillis() - minutes * 60 * 1000L));
        controller.resume();
        // Drains any load that resume started, so the caller reads the age after that load has
        // finished.
        drainTasks();
    }

    /** Waits until the tasks started so far have run (AsyncTask runs them in order): their broadcasts are queued. */
    static void drainTasks() throws Exception {
        CountDownLatch drained = new CountDownLatch(1);
        // The countdown is queued behind every task already on the serial executor, so it runs
        // only after they have.
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        // The 60 s limit makes a stuck task fail the test instead of hanging it.
        assertTrue(drained.await(60, TimeUnit.SECONDS));
    }

    private static int firstDayRow(WeatherListAdapter adapter) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) == WeatherListAdapter.DAY_VIEW_ID) {
                return i;
            }
        }
        // Returns -1 when the adapter has no day row yet.
        return -1;
    }

    private static int dayRows(WeatherListAdapter adapter) {
        int rows = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            rows += adapter.getItemViewType(i) == WeatherListAdapter.DAY_VIEW_ID ? 1 : 0;
        }
        return rows;
    }

    private static String dayTemp(WeatherListAdapter adapter, ListView list, int position) {
        // A null convertView makes the adapter build a fresh row from its current data rather than
        // reuse one already drawn.
        return ((TextView) adapter.getView(position, null, list).findViewById(R.id.dayTemp)).getText().toString();
    }

    private static String text(MainActivity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        // Returns null when the layout has no such view, so a wait on the text keeps polling
        // instead of throwing.
        return view == null ? null : view.getText().toString();
    }

    private static JSONObject data() throws Exception {
        // places.json is read and parsed again on each call.
        return new JSONObject(StubServers.data("places.json"));
    }

    private static JSONObject place(int geonameid) throws Exception {
        JSONArray places = data().getJSONArray("places");
        for (int i = 0; i < places.length(); i++) {
            if (places.getJSONObject(i).getJSONObject("toponym").getInt("geonameid") == geonameid) {
                return places.getJSONObject(i);
            }
        }
        // Fails with the missing id rather than returning null to the caller.
        throw new AssertionError("no place " + geonameid);
    }
}
