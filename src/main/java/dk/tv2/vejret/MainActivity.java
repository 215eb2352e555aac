/*
 * Drives the main weather screen around one current toponym, a named place. The place can come
 * from a device location fix, a search pick or a map move. onCreate builds the sections, the
 * ToponymHistory, the list adapters and the location listener, then registers one local broadcast
 * receiver. That receiver reacts to the async load tasks by calling setNewToponym, which updates
 * DataHolder, the adapter, the history and the map camera, then starts weather loads. onResume
 * refreshes everything only after a pause of more than 15 minutes and rebuilds the MapManager;
 * onPause records the time and stops the MapManager.
 */
package dk.tv2.vejret;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;

import dk.releaze.android.tv2vejret.R;
import dk.tv2.articleengine.model.ISection;
import dk.tv2.articleengine.model.ISectionItem;
import dk.tv2.articleengine.model.LoadSectionItemsTask;
import dk.tv2.articleengine.model.SectionFactory;
import dk.tv2.articleengine.ui.IArticleFragment;
import dk.tv2.lifecycle.LifeCycleRequest;
import dk.tv2.tv2cxense.Tv2Altetra;
import dk.tv2.vejret.maplistener.MapCameraListener;
import dk.tv2.vejret.model.DataHolder;
import dk.tv2.vejret.model.LoadCurrentWeatherTask;
import dk.tv2.vejret.model.LoadDayWeatherTask;
import dk.tv2.vejret.model.LoadHourWeatherTask;
import dk.tv2.vejret.model.LoadNearbyToponymTask;
import dk.tv2.vejret.model.LocationFinder;
import dk.tv2.vejret.model.Toponym;
import dk.tv2.vejret.model.ToponymHistory;
import dk.tv2.vejret.model.VejrArticleTask;
import dk.tv2.vejret.model.annotations.WeatherAnnotation;
import dk.tv2.vejret.model.overlays.IMapChangeListener;
import dk.tv2.vejret.model.overlays.OverlayDataSet;

import java.util.Date;

import org.json.JSONObject;

/**
 * Acts as the VejrArticleTask listener so the weather section arrives asynchronously through
 * didFinishedLoadingSection. The two IMapChangeListener callbacks at the end have empty bodies.
 */
public class MainActivity extends BaseActivity implements VejrArticleTask.VejrArticleTaskListener, IMapChangeListener {

    /**
     * Holds this activity so the anonymous listeners and the receiver can build intents and tasks
     * from it.
     */
    private Context context;
	private LocationManager locationManager;
	private LocationListener locationListener;
	private TextView locationLabel;
	private ISection weatherSection;
	private ISection clipsSection;
	private ListView theList;
	private ListView searchList;
	/**
	 * The first entry becomes the starting toponym. The whole array is passed to current-weather
	 * loads and shown as the search list's results when the search field gains focus.
	 */
	private ToponymHistory history;
	private Toponym currentToponym;
	/**
	 * Stays null until the first onPause, so the first onResume always runs the full refresh.
	 */
	private Date pauseTime;
	/**
	 * The receiver dismisses it and sets it back to null when a nearby-toponym lookup finishes or
	 * fails.
	 */
	private ProgressDialog loadDialog;
	
	private WeatherListAdapter listAdapter;
	private SearchListAdapter searchAdapter;

	/**
	 * findFragmentById returns null when the inflated layout has no article fragment. In that case
	 * tapped items open MyArticleActivity instead.
	 */
	private IArticleFragment articleFragment;

	/**
	 * Null when the layout has no map fragment; every map access below checks for that.
	 */
	private SupportMapFragment mapFragment;
	/**
	 * Rebuilt on each onResume and stopped on each onPause, so at most one is running while the
	 * activity is in front.
	 */
	private MapManager mapManager;

    boolean shouldUpdateWidget; // prevents repeated updates of the widget
	
	private MenuItem searchMenuItem;

