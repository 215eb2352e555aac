/*
 * Runs the app under Robolectric as a scripted session: start splits -Dstart.args into steps,
 * launch builds MainActivity, and each step goes through act and then show. Three fields hold the
 * screen state: launcher is the MainActivity controller, opened is the activity a step started
 * over it, and top is whichever is in front. open and back move between them, calling the
 * lifecycle steps in the order a real activity stack would. show idles the main looper while
 * background loads run, records the map's text frames, prints the view tree through print and row
 * and writes a PNG under target; PollenScreenTest also calls settle.
 */
package dk.tv2.vejret;

import static dk.tv2.vejret.WeatherNewsTest.tap;
import static dk.tv2.vejret.WeatherNewsTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.altetra.dmp.AltetraDmp;
import com.altetra.dmp.Event;
import com.altetra.dmp.IdentityMap;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.maps.SupportMapFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import dk.releaze.android.tv2vejret.R;
import dk.tv2.tv2cxense.Tv2Altetra;
import dk.tv2.tv2cxense.user.Tv2AltetraUser;
import dk.tv2.tv2cxense.util.KeyUtils;
import dk.tv2.vejret.ad.AdUtils;
import dk.tv2.vejret.model.DataHolder;
import dk.tv2.vejret.model.Toponym;
import dk.tv2.vejret.model.annotations.WeatherAnnotation;
import stubs.StubServers;

