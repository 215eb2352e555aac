/*
 * Runs the animated weather overlay. startOverlay runs a new OverlayUpdater on its own thread, and
 * stopMapOverlay asks that updater to leave its loop.
 */
package dk.tv2.vejret.model.overlays;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;

public class MapOverlayDecorator {
	Thread overlayThread;
	OverlayUpdater overlayUpdater;
		
	/** Initiates map with selected overlay
	 *
	 */
	public void startOverlay(final GoogleMap map, final OverlayDataSet dataSet,
                             final Context context, final IMapChangeListener listener) {

		// The updater starts at iterateFrom and wraps back to it after iterateTo, so both must be
		// indices into getData().
		overlayUpdater= new OverlayUpdater(dataSet.getIterateFrom(),
                dataSet.getIterateTo(), map, dataSet, context, listener);

        overlayThread = new Thread(overlayUpdater);
		overlayThread.start();
	}
	
	/** terminates current overlay
	 * 
	 */
	public void stopMapOverlay(){
		if( (overlayThread != null) & (overlayUpdater != null)){
			overlayUpdater.terminate();
		}
	}
}
