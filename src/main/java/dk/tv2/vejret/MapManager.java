/*
 * Drives what is drawn on a GoogleMap: point annotations through a MapCameraListener, or overlay
 * frames through a MapOverlayDecorator after a LoadMapOverlayTask fetches them. Each load first
 * wipes markers and overlays and cancels any pending overlay task, so only the latest request
 * draws. Annotation loads start the camera listener and overlay loads stop it, so the two modes do
 * not run at once. Results go back through an optional IMapChangeListener, which may be null.
 */
package dk.tv2.vejret;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

import dk.releaze.android.tv2vejret.R;
import dk.tv2.vejret.maplistener.MapCameraListener;
import dk.tv2.vejret.model.DataHolder;
import dk.tv2.vejret.model.annotations.WeatherAnnotation;
import dk.tv2.vejret.model.overlays.IMapChangeListener;
import dk.tv2.vejret.model.overlays.LoadMapOverlayTask;
import dk.tv2.vejret.model.overlays.MapOverlayDecorator;
import dk.tv2.vejret.model.overlays.OverlayDataSet;
import dk.tv2.vejret.model.overlays.WeatherOverlay;

public class MapManager {

    private MapOverlayDecorator mMapOverlayDecorator;
    private MapCameraListener mMapCameraListener;
    private final GoogleMap mMap;
    private final Context mContext;
    private final IMapChangeListener iMapChangeListener;
    /**
     * The most recent overlay load, kept so wipeMap can cancel it.
     */
    private AsyncTask<?, ?, ?> mOverlayTask;

    public MapManager(@NonNull GoogleMap googleMap, @NonNull Context context, @Nullable IMapChangeListener mapChangeListener) {
        this.iMapChangeListener = mapChangeListener;
        this.mMapOverlayDecorator = new MapOverlayDecorator();
        this.mMapCameraListener = new MapCameraListener(googleMap, context);
        // The camera starts on the current toponym from DataHolder at zoom level 7.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(DataHolder.getInstance(context).getCurrentToponym().getPosition()));
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(7));
        mMap = googleMap;
        mContext = context;
    }

    public void loadMapAnnotations(WeatherAnnotation.WeatherAnnotationType weatherAnnotationType) {
        if (iMapChangeListener != null) {
            // Annotations hide the caption and the timeframe menu item, since they have no time
            // range.
            iMapChangeListener.mapContextChanged("", false);
            iMapChangeListener.enableOverlayDialog(false, null);
        }
        wipeMap();
        // Restarts the camera listener that overlay loading stops.
        this.mMapCameraListener.start(this.iMapChangeListener);
        this.mMapCameraListener.setWeatherAnnotationTypeToLoad(weatherAnnotationType);
    }

    public void loadMapOverlays(WeatherOverlay.WeatherOverlayType weatherOverlayType) {
        // -1 on both ends means no range; onPostExecute then uses the whole data set.
        loadMapOverlays(weatherOverlayType, -1, -1);
    }

    public void loadMapOverlays(WeatherOverlay.WeatherOverlayType weatherOverlayType, @IntRange(from = -1) final int startInterval, @IntRange(from = -1) final int endInterval) {
        if (iMapChangeListener != null) {
            iMapChangeListener.mapContextChanged(null, true);
        }
        wipeMap();
        // The camera listener is stopped so annotations do not load over the overlay.
        this.mMapCameraListener.stop();

        mOverlayTask = new LoadMapOverlayTask() {
            @Override
            protected void onPostExecute(OverlayDataSet dataSet) {
                super.onPostExecute(dataSet);
                if (dataSet != null) {
                    if (iMapChangeListener != null) {
                        iMapChangeListener.enableOverlayDialog(true, dataSet);
                    }

                    // Out-of-range ends fall back to the full span: with 6 frames, a start of 2
                    // and end of 9 become frames 2 to 5, and -1 and -1 become 0 to 5.
                    if(startInterval >= 0 && startInterval < dataSet.getData().length ){
                        dataSet.setIterateFrom(startInterval);
                    }else{
                        dataSet.setIterateFrom(0);
                    }

                    if(endInterval < dataSet.getData().length && endInterval >= 0 ){
                        dataSet.setIterateTo(endInterval);
                    }else{
                        dataSet.setIterateTo(dataSet.getData().length - 1);
                    }

                    // The decorator gets the listener too, so it can report back to the activity.
                    mMapOverlayDecorator.startOverlay(mMap, dataSet, mContext, iMapChangeListener);
                } else {
                    Toast.makeText(mContext, R.string.error_loading_overlay_data, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute(weatherOverlayType);
    }

    public void start() {
        this.mMapCameraListener.start(this.iMapChangeListener);
    }

    /**
     * The camera listener is stopped too; onResume creates a new manager, which calls start()
     * again.
     */
    public void stop() {
        this.mMapOverlayDecorator.stopMapOverlay();
        wipeMap();
        this.mMapCameraListener.stop();
    }

    private void wipeMap() {
        // The null checks let wipeMap run however far setup has got.
        if (this.mMapCameraListener != null) {
            this.mMapCameraListener.cleanMapMarkers();
        }

        if (this.mMapOverlayDecorator != null) {
            this.mMapOverlayDecorator.stopMapOverlay();
        }

        // An overlay still loading is not started once the map has moved on.
        if (this.mOverlayTask != null) {
            this.mOverlayTask.cancel(false);
        }
    }
}