/**
 * The start (README): runs the app on Robolectric against the stand-in servers, launches MainActivity
 * as the launcher does, prints what the screen shows (lists with all rows numbered, ad requests'
 * targeting, map markers) and saves target/screen.png. -Dstart.args: user actions, space or comma
 * separated, each followed by the screen (top activity or dialog) printed and saved as
 * target/STEP-ACTION.png: tablet, widget, tap:N, search:TEXT, pick:N, location:LAT,LON, restart,
 * segments:ID,.. (the DMP learns them for this user), map, maptab:N, timeframe[:FROM,TO], marker:N.
 * Not part of the test run (surefire excludes it unless -Pstart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WidgetTest.Host.class)
public class Start {

    /**
     * The MainActivity controller, replaced by a new one on restart.
     */
    private ActivityController<MainActivity> launcher;
    /**
     * The controller of the activity a step opened over main, or null while main is in front.
     */
    private ActivityController<? extends Activity> opened;
    private MainActivity main;
    /**
     * The activity in front: show captures it, and maptab, timeframe and marker act on it.
     */
    private Activity top;

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    @Test
    public void start() throws Exception {
        // Splits on runs of spaces, or on a comma only when an action name follows, so
        // "location:55.6,12.5" keeps its comma while "tap:1,map" gives two steps.
        List<String> steps = new ArrayList<>(Arrays.asList(System.getProperty("start.args", "").trim().split(
                " +|,(?=(tablet|widget|tap|search|pick|location|restart|segments|map|maptab|timeframe|marker)\\b)")));
        // An empty property splits into one empty step, which is removed here so nothing runs.
        steps.remove("");
        // The tablet qualifiers must be set before any activity is built; removing the step keeps
        // it away from act.
        if (steps.remove("tablet")) {
            RuntimeEnvironment.setQualifiers("sw800dp-w1280dp-h800dp-land");
        }
        // widget ends the run: the widget alone is drawn at 320 by 110 dp and saved, and the other
        // steps are not run.
        if (steps.contains("widget")) {
            View widget = WidgetTest.drawWidget();
            float density = widget.getResources().getDisplayMetrics().density;
            // At density 2, for example, the widget is measured exactly 640 by 220 pixels; layout
            // then gives it those bounds so it has a size to draw.
            widget.measure(View.MeasureSpec.makeMeasureSpec((int) (320 * density), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec((int) (110 * density), View.MeasureSpec.EXACTLY));
            widget.layout(0, 0, widget.getMeasuredWidth(), widget.getMeasuredHeight());
            show(widget, "widget");
            return;
        }
        launch();
        show("screen");
        for (int i = 0; i < steps.size(); i++) {
            // Splits at the first colon only, so "timeframe:2,5" gives the action timeframe and
            // the args 2 and 5; with no colon, args is one empty string, so args[0] can always be
            // read.
            String[] step = steps.get(i).split(":", 2);
            System.out.println("==== step " + (i + 1) + ": " + steps.get(i));
            act(step[0], step.length > 1 ? step[1].split(",") : new String[] {""});
            // Each image is named by step number and action, such as 2-tap.
            show((i + 1) + "-" + step[0]);
        }
    }

    private void launch() throws Exception {
        launcher = Robolectric.buildActivity(MainActivity.class).setup();
        // top and main both point at the new MainActivity, and its first loads get five seconds.
        top = main = launcher.get();
        settle(5000);
    }

    private void act(String action, String[] args) throws Exception {
        // n is -1 when the first argument is not a whole number, as for search text or a bare
        // timeframe.
        int n = args[0].matches("\\d+") ? Integer.parseInt(args[0]) : -1;
        Dialog dialog = ShadowDialog.getLatestDialog();
        // timeframe keeps an open dialog because it may be the time choice this step fills in;
        // every other action closes it first.
        if (dialog != null && !action.equals("timeframe")) {
            dialog.dismiss(); // the user closes a dialog to go on
        }
        // maptab, timeframe and marker work on the opened map screen, so only the other actions
        // first go back to main.
        if (!action.matches("maptab|timeframe|marker")) {
            back();
        }
        switch (action) {
            case "tap":
                tap((ListView) main.findViewById(R.id.theList), n);
                // A tap may start an activity, and open shows it over main.
                open();
                break;
            case "search":
                MenuItem item = shadowOf(main).getOptionsMenu().findItem(R.id.menu_search);
                MenuItemCompat.expandActionView(item);
                SearchView search = (SearchView) MenuItemCompat.getActionView(item);
                search.requestFocus();
                search.setQuery(args[0], false);
                break;
            case "pick":
                tap((ListView) main.findViewById(R.id.searchList), n);
                break;
            case "location":
                shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(
                        LocationTest.at(Double.parseDouble(args[0]), Double.parseDouble(args[1])));
                break;
            case "restart":
                // The old MainActivity is finished and torn down before launch builds a new one,
                // so two are never resumed at once.
                main.finish();
                launcher.pause().stop().destroy();
                launch();
                break;
            case "segments": // what the site's tracking tells the DMP about this user elsewhere
                // One event is pushed for this user's identifier, with the step's arguments as its
                // list of segments.
                AltetraDmp.push(Arrays.asList(Event.create(IdentityMap.of(Tv2AltetraUser.getInstance(main)
                        .getUserIdentifier(), "cx"), "p", null, KeyUtils.decode(Tv2Altetra.getAltetraSiteId(), ""),
                        "web", "pgv", Arrays.asList(args), null)));
                break;
            case "map":
                shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.menu_map, 0);
                open();
                break;
            case "maptab":
                ((TabLayout) top.findViewById(R.id.tabLayout)).getTabAt(n).select();
                break;
            case "timeframe":
                // The time choice is opened from the menu unless a dialog already shows, so one
                // timeframe step can open it and a later one fill it in.
                if (dialog == null || !dialog.isShowing()) {
                    shadowOf(top).getOptionsMenu().performIdentifierAction(R.id.map_timeframe_button, 0);
                }
                // With numbers, as in timeframe:1,4, the from spinner goes to 1 and the to spinner
                // to 4, and the positive button applies them; a bare timeframe leaves the dialog
                // open.
                if (n >= 0) {
                    AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
                    ((Spinner) choice.findViewById(R.id.time_spinner_from)).setSelection(n);
                    ((Spinner) choice.findViewById(R.id.time_spinner_to)).setSelection(Integer.parseInt(args[1]));
                    choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                }
                break;
            case "marker":
                // Projects marker N's place to screen pixels, then sends a down and an up event
                // there, as a tap on the map view.
                Point at = map(top).getMap().getProjection().toScreenLocation(
                        DataHolder.getInstance(main).getWeatherAnnotations()[n].getToponym().getPosition());
                for (int touch : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    map(top).getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, touch, at.x, at.y, 0));
                }
                settle(500);
                back();
                break;
            default:
                // An unknown action ends the run with an exception instead of being skipped.
                throw new IllegalArgumentException("no such action: " + action);
        }
    }

    /** Shows the activity the step started, if any, over the main screen. */
    private void open() throws Exception {
        // Takes the next intent started from main; when the step started nothing, this is null and
        // top stays as it was.
        Intent started = shadowOf(main).getNextStartedActivity();
        if (started != null) {
            System.out.println("==== started " + started.getComponent().getClassName() + " " + started.getExtras());
            // Follows a real stack: main pauses, the new activity is created and resumed, and only
            // then does main stop.
            launcher.pause();
            opened = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                    .asSubclass(Activity.class), started).setup();
            launcher.stop();
            top = opened.get();
        }
    }

    /** Back to the main screen, closing the screen open over it. */
    private void back() {
        // Reverses open: the opened activity finishes and pauses, main restarts and resumes, and
        // then the opened one stops and is destroyed.
        if (opened != null) {
            opened.get().finish();
            opened.pause();
            launcher.restart().resume();
            opened.stop().destroy();
            opened = null;
        }
        top = main;
    }

    private static SupportMapFragment map(Activity activity) {
        View view = activity.findViewById(R.id.theMap);
        // Null when the map view is missing or hidden; show uses this to skip printing markers.
        return view != null && view.isShown() ? (SupportMapFragment) ((FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentById(R.id.theMap) : null;
    }

    /** Runs the main looper, its clock in step, while the background loads go on. */
    static void settle(long millis) throws Exception {
        // Each check idles the main looper for 20 ms of its clock, so delayed posts fire while
        // wall time passes for the background loads.
        long end = System.currentTimeMillis() + millis;
        Waits.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return System.currentTimeMillis() > end;
        });
    }

    /** Lets the loads settle (noting the map's frames), then prints and saves the dialog or top activity. */
    private void show(String name) throws Exception {
        // map_text may change while loads go on; every distinct non-empty text seen in three
        // seconds is kept, in first-seen order, as the map's frames.
        TextView mapText = top.findViewById(R.id.map_text);
        Set<String> frames = new LinkedHashSet<>();
        long end = System.currentTimeMillis() + 3000;
        Waits.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (mapText != null && mapText.isShown() && mapText.length() > 0) {
                frames.add(mapText.getText().toString());
            }
            return System.currentTimeMillis() > end;
        });
        // A showing dialog is captured instead of the activity behind it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean inDialog = dialog != null && dialog.isShowing();
        System.out.println("==== " + (inDialog ? "dialog" : top.getClass().getSimpleName()));
        show((inDialog ? dialog.getWindow() : top.getWindow()).getDecorView(), name);
        WeatherAnnotation[] markers = DataHolder.getInstance(main).getWeatherAnnotations();
        // Markers are listed only when no frame text was seen and the map is on screen.
        if (!frames.isEmpty()) {
            System.out.println("map frames shown in 3 s: " + frames);
        } else if (map(top) != null && markers != null) {
            for (int i = 0; i < markers.length; i++) {
                Toponym place = markers[i].getToponym();
                // A null symbol drops its trailing space too, giving lines such as "marker 0:
                // Aalborg 10° at LAT,LON".
                String symbol = markers[i].getSymbolKey() == null ? "" : markers[i].getSymbolKey() + " ";
                String at = place.getPosition().latitude + "," + place.getPosition().longitude;
                System.out.println("marker " + i + ": " + place.getName() + " " + symbol
                        + Math.round(markers[i].getTemperature()) + "° at " + at);
            }
        }
    }

    /** Prints the visible texts of a view tree and saves it as target/NAME.png. */
    static void show(View root, String name) throws Exception {
        // A layout pass and 200 ms of looper time come first, so the width and height used for the
        // bitmap are current.
        root.requestLayout();
        settle(200);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        print(root, "");
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("==== saved " + file.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A list prints a header with its resource entry name and then every adapter row, not only
        // the rows on screen; its child views are not walked.
        if (view instanceof AdapterView || view instanceof RecyclerView) {
            System.out.println(indent + "[list " + view.getResources().getResourceEntryName(view.getId()) + "]");
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                // The selected row's number gets a star, as in *2.
                String label = indent + (i == list.getSelectedItemPosition() ? "*" : "") + i;
                // Passing null as convertView makes the adapter build a new row view for each row.
                row(label, list.getAdapter().getView(i, null, list));
            }
            return;
        }
        if (view instanceof RecyclerView) {
            RecyclerView.Adapter adapter = ((RecyclerView) view).getAdapter();
            // A RecyclerView with no adapter yet prints only its header.
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder((ViewGroup) view, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                row(indent + i, holder.itemView);
            }
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(indent + ((TextView) view).getText().toString().replace('\n', ' '));
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            System.out.println(indent + "[image]");
        } else if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            String html = shadowOf((WebView) view).getLastLoadDataWithBaseURL().data;
            // Only the HTML from <body onward is printed; without it, indexOf gives -1 and max
            // keeps the whole text.
            System.out.println(indent + "[web view given] " + html.substring(Math.max(0, html.indexOf("<body"))));
        } else if (view instanceof PublisherAdView) {
            System.out.println(indent + ad((PublisherAdView) view));
        }
        // Any other view prints its own line, if it has one, and then its visible children two
        // spaces deeper.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }

    /** One list row on one line: its texts and its ad requests' targeting. */
    private static void row(String label, View row) {
        String line = label + ": " + text(row).trim().replaceAll("\\s+", " ");
        // Ad views inside the row add their targeting to its line; a row that is not a ViewGroup
        // has no ad views to search.
        for (PublisherAdView ad : row instanceof ViewGroup ? AdUtils.getPublisherAdViews((ViewGroup) row)
                : new ArrayList<PublisherAdView>()) {
            line += " " + ad(ad);
        }
        System.out.println(line);
    }

    private static String ad(PublisherAdView ad) {
        // [ad] marks an ad view that has made no request yet.
        return ad.getLastRequest() == null ? "[ad]" : "[ad request " + ad.getLastRequest().getCustomTargeting() + "]";
    }
}
