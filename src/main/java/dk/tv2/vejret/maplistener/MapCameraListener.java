/*
 * Keeps weather markers on a Google map in step with the camera. Camera moves and changes of
 * annotation type schedule a delayed load of annotations for the visible region, and a new load is
 * queued while one is running. The DONE broadcast starts marker building from the DataHolder's
 * annotations, and the markers are added here together with their toponyms. The end of that
 * building, or a FAILED broadcast, starts any queued load. Clicking a known marker stores its
 * toponym and broadcasts NEWTOPONYM.
 */
package dk.tv2.vejret.maplistener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import dk.tv2.vejret.model.DataHolder;
import dk.tv2.vejret.model.Toponym;
import dk.tv2.vejret.model.annotations.LoadAnnotationOptions;
import dk.tv2.vejret.model.annotations.LoadMapAnnotationsTask;
import dk.tv2.vejret.model.annotations.WeatherAnnotation;
import dk.tv2.vejret.model.overlays.IMapChangeListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class MapCameraListener implements MakeWeatherMarkersTask.IMakeWeatherMarkersTaskProgress {
	private GoogleMap map;
	/**
	 * Maps each marker added by addMapMarker to its toponym, so that clicks can be resolved.
	 */
	private HashMap<Marker, Toponym> markerMap;
	private Context context;
	public static final String NEWTOPONYM = "MapCameraListenerNEWTOPONYM";
	WeakReference<IMapChangeListener> iMapChangeListener;
	private WeatherAnnotation.WeatherAnnotationType annotationTypeToLoad = WeatherAnnotation.WeatherAnnotationType.WEATHER_SYMBOL_TYPE;
	/**
	 * True from the start of a LoadMapAnnotationsTask until markersDone, so that a second load
	 * cannot start meanwhile.
	 */
	private boolean loadingAnnotations;
	/**
	 * Only the newest request made during a load is kept, and earlier waiting ones are
	 * overwritten.
	 */
	private LoadAnnotationOptions nextLAOptions;

	public MapCameraListener(GoogleMap map, Context context) {
		this.map = map;
		this.context = context;
		markerMap = new HashMap<Marker, Toponym>();
	}
	
	public void start(final IMapChangeListener iMapChangeListener) {
		// Registered while started, once: DONE starts marker building, FAILED ends the load.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
		LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver,
				  new IntentFilter(LoadMapAnnotationsTask.FAILED));
		LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver,
				new IntentFilter(LoadMapAnnotationsTask.DONE));

		// Removing the pending message 44 before sending it again restarts the 500 ms delay each
		// time, so a burst of camera changes triggers a single load.
		updateAnnotations.removeMessages(44);
		updateAnnotations.sendEmptyMessageDelayed(44, 500);

		this.iMapChangeListener = new WeakReference<IMapChangeListener>(iMapChangeListener);

		map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				// This checks the method parameter captured by the listener, not the
				// weak-reference field, and the listener is told of every change with null and
				// false.
				if (iMapChangeListener != null) {
					iMapChangeListener.mapContextChanged(null, false);
				}
				updateAnnotations.removeMessages(44);
				updateAnnotations.sendEmptyMessageDelayed(44, 500);
			}
		});

		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				Toponym toponym = markerMap.get(marker);
				if (toponym != null) {
					DataHolder.getInstance(context).setNewMapToponym(toponym);
					LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(NEWTOPONYM));
				} else {
					Log.d("TV2", "not found!!");
				}
				// Returning false keeps the map's default click behaviour of showing the info
				// window and moving the camera to the marker.
				return false;
			}

		});
	}

	/**
	 * A load still running is not waited for: its result is not received, and start() begins anew.
	 */
	public void stop() {
		map.setOnCameraChangeListener(null);
		map.setOnMarkerClickListener(null);
		updateAnnotations.removeMessages(44);
		LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
		loadingAnnotations = false;
		nextLAOptions = null;
	}

	public void setWeatherAnnotationTypeToLoad(
			WeatherAnnotation.WeatherAnnotationType annotationTypeToLoad) {
		// Only an actual change of type schedules a reload, through the same delay as camera
		// moves.
		if (this.annotationTypeToLoad != annotationTypeToLoad) {
			this.annotationTypeToLoad = annotationTypeToLoad;
			updateAnnotations.removeMessages(44);
			updateAnnotations.sendEmptyMessageDelayed(44, 500);
		}
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(
					LoadMapAnnotationsTask.DONE)) {
				makeWeatherMarkers();
			} else {
				// A failed load ends like a finished one, so a waiting request still starts.
				markersDone(false);
			}
		}
	};

	public void cleanMapMarkers() {
		// The keys are copied to an array first so that entries can be removed while stepping
		// through them.
		Object[] markers = markerMap.keySet().toArray();

		int i = 0;
		// Removes the first entries in HashMap iteration order until 30 remain: with 45 entries 15
		// are removed, and with 30 or fewer none are.
		for (int size = markerMap.size(); size > 30; size--) {
			Marker m = (Marker) markers[i];
			markerMap.remove(m);
			i++;
		}

		// clear removes every marker and shape from the map, regardless of the trimming above.
		map.clear();

	}

    private void makeWeatherMarkers() {
        cleanMapMarkers();
        // Old markers are cleared before the task starts, and the task reports each marker and its
        // completion back to this listener.
        new MakeWeatherMarkersTask(DataHolder.getInstance(context).getWeatherAnnotations(), this, context).execute();

    }

	private void makeWaterTempMarkers() {
		cleanMapMarkers();
	}

    /**
     * new Handler() binds to the looper of the constructing thread, so loads start there and read
     * the map's current camera target and visible region.
     */
    Handler updateAnnotations = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            LoadAnnotationOptions laOptions = new LoadAnnotationOptions(
                    map.getCameraPosition().target,
                    map.getProjection().getVisibleRegion(),
                    annotationTypeToLoad);

            // loads must not run in parallel, so while one is running the latest request is queued
            if (!loadingAnnotations) {
                loadingAnnotations = true;
                new LoadMapAnnotationsTask(laOptions, context).execute(0);

            } else {
                nextLAOptions = laOptions;
            }
        }
    };

	/**
	 * adds a marker made by the task to the map and remembers its toponym
	 * */
	@Override
	public void addMapMarker(MarkerToponymSet markertopo) {

		Marker m = map.addMarker(markertopo.getMarkerOptions());

		markerMap.put(m, markertopo.getToponym());

	}

	@Override
	public void markersDone(boolean success) {
		// Called after marker building and on a FAILED broadcast. The slot is freed first, taken
		// again if a request is waiting, and the queue is then emptied.
		loadingAnnotations = false;
		// new request waiting?
		if (nextLAOptions != null) {
			loadingAnnotations = true;
			new LoadMapAnnotationsTask(nextLAOptions, context).execute(0);
			nextLAOptions = null;
		}
		
	}

}
