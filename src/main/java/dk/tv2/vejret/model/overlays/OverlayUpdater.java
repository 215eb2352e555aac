package dk.tv2.vejret.model.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;

/**
 * Loops on a background thread through frames iteratorMin to iteratorMax inclusive, showing one
 * image per pass.
 */
class OverlayUpdater implements Runnable {
	private volatile boolean running = true;
	final WeakReference<IMapChangeListener> iMapChangeListener;
	private final int iteratorMin;
	private final int iteratorMax;
	private int iterator;

	private final GoogleMap map;


    private final OverlayDataSet dataSet;
	private final Context context;

	public OverlayUpdater(final int iteratorMin, final int iteratorMax,
                          final GoogleMap map, final OverlayDataSet dataSet,
                          final Context context, final IMapChangeListener iMapChangeListener) {

		//Bind context for this particular map
		this.iteratorMin  = iteratorMin;
		this.iteratorMax  = iteratorMax;
		this.iterator     = iteratorMin;
		this.map 	      = map;
		this.dataSet 	  = dataSet;
		this.context 	  = context;
		// A weak reference lets the listener be collected while the loop runs; callbacks stop once
		// it is gone.
		this.iMapChangeListener = new WeakReference<>(iMapChangeListener);
	}

	public void terminate() {
		running = false;
	}

	@Override
	public void run() {
		while (running) {
			// A new latch per frame blocks this thread until the image loads or fails, so frames
			// never overlap.
			final CountDownLatch latch = new CountDownLatch(1);
			final Target target = new Target() {
				@Override
				public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom loadedFrom) {

					final GroundOverlayOptions options = new GroundOverlayOptions();
					options.image(BitmapDescriptorFactory.fromBitmap(bitmap));
					options.positionFromBounds(MapOverlayUtils.makeBounds(dataSet));
					options.transparency(0.5f);

					// Check if we are still alive, otherwise don't do anything.
					if (running) {
						// Removes every overlay and marker on the map.
						map.clear();
						map.addGroundOverlay(options);
						final IMapChangeListener listener = iMapChangeListener.get();
						if(listener != null) {
							listener.mapContextChanged(MapOverlayUtils.
									makeReadableTimestamp(dataSet.getData()[iterator].getTimestamp()), true);
						}
					}
					latch.countDown();
				}

				@Override
				public void onBitmapFailed(final Drawable errorDrawable) {
					latch.countDown();
				}

				@Override
				public void onPrepareLoad(final Drawable placeHolderDrawable) {}
			};

			final Handler handler = new Handler(Looper.getMainLooper());
			// Picasso and the map are driven from the main thread, so the load is posted to
			// its looper. An address Picasso rejects, such as an empty one, ends the frame.
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						Picasso.with(context).load(dataSet.getData()[iterator].getUrl()).into(target);
					} catch (final IllegalArgumentException e) {
						latch.countDown();
					}
				}
			});

			try {
				// If no callback ever arrives, this thread waits forever; terminate does not wake
				// it.
				latch.await(); //Wait for the image load to finish.
			} catch (final InterruptedException e1) {
				e1.printStackTrace();
			}

			//Advance to the next frame, wrapping around at the end.
			if (iterator < iteratorMax) {
				iterator++;
			} else {
				iterator = iteratorMin;
			}
			// Pause between frames; a stop request takes effect only after this sleep.
			SystemClock.sleep(1000);
		}
	}
}