	/**
	 * Gets executed on Android versions lower than 4.0 (hides the title bar)
	 */
	private void configureTopOlderAndroid() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	/**
	 * A null selection sends the screen back to the device's own position instead of a searched
	 * place. A selected place is applied with andReload false, so only hour and day weather
	 * reload.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void onSearchListTap(Toponym selected)
	{
		searchList.setVisibility(View.INVISIBLE);
		
		// collapse searchView
		MenuItemCompat.collapseActionView(searchMenuItem); 
		
		// Set location
		if (selected == null)
		{
			gotoUsersLocation();
		}
		else
		{
			setNewToponym(selected, false);
		}
	}

	/**
	 * Runs on every start, not only on creation, so the segments are refreshed whenever the
	 * activity becomes visible again.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Tv2Altetra.init(this, "ALTETRA_APP_ID");
		Tv2Altetra.updateSegments(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// tablets use landscape, phones portrait
        // The smallest width is compared in density-independent pixels, as layout-sw600dp does, so
        // a phone held in landscape stays a phone. From 600 dp the device is locked to sensor
        // landscape; anything narrower is locked to portrait.
        if (getResources().getConfiguration().smallestScreenWidthDp >= 600) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

		super.onCreate(savedInstanceState);

		// If lower than Android 4
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            configureTopOlderAndroid(); // Hides the title bar on older
											// android
        }

		// Comes after configureTopOlderAndroid because requestWindowFeature must be called before
		// any content view is set.
		setContentView(R.layout.activity_main);

		context = this;

        // The lifecycle request is skipped entirely when no network is available.
        LifeCycleRequest lifeCycleReq = new LifeCycleRequest(context);
        if (lifeCycleReq.isNetworkAvailable())
        {
            lifeCycleReq.execute();
        }

		createWeatherSection();
		createClipsSection();
		history = new ToponymHistory(this);
		
		// Set current position
		currentToponym = history.get(0);
		// Publishes the starting toponym to the shared DataHolder, the same place setNewToponym
		// writes to later.
		DataHolder.getInstance(context).setCurrentToponym(currentToponym);
		
		// Initiate list and adapter
		locationLabel = (TextView) findViewById(R.id.locationLabel);		
		theList = (ListView) findViewById(R.id.theList);
		// weatherSection may still be null here because VejrArticleTask has not reported back yet;
		// didFinishedLoadingSection hands it to the adapter later.
		listAdapter = new WeatherListAdapter(this, currentToponym,weatherSection, clipsSection);		
		theList.setAdapter(listAdapter);
		
		searchList = (ListView)findViewById(R.id.searchList);
		searchAdapter = new SearchListAdapter(this, history.toArray());
		searchList.setAdapter(searchAdapter);
		
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				onSearchListTap((Toponym)searchAdapter.getItem(pos));
			}
		});
		
		theList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// A value of -1 means the row is not an expand row, so the tap is handled as an
				// item instead.
				int toExpand = listAdapter.getSectionIndexToExpand(pos);
				if (toExpand > -1) {
					listAdapter.expandSection(toExpand);
				} else {
					ISectionItem sectionItem = listAdapter.getSectionItem(pos);
					if (sectionItem != null) {
						// MPX clip items go to VideoActivity. Other items open in the tablet
						// article fragment, which replaces the map, or otherwise in
						// MyArticleActivity.
						if (sectionItem.getType() == ISectionItem.SECTIONITEM_MPX_CLIP) {
							// SMIL clips
							loadAndPlaySMIL(sectionItem);
						} else {
                            if (articleFragment != null) {
                                // Custom article with fragment made for tablets
                                articleFragment.openItem(sectionItem, null);
                                articleFragment.getView().setVisibility(View.VISIBLE);
                                if (mapFragment != null) {
                                    mapFragment.getView().setVisibility(View.GONE);
                                }
                            } else {
                                // Default use (article engine)
                                Intent i = new Intent(MainActivity.this.context, MyArticleActivity.class);
                                i.putExtra("SectionItem", sectionItem);
                                startActivity(i);
                            }
						}
					} else if (pos == 1 && id == 1) {
						setupPollenFragment();
					}
				}
			}
		});
		
		// Initialise location manager and provider
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);		
		
		// Location listener
		locationListener = new LocationListener() {
			// Each fix starts a nearby-toponym lookup; its outcome returns to mMessageReceiver as
			// a LoadNearbyToponymTaskDONE or FAILED broadcast.
			public void onLocationChanged(Location location) {	
				
				// Look up the nearest toponym for the new location
				LoadNearbyToponymTask nearbyTask = new LoadNearbyToponymTask(MainActivity.this.context);
				nearbyTask.execute(location);
			}
			public void onStatusChanged(String provider, int status, Bundle extras) {}
			public void onProviderEnabled(String provider) {}
			public void onProviderDisabled(String provider) {}
		};

		mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.theMap);

		// Initiate Article fragment
		articleFragment = (IArticleFragment)getSupportFragmentManager().findFragmentById(dk.tv2.articleengine.R.id.articleFragment);
		if (articleFragment != null) {
			// The article fragment stays hidden until an item is tapped; showMap swaps it back for
			// the map.
			articleFragment.getView().setVisibility(View.GONE);
		}
		
		
		// Broadcast manager and receiver
		LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver,
			    new IntentFilter("LoadNearbyToponymTaskFAILED"));
		// One receiver handles all five actions and branches on the action in onReceive. onDestroy
		// unregisters it once, which covers every filter registered here.
		LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver,
			    new IntentFilter("LoadNearbyToponymTaskDONE"));
		LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver,
				new IntentFilter(MapCameraListener.NEWTOPONYM));
		LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver,
				new IntentFilter("LoadCurrentWeatherTaskDONE"));
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver,
                new IntentFilter("LoadHourWeatherTaskDONE"));

	}

	private void createClipsSection() {
		String feedUrl = "http://app-backend.weather-clips.example/vejret/clips/v1/";
		clipsSection = new SectionFactory().createSection("Vejret fra TV", 99, feedUrl, ISection.SECTION_WEATHER_CLIPS,"title_timelabel");
	}
	
	private void createWeatherSection() {		
        //fetch the article
        VejrArticleTask task = new VejrArticleTask();
        // The listener is set before execute so the finished section reaches
        // didFinishedLoadingSection.
        task.setListener(this);
        task.execute();
	}

	/**
	 * The field is assigned before loadWeatherSectionsContent because that method reads
	 * weatherSection, not the parameter.
	 */
	public void didFinishedLoadingSection(ISection section) {
		weatherSection = section;
		listAdapter.setWeatherSection(section);
		loadWeatherSectionsContent();
	}
	
