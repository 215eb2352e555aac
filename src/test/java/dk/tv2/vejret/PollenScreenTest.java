/*
 * Checks the pollen screen that row 1 of the main list opens. On a phone the tap starts
 * PollenActivity, and on a landscape 800dp screen it shows a dialog fragment tagged "dialog"; both
 * must fill pollen_recycler with exactly the rows in POLLEN. StubServers is started once for the
 * class and serves the data, and rows flattens each RecyclerView item by binding it in a new
 * holder of its view type. One test answers /pollen with 503 and expects no adapter, then calls
 * PollenOverlayStub.register in a finally block.
 */
package dk.tv2.vejret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;

import dk.releaze.android.tv2vejret.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.PollenOverlayStub;
import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class PollenScreenTest {

    /**
     * The list the stand-in's pollen data gives, each row as "view type:texts": the stations Viborg
     * and København, not Ribe (view types: 0 data, 1 ad, 2 header, 3 source, 4 title).
     */
    private static final List<String> POLLEN = Arrays.asList("4:DAGENS POLLENTAL", "2:POLLEN VIBORG KØBENHAVN",
            "0:BIRK 48 142", "0:GRÆS - 12", "0:EL 3 -", "0:BYNKE 7 -", "2:SVAMPESPORER VIBORG KØBENHAVN",
            "0:Alternaria Lav Moderat", "0:Cladosporium Moderat Høj", "3:Kilde: Astma-Allergi Danmark", "1:",
            "4:VARSEL FOR IMORGEN", "2:POLLEN VIBORG KØBENHAVN", "0:BIRK 40 90", "0:GRÆS - 20", "0:BYNKE 11 -",
            "3:Kilde: Astma-Allergi Danmark");

    @BeforeClass
    public static void servers() throws Exception {
        // Runs once before any test in the class, so every test loads its pollen data from these
        // servers.
        StubServers.start();
    }

    /** Starts the app and taps the pollen row, list row 1. */
    private static MainActivity tapPollenRow() {
        // setup() runs create, start and resume, so the main list exists before it is tapped.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WeatherNewsTest.tap((ListView) main.findViewById(R.id.theList), 1);
        // Idling the main looper runs the work queued by the click, so the started intent or the
        // shown dialog is there when the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Each row of the list as it binds in the holder made for its view type: "type:texts". */
    private static List<String> rows(RecyclerView recycler) throws Exception {
        // The adapter is set only once the pollen data has arrived, so reading it straight after
        // setup could find null.
        Waits.until(() -> recycler.getAdapter() != null);
        RecyclerView.Adapter adapter = recycler.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each row gets a new holder of its own view type, so header, data and source rows
            // bind through their own layouts, and rows off screen are covered too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // Runs of spaces are squeezed to one so the text compares with POLLEN; the ad row has
            // no text and gives "1:".
            rows.add(adapter.getItemViewType(i) + ":" + WeatherNewsTest.text(holder.itemView).trim().replaceAll(" +", " "));
        }
        return rows;
    }

    @Test
    public void phoneOpensThePollenScreen() throws Exception {
        // On a phone the tap starts an activity, and the intent is only read from the shadow, not
        // run.
        Intent intent = shadowOf(tapPollenRow()).getNextStartedActivity();
        assertEquals(PollenActivity.class.getName(), intent.getComponent().getClassName());
        // Building PollenActivity from the captured intent keeps whatever extras the tap put in
        // it.
        PollenActivity pollen = Robolectric.buildActivity(PollenActivity.class, intent).setup().get();
        assertEquals(POLLEN, rows((RecyclerView) pollen.findViewById(R.id.pollen_recycler)));
    }

    @Test
    public void aRotatedPollenScreenHoldsOneList() {
        // recreate() destroys and rebuilds the activity as a rotation does; the container must
        // then hold one child, not a second list added beside the first.
        PollenActivity pollen = Robolectric.buildActivity(PollenActivity.class).setup().recreate().get();
        assertEquals(1, ((ViewGroup) pollen.findViewById(R.id.pollen_container)).getChildCount());
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletShowsThePollenDialog() throws Exception {
        DialogFragment dialog = (DialogFragment) tapPollenRow().getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(POLLEN, rows((RecyclerView) dialog.getView().findViewById(R.id.pollen_recycler)));
    }

    @Test
    public void withoutAPollenAnswerTheListStaysEmpty() throws Exception {
        // Counts the requests the 503 route receives, so the test knows a load was tried before it
        // checks the result.
        AtomicInteger asked = new AtomicInteger();
        StubServers.route("weather-service.example", "/pollen", exchange -> {
            asked.incrementAndGet();
            StubServers.send(exchange, 503, "text/plain", "down");
        });
        try {
            PollenActivity pollen = Robolectric.buildActivity(PollenActivity.class).setup().get();
            Waits.until(() -> asked.get() > 0);
            // Waiting for the request alone would check too early; half a second of looper time
            // lets the failed answer be handled first.
            Start.settle(500);
            assertNull(((RecyclerView) pollen.findViewById(R.id.pollen_recycler)).getAdapter());
        } finally {
            // This runs in finally, so it happens even when an assertion fails and the 503 route
            // is not left for later tests.
            PollenOverlayStub.register();
        }
    }
}
