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
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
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
import android.widget.VideoView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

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
import org.robolectric.shadows.ShadowToast;

import dk.releaze.android.tv2vejret.R;
import dk.tv2.vejret.ad.AdUtils;
import dk.tv2.vejret.model.DataHolder;
import dk.tv2.vejret.model.annotations.WeatherAnnotation;
import stubs.StubServers;

/**
 * The start (README): runs the app on Robolectric, the Android host here, against the stand-in
 * servers. Launches MainActivity as the launcher does, lets its loads finish, prints what the
 * screen shows (every list with all its rows, numbered; the map's markers; ad requests' targeting)
 * and saves it as target/screen.png. -Dstart.args is a script of user actions, space or comma
 * separated, each run in turn, then the screen (top activity or dialog) printed and saved as
 * target/STEP-ACTION.png:
 * tablet (first: start on a tablet), widget (only: draw the widget, target/widget.png),
 * tap:N (row N of the main list), search:TEXT, pick:N (search result N), location:LAT,LON (a fix),
 * restart, map (the map action), maptab:N, timeframe[:FROM,TO] (the dialog [, positions, OK]),
 * marker:N (tap map marker N). Not part of the test run (surefire excludes it unless -Pstart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WidgetTest.Host.class)
public class Start {

    private ActivityController<MainActivity> launcher;
    private MainActivity main;
    private Activity top;

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    @Test
    public void start() throws Exception {
        List<String> steps = new ArrayList<>(Arrays.asList(
                System.getProperty("start.args", "").trim().split(" +|,(?=[a-z])")));
        steps.remove("");
        if (steps.remove("tablet")) {
            RuntimeEnvironment.setQualifiers("sw800dp-w1280dp-h800dp-land");
        }
        if (steps.contains("widget")) {
            View widget = WidgetTest.drawWidget();
            float density = widget.getResources().getDisplayMetrics().density;
            widget.measure(View.MeasureSpec.makeMeasureSpec((int) (320 * density), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec((int) (110 * density), View.MeasureSpec.EXACTLY));
            widget.layout(0, 0, widget.getMeasuredWidth(), widget.getMeasuredHeight());
            show(widget, "widget");
            return;
        }
        launch();
        show("screen");
        for (int i = 0; i < steps.size(); i++) {
            String[] step = steps.get(i).split(":", 2);
            System.out.println("==== step " + (i + 1) + ": " + steps.get(i));
            act(step[0], step.length > 1 ? step[1] : "");
            show((i + 1) + "-" + step[0]);
        }
    }

    private void launch() throws Exception {
        launcher = Robolectric.buildActivity(MainActivity.class).setup();
        top = main = launcher.get();
        settle(5000);
    }

    private void act(String action, String arg) throws Exception {
        Activity shown = top;
        String[] numbers = arg.split(",");
        int n = numbers[0].matches("\\d+") ? Integer.parseInt(numbers[0]) : -1;
        top = main;
        switch (action) {
            case "tap":
                tap((ListView) main.findViewById(R.id.theList), n);
                opened();
                break;
            case "search":
                MenuItem item = shadowOf(main).getOptionsMenu().findItem(R.id.menu_search);
                MenuItemCompat.expandActionView(item);
                SearchView search = (SearchView) MenuItemCompat.getActionView(item);
                search.requestFocus();
                search.setQuery(arg, false);
                break;
            case "pick":
                tap((ListView) main.findViewById(R.id.searchList), n);
                break;
            case "restart":
                main.finish();
                launcher.pause().stop().destroy();
                launch();
                break;
            case "location":
                shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(
                        LocationTest.at(Double.parseDouble(numbers[0]), Double.parseDouble(numbers[1])));
                break;
            case "map":
                shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.menu_map, 0);
                opened();
                break;
            case "maptab":
                top = shown;
                ((TabLayout) top.findViewById(R.id.tabLayout)).getTabAt(n).select();
                break;
            case "timeframe":
                top = shown;
                if (!(ShadowDialog.getLatestDialog() instanceof AlertDialog) || !ShadowDialog.getLatestDialog().isShowing()) {
                    shadowOf(top).getOptionsMenu().performIdentifierAction(R.id.map_timeframe_button, 0);
                }
                if (n >= 0) {
                    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                    ((Spinner) dialog.findViewById(R.id.time_spinner_from)).setSelection(n);
                    ((Spinner) dialog.findViewById(R.id.time_spinner_to)).setSelection(Integer.parseInt(numbers[1]));
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                }
                break;
            case "marker":
                View map = mapOf(shown).getView();
                Point at = mapOf(shown).getMap().getProjection().toScreenLocation(
                        DataHolder.getInstance(main).getWeatherAnnotations()[n].getToponym().getPosition());
                long now = SystemClock.uptimeMillis();
                map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
                map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at.x, at.y, 0));
                break;
            default:
                throw new IllegalArgumentException("no such action: " + action);
        }
    }

    /** Shows the activity the last step started, if any, as the system would. */
    private void opened() throws Exception {
        Intent started = shadowOf(main).getNextStartedActivity();
        if (started != null) {
            System.out.println("==== started " + started.getComponent().getClassName() + " " + started.getExtras());
            top = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                    .asSubclass(Activity.class), started).setup().get();
        }
    }

    private static SupportMapFragment mapOf(Activity activity) {
        Fragment map = activity instanceof FragmentActivity
                ? ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.theMap) : null;
        return map instanceof SupportMapFragment && map.getView() != null && map.getView().isShown()
                ? (SupportMapFragment) map : null;
    }

    /** Runs the main looper, its clock in step, while the background loads finish. */
    static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        Waits.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return System.currentTimeMillis() > end;
        });
    }

    /** Lets the step's loads settle, then prints and saves what is on screen: a dialog or the top activity. */
    private void show(String name) throws Exception {
        String toast = ShadowToast.getTextOfLatestToast();
        settle(3000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean inDialog = dialog != null && dialog.isShowing();
        System.out.println("==== " + (inDialog ? "dialog" : top.getClass().getSimpleName()));
        show((inDialog ? dialog.getWindow() : top.getWindow()).getDecorView(), name);
        if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        TextView mapText = top.findViewById(R.id.map_text);
        if (mapOf(top) != null && mapText != null && mapText.isShown()) {
            Set<String> frames = new LinkedHashSet<>();
            long end = System.currentTimeMillis() + 4000;
            Waits.until(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                frames.add(mapText.getText().toString());
                return System.currentTimeMillis() > end;
            });
            System.out.println("map frames in 4 s: " + frames);
        } else if (mapOf(top) != null && DataHolder.getInstance(top).getWeatherAnnotations() != null) {
            WeatherAnnotation[] markers = DataHolder.getInstance(top).getWeatherAnnotations();
            for (int i = 0; i < markers.length; i++) {
                LatLng at = markers[i].getToponym().getPosition();
                System.out.println("marker " + i + ": " + markers[i].getToponym().getName() + " " + markers[i].getSymbolKey()
                        + " " + Math.round(markers[i].getTemperature()) + "° at " + at.latitude + "," + at.longitude);
            }
        }
    }

    /** Prints the visible texts of a view tree and saves it as target/NAME.png. */
    static void show(View root, String name) throws Exception {
        root.requestLayout();
        settle(200);
        print(root, "");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("==== saved " + file.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof AdapterView || view instanceof RecyclerView) {
            System.out.println(indent + "[list " + view.getResources().getResourceEntryName(view.getId()) + "]");
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                row(indent + (i == list.getSelectedItemPosition() ? "*" : "") + i, list.getAdapter().getView(i, null, list));
            }
            return;
        }
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            RecyclerView.Adapter adapter = ((RecyclerView) view).getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder((RecyclerView) view, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                row(indent + i, holder.itemView);
            }
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(indent + ((TextView) view).getText().toString().replace('\n', ' '));
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            System.out.println(indent + "[image]");
        } else if (view instanceof WebView) {
            System.out.println(indent + "[web view given] " + (shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null
                    ? shadowOf((WebView) view).getLastLoadDataWithBaseURL().data : shadowOf((WebView) view).getLastLoadedUrl()));
        } else if (view instanceof VideoView) {
            System.out.println(indent + "[video playing " + shadowOf((VideoView) view).getVideoURIString() + "]");
        } else if (view instanceof PublisherAdView) {
            System.out.println(indent + "[ad request " + ((PublisherAdView) view).getLastRequest().getCustomTargeting() + "]");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }

    /** One row of a list on one line: its texts and its ad requests' targeting. */
    private static void row(String label, View row) {
        String line = label + ": " + text(row).trim().replaceAll("\\s+", " ");
        for (PublisherAdView ad : row instanceof ViewGroup ? AdUtils.getPublisherAdViews((ViewGroup) row) : new ArrayList<PublisherAdView>()) {
            line += " [ad request " + ad.getLastRequest().getCustomTargeting() + "]";
        }
        System.out.println(line);
    }
}