	public void onDestroy() {
		super.onDestroy();
	
		// Unregister the broadcaster, and the lists' own
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		// The adapters' own receivers are unregistered here too, so none stays registered after
		// the activity is destroyed.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(listAdapter.mMessageReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(searchAdapter.mMessageReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Refresh when paused for more than 15 minutes
		if (pauseTime == null ||  pauseTime.getTime() < (new Date().getTime() - (1000 * 60 * 15)))
		{
		
			gotoUsersLocation();
			loadCurrentWeather(history.toArray());
			loadHourAndDay(currentToponym);
			loadSectionsContent();
		}
		
		// Create the MapManager
		if (mapFragment != null && mapFragment.getMap() != null)
		{
			// The manager gets a fresh map reference on every resume and immediately loads
			// weather-symbol annotations.
			mapManager = new MapManager(mapFragment.getMap(), this, this);
			mapManager.start();
			mapManager.loadMapAnnotations(WeatherAnnotation.WeatherAnnotationType.WEATHER_SYMBOL_TYPE);
		}
	}
	
	private void loadWeatherSectionsContent() {
		LoadSectionItemsTask sectionTask = new LoadSectionItemsTask(this, weatherSection, 0);
		sectionTask.execute(weatherSection);
	}
	
	private void loadSectionsContent() {
		// Before VejrArticleTask finishes, weatherSection is null and its items load from
		// didFinishedLoadingSection instead; clips always reload.
		if (weatherSection != null) {
			loadWeatherSectionsContent();
		}
		LoadSectionItemsTask sectionTask = new LoadSectionItemsTask(this, clipsSection, 0);
		sectionTask.execute(clipsSection);
	}	
	
