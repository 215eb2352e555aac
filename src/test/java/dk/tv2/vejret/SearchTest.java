/*
 * Tests place search, both through MainActivity's search action and on SearchListAdapter directly.
 * The first test types a query, picks a match and follows its effects through the weather list,
 * ToponymHistory, DataHolder's day weather and a started widget update service. The second
 * replaces the AsyncTask executor with a list, so queued searches can be counted and run by hand;
 * it checks that short queries send nothing and that only the newest query waits behind a pending
 * one. The third fills DataHolder with search and current weather and checks which temperature
 * each row shows.
 */
package dk.tv2.vejret;

import static dk.tv2.vejret.WeatherNewsTest.find;
import static dk.tv2.vejret.WeatherNewsTest.row;
import static dk.tv2.vejret.WeatherNewsTest.tap;
import static dk.tv2.vejret.WeatherNewsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import dk.releaze.android.tv2vejret.R;
import dk.tv2.vejret.model.DataHolder;
import dk.tv2.vejret.model.Toponym;
import dk.tv2.vejret.model.ToponymHistory;
import stubs.StubServers;

/** Place search from the search action, and the rules the search list rests on. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * The Robolectric application, used by the widget manager, ToponymHistory, DataHolder and the
     * adapters.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    /**
     * Builds a Toponym at 0,0 in UTC with the given id, using the name as both name and fullName.
     */
    public static Toponym place(int geonameid, String name) throws Exception {
        return new Toponym(new JSONObject().put("geonameid", geonameid).put("name", name).put("fullName", name)
                .put("lat", 0).put("lon", 0).put("timezone", "UTC"));
    }

    @Test
    public void typingListsMatchesAndPickingOneMakesItCurrent() throws Exception {
        // A widget is created and the started services cleared first, so the service found at the
        // end can only come from this test's place change.
        int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(VejretAppWidgetProvider.class, R.layout.widget);
        shadowOf(app).clearStartedServices();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView weather = main.findViewById(R.id.theList);
        ListView results = main.findViewById(R.id.searchList);
        // Waiting for KØBENHAVN in the weather list means the first load is done before the search
        // starts.
        Waits.until(() -> find(weather, "KØBENHAVN") >= 0);

        MenuItem search = shadowOf(main).getOptionsMenu().findItem(R.id.menu_search);
        MenuItemCompat.expandActionView(search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(search);
        searchView.requestFocus();
        // With focus on the empty search view, the list shows the current-place row and the known
        // places with their temperatures.
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals("<nuværende sted> København, Hovedstaden 15° Odense, Syddanmark 12° Aarhus, Midtjylland 12° ",
                text(results).replaceAll(" +", " "));

        // With submit false, setQuery only types the text; "aal" gives two rows, the current-place
        // row at 0 and Aalborg at 1.
        searchView.setQuery("aal", false);
        Waits.until(() -> results.getAdapter().getCount() == 2);
        assertTrue(text(row(results, 1)).matches("Aalborg, Nordjylland\\s+10° *"));

        // Picking row 1 makes Aalborg current: the weather list loads it, the search list hides
        // and Aalborg becomes the first history entry.
        tap(results, 1);
        Waits.until(() -> find(weather, "AALBORG") >= 0);
        assertEquals(View.INVISIBLE, results.getVisibility());
        assertEquals("Aalborg", new ToponymHistory(app).get(0).getName());
        // The day weather must name Aalborg before the widget service is looked for, since the
        // update follows the new place's load.
        Waits.until(() -> DataHolder.getInstance(app).getDayWeather().toString().contains("\"Aalborg\""));
        // once the new place's weather has loaded, the widget update reaches the provider
        Waits.until(() -> {
            Intent started = shadowOf(app).getNextStartedService();
            return started != null && started.getComponent().getClassName().equals(VejretAppWidgetUpdateService.class.getName());
        });
    }

    @Test
    public void shortQueriesSendNothingAndAPendingSearchHoldsBackTheNewestQuery() throws Exception {
        List<Runnable> sent = new ArrayList<>();
        // Tasks are collected in sent instead of run, so the size of sent is the number of
        // searches that went out.
        ShadowPausedAsyncTask.overrideExecutor(sent::add);
        SearchListAdapter adapter = new SearchListAdapter(app, new Toponym[0]);
        // A one-letter query with spaces around it sends nothing.
        adapter.search(" a ");
        assertEquals(0, sent.size());
        // Od goes out; Aa and Es arrive while it is pending and are held back, only the newest,
        // Es, being kept, so sent stays at 1.
        adapter.search("Od");
        adapter.search("Aa");
        adapter.search("Es");
        assertEquals(1, sent.size());
        // the pending search fails: the newest held query goes out
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("LoadPlacesTaskFAILED"));
        // The failure broadcast is handled on the main looper, which must be idled before the held
        // query shows up in sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, sent.size());
        // Running the second task by hand performs the Es search; row 1 then holds Esbjerg, row 0
        // being the current-place row.
        sent.get(1).run();
        Waits.until(() -> adapter.getCount() == 2 && ((Toponym) adapter.getItem(1)).getName().equals("Esbjerg"));
        // With no search pending, a new query goes out at once, making three.
        adapter.search("Aa");
        assertEquals(3, sent.size());
    }

    @Test
    public void aRowShowsItsSearchWeatherElseItsCurrentWeatherElseNone() throws Exception {
        DataHolder holder = DataHolder.getInstance(app);
        // The search weather covers id 1 only and the current weather ids 1 and 2, so each of the
        // three places takes a different branch.
        holder.setSearchWeather(new JSONObject("{forecast: {'1': {symbol: {name: 'sun'}, temperature: 20.4}}}"));
        holder.setCurrentWeather(new JSONObject("{forecast: {'1': {symbol: {name: 'snow'}, temperature: 5},"
                + " '2': {symbol: {name: 'rain'}, temperature: -3.6}}}"));
        ListView list = new ListView(app);
        list.setAdapter(new SearchListAdapter(app, new Toponym[] {place(1, "A"), place(2, "B"), place(3, "C")}));
        assertEquals("<nuværende sted>", text(row(list, 0)).trim());
        // A has search weather, which wins over its current weather: 20.4 shows as 20°, not the 5°
        // of snow.
        assertEquals("A 20°", text(row(list, 1)).trim().replaceAll(" +", " "));
        // B has only current weather, and -3.6 rounds to -4°.
        assertEquals("B -4°", text(row(list, 2)).trim().replaceAll(" +", " "));
        // C has neither, so its temperature view is made invisible instead of showing an empty
        // value.
        assertEquals(View.INVISIBLE, row(list, 3).findViewById(R.id.currentTemp).getVisibility());
    }
}
