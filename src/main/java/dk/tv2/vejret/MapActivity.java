/*
 * Shows a weather map whose tabs switch between point annotations (weather symbols, water
 * temperatures) and rain or cloud overlays. A MapManager built over the map fragment does the
 * loading and reports back through IMapChangeListener, which sets the caption text and shows a
 * menu item once overlay data has arrived. That item opens a dialog where two spinners pick a
 * from/to index into the overlay timestamps. The chosen range is kept in mCurrentFrom and
 * mCurrentTo and reused by later rain and cloud tab selections. The manager is rebuilt in onResume
 * and stopped in onPause, and a local broadcast closes the activity.
 */
package dk.tv2.vejret;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.SupportMapFragment;

import dk.releaze.android.tv2vejret.R;
import dk.tv2.vejret.maplistener.MapCameraListener;
import dk.tv2.vejret.model.annotations.WeatherAnnotation;
import dk.tv2.vejret.model.overlays.IMapChangeListener;
import dk.tv2.vejret.model.overlays.MapOverlayUtils;
import dk.tv2.vejret.model.overlays.OverlayDataSet;
import dk.tv2.vejret.model.overlays.OverlayTimeStamp;
import dk.tv2.vejret.model.overlays.SpinnerTimeAdapter;
import dk.tv2.vejret.model.overlays.WeatherOverlay;
import dk.tv2.vejret.model.watertemp.WaterTempManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapActivity extends BaseActivity implements IMapChangeListener {

    private SupportMapFragment mapFragment;
    /**
     * Null when the map fragment returned no map; the tab listener and lifecycle methods then do
     * nothing with it.
     */
    private MapManager mapManager;
    private TextView mapTextview;
    /**
     * Set in onCreateOptionsMenu and shown or hidden by enableOverlayDialog.
     */
    private MenuItem mapMenuItem;
    /**
     * Index of the first chosen overlay timestamp; -1 means no timeframe has been chosen yet.
     */
    private int mCurrentFrom = -1;
    /**
     * Index of the last chosen overlay timestamp, with -1 as the same marker as mCurrentFrom.
     */
    private int mCurrentTo = -1;
    /**
     * Last overlay data set passed to enableOverlayDialog; showSetting builds its spinner entries
     * from it.
     */
    private OverlayDataSet dataSet;
    /**
     * These four strings serve both as tab tags, so the listener can tell the tabs apart, and as
     * the mapType value logged to Stats.
     */
    private final String TAP_SELECTED_WEATHER_TYPE = "TAP_SELECTED_WEATHER_TYPE";
    private final String TAP_SELECTED_WATER_TEMPS = "TAP_SELECTED_WATER_TEMPS";
    private final String TAP_SELECTED_RAIN = "TAP_SELECTED_RAIN";
    private final String TAP_SELECTED_CLOUD = "TAP_SELECTED_CLOUD";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // The first view is always logged as the weather type, matching the first tab added.
        Map<String, String> stats = new HashMap<>();
        stats.put("mapType", TAP_SELECTED_WEATHER_TYPE);
        Stats.logEvent(Stats.EVENT_SHOW_MAP, stats);

        mapFragment = ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.theMap));
        getSupportFragmentManager().executePendingTransactions();
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter(MapCameraListener.NEWTOPONYM));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The water temperature tab is added only when the shared manager holds at least one
        // reading; a null or empty array leaves it out.
        if (WaterTempManager.sharedManager().getWaterTemps() != null && WaterTempManager.sharedManager().getWaterTemps().length > 0) {
            configureTabbar(true);
        } else {
            configureTabbar(false);
        }

        mapTextview = (TextView) findViewById(R.id.map_text);

        // Without a map no manager is built here, and onResume tries again.
        if (mapFragment.getMap() != null && mapTextview != null) {
            this.mapManager = new MapManager(mapFragment.getMap(), this, this);
        }

    }

    /**
     * Tabs are added in a fixed order (weather, optional water, rain, cloud), so tab 0 is always
     * the weather tab.
     */
    private void configureTabbar(boolean showWaterTemp) {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.weather).setTag(TAP_SELECTED_WEATHER_TYPE));
        if (showWaterTemp) {
            tabLayout.addTab(tabLayout.newTab().setText(R.string.watertemp).setTag(TAP_SELECTED_WATER_TEMPS));
        }
        tabLayout.addTab(tabLayout.newTab().setText(R.string.rain).setTag(TAP_SELECTED_RAIN));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.cloud).setTag(TAP_SELECTED_CLOUD));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // With no manager, a tab change neither loads anything nor logs.
                if (mapManager != null) {
                    Map<String, String> stats = new HashMap<>();
                    if (tab.getTag().equals(TAP_SELECTED_WEATHER_TYPE)) {
                        mapManager.loadMapAnnotations(WeatherAnnotation.WeatherAnnotationType.WEATHER_SYMBOL_TYPE);
                        stats.put("mapType", TAP_SELECTED_WEATHER_TYPE);
                    } else if (tab.getTag().equals(TAP_SELECTED_WATER_TEMPS)) {
                        mapManager.loadMapAnnotations(WeatherAnnotation.WeatherAnnotationType.WATER_TEMPERATURE_TYPE);
                        stats.put("mapType", TAP_SELECTED_WATER_TEMPS);
                    } else if (tab.getTag().equals(TAP_SELECTED_RAIN)) {
                        stats.put("mapType", TAP_SELECTED_RAIN);
                        // Once a timeframe exists, rain and cloud reuse it; otherwise the manager
                        // falls back to the whole data range.
                        if (hasTimeframeBeenSat()) {
                            mapManager.loadMapOverlays(WeatherOverlay.WeatherOverlayType.OVERLAY_RAIN_TYPE, mCurrentFrom, mCurrentTo);
                        } else {
                            mapManager.loadMapOverlays(WeatherOverlay.WeatherOverlayType.OVERLAY_RAIN_TYPE);
                        }


                    } else if (tab.getTag().equals(TAP_SELECTED_CLOUD)) {
                        stats.put("mapType", TAP_SELECTED_CLOUD);
                        if (hasTimeframeBeenSat()) {
                            mapManager.loadMapOverlays(WeatherOverlay.WeatherOverlayType.OVERLAY_CLOUD_TYPE, mCurrentFrom, mCurrentTo);
                        } else {
                            mapManager.loadMapOverlays(WeatherOverlay.WeatherOverlayType.OVERLAY_CLOUD_TYPE);
                        }

                    }
                    Stats.logEvent(Stats.EVENT_SHOW_MAP, stats);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * True only when both ends are set; showSetting sets both together, so they are set or unset
     * as a pair.
     */
    private boolean hasTimeframeBeenSat() {
        return mCurrentFrom != -1 && mCurrentTo != -1;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh manager each resume replaces the one stopped in onPause.
        if (mapFragment.getMap() != null) {
            this.mapManager = new MapManager(mapFragment.getMap(), this, this);
        }
        // Selected once the new manager is there, so the stopped one is not started again.
        ((TabLayout)findViewById(R.id.tabLayout)).getTabAt(0).select();
        if (mapManager != null) {
            // Starts the camera listener so annotations load again after a pause.
            mapManager.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapManager != null) {
            mapManager.stop();
        }

    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A new toponym announced by the camera listener ends the map screen.
            if (intent.getAction().equals(MapCameraListener.NEWTOPONYM)) {
                finish();
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button behaves like Back.
                onBackPressed();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void mapContextChanged(String message, Boolean showDate) {
        if (mapTextview == null) {
            mapTextview = (TextView) findViewById(R.id.map_text);
        }

        // A null message keeps the current text; loadMapOverlays passes null with true to keep the
        // text and show it, while loadMapAnnotations passes an empty string with false.
        if (message != null) {
            mapTextview.setText(message);
        }

        // showDate is unboxed, so it must not be null.
        if (showDate) {
            mapTextview.setVisibility(View.VISIBLE);
        } else {
            mapTextview.setVisibility(View.GONE);
        }

    }

    @Override
    public void enableOverlayDialog(Boolean enabled, OverlayDataSet dataSet) {
        // The data set is kept only when enabled, so showSetting keeps the last one from an
        // earlier load.
        if (enabled && dataSet != null) {
            mapMenuItem.setVisible(true);
            this.dataSet = dataSet;
        } else {
            mapMenuItem.setVisible(false);
        }
    }

    private void showSetting() {
        // Does nothing until overlay data has been received.
        if (dataSet != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            ViewGroup viewGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.map_dialog, null);
            builder.setView(viewGroup);

            final List<OverlayTimeStamp> times = new ArrayList<>();
            // One spinner entry per data frame, in data order, so a spinner position equals a
            // frame index.
            for (int i = 0; i < dataSet.getData().length; i++) {
                times.add(MapOverlayUtils.makeOverlayTimestamp(dataSet.getData()[i].getTimestamp()));
            }

            final Spinner fromSpinner = (Spinner) viewGroup.findViewById(R.id.time_spinner_from);
            SpinnerTimeAdapter adapter = new SpinnerTimeAdapter(this, R.layout.spinner_layout, times);
            fromSpinner.setAdapter(adapter);

            final Spinner toSpinner = (Spinner) viewGroup.findViewById(R.id.time_spinner_to);
            SpinnerTimeAdapter adapter2 = new SpinnerTimeAdapter(this, R.layout.spinner_layout, times);
            toSpinner.setAdapter(adapter2);

            // On first opening the range defaults to the full span: with 5 frames, from becomes 0
            // and to becomes 4. These defaults are stored even if the dialog is cancelled, so
            // later tab selections use the explicit range.
            if (mCurrentFrom == -1) {
                mCurrentFrom = 0;
            }
            fromSpinner.setSelection(mCurrentFrom);

            if (mCurrentTo == -1) {
                mCurrentTo = times.size() - 1;
            }
            toSpinner.setSelection(mCurrentTo);

            builder.setMessage(getString(R.string.set_timeframe_instructions));
            builder.setPositiveButton(getString(R.string.timeframe_selected), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    mCurrentFrom = fromSpinner.getSelectedItemPosition();
                    mCurrentTo = toSpinner.getSelectedItemPosition();
                    // A start after the end is pulled down to the end: picking from 3 and to 1
                    // gives from 1 and to 1.
                    if (mCurrentFrom > mCurrentTo) {
                        mCurrentFrom = mCurrentTo;
                    }




                    TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
                    TabLayout.Tab tab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
                    if (tab.getTag().equals(TAP_SELECTED_RAIN)) {
                        mapManager.loadMapOverlays(WeatherOverlay.WeatherOverlayType.OVERLAY_RAIN_TYPE, mCurrentFrom, mCurrentTo);
                    } else if (tab.getTag().equals(TAP_SELECTED_CLOUD)) {
                        mapManager.loadMapOverlays(WeatherOverlay.WeatherOverlayType.OVERLAY_CLOUD_TYPE, mCurrentFrom, mCurrentTo);
                    } else {
                        mapManager.loadMapOverlays(WeatherOverlay.WeatherOverlayType.OVERLAY_RAIN_TYPE, mCurrentFrom, mCurrentTo);
                        for(int i=0; i < tabLayout.getTabCount(); i++) {
                            if (tabLayout.getTabAt(i).getTag().equals(TAP_SELECTED_RAIN)) {
                                tabLayout.getTabAt(i).select();
                            }
                        }
                    }

                    // The stored indexes pick the matching timestamps for the confirmation
                    // message.
                    OverlayTimeStamp startTime = times.get(mCurrentFrom);
                    OverlayTimeStamp endTime = times.get(mCurrentTo);
                    showUserSelectedTimeFrame(startTime, endTime);
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }

    }

    /**
     * Shows a long toast naming the weekday and hour.minute of both ends of the chosen range, each
     * time part passed through formatTime.
     */
    private void showUserSelectedTimeFrame(OverlayTimeStamp startTime, OverlayTimeStamp endTime) {
        Toast.makeText(this,
                "Tidsrummet fra " + MapOverlayUtils.getDayOfWeek(startTime.getWeekday()) +
                " kl. " + MapOverlayUtils.formatTime(startTime.getHour()) + "." + MapOverlayUtils.formatTime(startTime.getMin()) + " til " +
                MapOverlayUtils.getDayOfWeek(endTime.getWeekday()) + " kl. " +
                MapOverlayUtils.formatTime(endTime.getHour()) + "." + MapOverlayUtils.formatTime(endTime.getMin()) + " er valgt", Toast.LENGTH_LONG).show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mapmenu, menu);
        // The timeframe item starts hidden and appears only after enableOverlayDialog reports
        // loaded overlay data.
        mapMenuItem = menu.findItem(R.id.map_timeframe_button);
        mapMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                showSetting();
                return false;
            }
        });
        mapMenuItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

}