	@Override
	protected void onPause() {
		super.onPause();
		pauseTime = new Date();
		// onResume makes a new MapManager, so this one stops.
		if (mapManager != null) {
			mapManager.stop();
		}
	}
	
	private void loadAndPlaySMIL(ISectionItem item) {
		Intent i = new Intent(context,VideoActivity.class);
		// The item's article URL is passed as the video URL under the "url" extra.
		i.putExtra("url",item.getArticleUrl());
		startActivity(i);
	}

    public void setupPollenFragment() {

        // Tablets show pollen as a dialog fragment over this screen; phones open a separate
        // PollenActivity.
        if (VejretApplication.getInstance().isTablet()) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            DialogFragment newFragment = new PollenFragment();
            newFragment.show(ft, "dialog");
        } else {
            Intent newActivity = new Intent(this, PollenActivity.class);
            startActivity(newActivity);
        }
    }

	// Method to get users location
	private void gotoUsersLocation() {
		
		Log.i("tv2test","gotoUsersLocationU()");
		
		LocationFinder finder = new LocationFinder();
		
		finder.findCachedLocation(locationManager);

		// The returned flag decides whether a live lookup is running, which shows the searching
		// label and arms the timeout.
		boolean needLookup = finder.getLocationUpdate(locationManager, locationListener);
		
		// Start a timeout for the location lookup
		if (needLookup == true) {
			
			Log.i("tv2test","else if, have to look up position");

			// Change label to say that we search for a new position
			locationLabel.setVisibility(View.VISIBLE);
			
			// Handler: stop the lookup and hide the label again
			Handler myHandler = new Handler();
			// After 10000 ms the listener is removed and the label hidden whether or not a fix
			// arrived. A later broadcast can therefore still arrive from a lookup already started.
			myHandler.postDelayed(new Runnable() {
				public void run() {
					locationManager.removeUpdates(locationListener);
					locationLabel.setVisibility(View.INVISIBLE);
					Log.i("tv2test","handler timed out");
				}
			}, 10000);
		}
		else{
			Log.i("tv2test","..else..?");
		}
	}
	
	// On map view
	private void showMap() {
		// Show the map
		if (articleFragment != null && mapFragment != null && mapFragment.getView().getVisibility() != View.VISIBLE) {

            // Toggled to map
            articleFragment.getView().setVisibility(View.GONE);
            mapFragment.getView().setVisibility(View.VISIBLE);

		} else {
			Intent intent = new Intent(context, MapActivity.class);
			startActivity(intent);
		}
	}

	private void setUpSearchView() {	
		// Get the SearchView and set the searchable configuration
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
		
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Every keystroke filters the search adapter. Returning false from both callbacks leaves
        // the SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				searchAdapter.search(newText);
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}});
		
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus resets the results to the full history before showing the list;
				// losing focus only hides it.
				if (hasFocus) {
					searchAdapter.setResults(history.toArray());
					searchList.setVisibility(View.VISIBLE);
				  
				} else {
					searchList.setVisibility(View.INVISIBLE);
				}
			}});
	}
	
	// On create options
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
    	// Below Android 4.0 the menu without search is inflated, so searchMenuItem ends up null
    	// there.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getMenuInflater().inflate(R.menu.searchmenu, menu);	
    	}
    	else {
    		getMenuInflater().inflate(R.menu.menunosearch, menu);    		
    	}
        MenuItem mapMenuItem = menu.findItem(R.id.menu_map);
        mapMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				showMap();
				return false;
			}
		});
		
        searchMenuItem = menu.findItem(R.id.menu_search);
        // The menu without search has no search item.
        if (searchMenuItem != null) {
            setUpSearchView();
        }
		
        return super.onCreateOptionsMenu(menu);
    }
    
	// Broadcast method
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

            // The widget refreshes only once both the current and hour weather for currentToponym
            // are available and a toponym change has set the flag. Clearing the flag first limits
            // each change to one refresh, whichever of the two broadcasts arrives last.
            if (intent.getAction().equals("LoadCurrentWeatherTaskDONE") || intent.getAction().equals("LoadHourWeatherTaskDONE")) {
                ViewUtil viewUtil = new ViewUtil(context);
                JSONObject currentWeather = viewUtil.getCurrentWeather(currentToponym);
                JSONObject hourWeather = viewUtil.getHourWeather(currentToponym);


                if (currentWeather != null && hourWeather != null) {
                    if (shouldUpdateWidget) {
                        shouldUpdateWidget = false;
                        updateWidget();
                    }
                }
            }
			
			// Both outcomes end the lookup UI: the dialog is dismissed if one is showing and the
			// searching label is hidden.
			if (intent.getAction().equals("LoadNearbyToponymTaskFAILED") || intent.getAction().equals("LoadNearbyToponymTaskDONE")) {
				if (loadDialog != null) {
					loadDialog.dismiss();
					loadDialog = null;
				}
				locationLabel.setVisibility(View.INVISIBLE);
			}
			if (intent.getAction().equals("LoadNearbyToponymTaskDONE")) {
				// Only a successful lookup changes the place, with andReload true so current
				// weather for the whole history reloads too.
				setNewToponym(DataHolder.getInstance(context).getNearbyToponym(),true);
			}
			// The map listener stored the place it found in DataHolder before broadcasting, and it
			// is read back from there.
			if (intent.getAction().equals(MapCameraListener.NEWTOPONYM)) {
				setNewToponym(DataHolder.getInstance(context).getNewMapToponym(),true);
			}
			
		}
	};

	private void updateWidget() {
		Intent intent = new Intent(this, VejretAppWidgetProvider.class);
		// Send the ids of all widgets with EXTRA_APPWIDGET_IDS
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// Collects the ids of every placed instance of the widget, so a single broadcast refreshes
		// all of them.
		int[] ids = AppWidgetManager.getInstance(getApplication())
				.getAppWidgetIds(new ComponentName(getApplication(), VejretAppWidgetProvider.class));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(intent);
	}

	private void setNewToponym(Toponym newToponym, boolean andReload)
	{
		// Places are compared by geoname id. Picking the place already shown does nothing: no
		// reload, no history change and no widget flag.
		if (currentToponym.getGeonameId() != newToponym.getGeonameId())
		{		
		
			currentToponym = newToponym;
            shouldUpdateWidget = true;
            if (mapFragment != null && mapFragment.getMap() != null) {
                mapFragment.getMap().moveCamera(CameraUpdateFactory.newLatLng(currentToponym.getPosition()));
            }
			DataHolder.getInstance(context).setCurrentToponym(currentToponym);
			listAdapter.setCurrentToponym(currentToponym);
			// The new place is added to history before loadCurrentWeather, so the array passed to
			// that load includes it.
			history.addToponym(currentToponym);
			// When andReload is false, as for a search pick, current weather is not reloaded, but
			// hour and day weather always are.
			if (andReload)
			{
				loadCurrentWeather(history.toArray());
			}
			loadHourAndDay(currentToponym);
		}
	}
	
	private void loadHourAndDay(Toponym toponym)
	{
		// Hour and day forecasts load as two separate tasks for the same place; the hour task's
		// completion broadcast feeds the widget check in the receiver.
		LoadHourWeatherTask hourTask = new LoadHourWeatherTask(context);
		hourTask.execute(toponym);
		LoadDayWeatherTask dayTask = new LoadDayWeatherTask(context);
		dayTask.execute(toponym);
	}
	
	private void loadCurrentWeather(Toponym[] toponyms)
	{
		LoadCurrentWeatherTask currentTask = new LoadCurrentWeatherTask(this);
		currentTask.execute(toponyms);
	}

	@Override
	public void mapContextChanged(@Nullable String timeStamp, @NonNull Boolean showDate) {

	}

	@Override
	public void enableOverlayDialog(@NonNull Boolean overlayAvailable, @Nullable OverlayDataSet overlayDataSet) {

	}

}
