/*
 * Places native Android views over placeholder elements of a page in a WebView and keeps them
 * aligned as either side changes size. Views are queued by placeholder selector until the page has
 * loaded, then wrapped in EmbedViewContainer children of the WebView. Each update cycle writes the
 * native heights into the placeholders through jQuery and asks the page for the top offset of one
 * container that needs a position. The answer comes back through processReturnValue, which moves
 * that container and starts the next cycle until no container is flagged. _waitingForJS keeps only
 * one offset request in flight at a time.
 */
package dk.tv2.articleengine.ui;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AbsoluteLayout.LayoutParams;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class WebViewEmbedHandler {

	// js dependency
	private final String jQueryName;

	// must be set by update!
	private WebView webView;
	private Activity activity;

	// ad handling status variables

	private boolean isDoneLoading = false;
	/**
	 * True while an offset request has been sent to the page and its answer is still pending;
	 * updateEmbeddedViews returns early while it is set, so answers cannot overlap.
	 */
	private boolean _waitingForJS = false;
	/**
	 * Asks for one more full repositioning pass once no container has a flag left;
	 * needToUpdateEmbeddedViews consumes it.
	 */
	private boolean _goAgain = false;
	private boolean _isDoneAddingAds = false;
	/**
	 * Converts between device pixels and page CSS pixels; for example, at density 2.0 a container
	 * 300 px tall gives a placeholder height of 150px.
	 */
	private float density;

	/**
	 * Once cleared, scripts are no longer loaded into the page and content-size alerts from the
	 * page are ignored.
	 */
	private boolean shouldListenToJS = true;

	/**
	 * Views waiting to be placed, keyed by placeholder selector; a second view for the same
	 * selector replaces the first.
	 */
	private final Map<String, View> queuedPlaceholderViewMap = new HashMap<String, View>();
	/**
	 * Containers already added to the WebView, keyed by the same selector string that is passed to
	 * jQuery.
	 */
	private final Map<String, EmbedViewContainer> placedPlaceholderViewMap = new HashMap<String, EmbedViewContainer>();

	public WebViewEmbedHandler(String jQueryName, WebView webView,
			Activity activity) {
		this.jQueryName = jQueryName;
		this.webView = webView;
		this.activity = activity;
		if (this.activity != null)
			density = getDensity();
		if (this.webView != null) {
			// Exposes this object to page scripts under this name, so they can call the
			// @JavascriptInterface methods.
			this.webView.addJavascriptInterface(this,
					"webViewEmbedHandlerInterface");
		}
	}
	
	public void stopListeningToJS(){
		shouldListenToJS = false;
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
		if (this.webView != null) {
			this.webView.addJavascriptInterface(this,
					"webViewEmbedHandlerInterface");
		}
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
		if (this.activity != null)
			density = getDensity();
	}

	private float getDensity() {
		return activity.getResources().getDisplayMetrics().density;
	}

	/**
	 * Tells the handler that the webview is done loading, cue post-setup.
	 */
	public void setIsDoneLoading(boolean isDoneLoading) {
		this.isDoneLoading = isDoneLoading;
		// When views are already queued, marking the page as loaded starts the first update cycle.
		if (isDoneLoading)
			updateEmbeddedViews();
	}

	/**
	 * Add additional view to placeholder advertisement.
	 */
	public void addViewForPlaceholder(View view, String placeholder) {
			if (!_isDoneAddingAds)
				queuedPlaceholderViewMap.put(placeholder, view);
	}

	/**
	 * Tells the handler that post-setup can begin. Views added after this
	 * call are ignored.
	 */
	public void doneAddingViews() {
		// If the page has not finished loading yet, the queued views stay queued and are placed
		// when setIsDoneLoading(true) arrives.
		if (isDoneLoading)
			updateEmbeddedViews();
		_isDoneAddingAds = true;
	}

	public synchronized void removeEmbeddedViews() {
		// Clearing the flag lets a later cycle start even if an offset answer never arrives.
		_waitingForJS = false;
		String js = "";
		for (Iterator<Entry<String, EmbedViewContainer>> it = placedPlaceholderViewMap
				.entrySet().iterator(); it.hasNext();) {

			Entry<String, EmbedViewContainer> pairs = it.next();
			String placeholder = pairs.getKey();
			EmbedViewContainer container = pairs.getValue();
			webView.removeView(container);

			// Collapses each placeholder so the page no longer reserves space for the native view
			// that was removed.
			js += jQueryName + "('" + placeholder + "').css({'height':'0px'}); ";

		}
		if (js.length() > 0) {
			webView.loadUrl("javascript:" + jQueryName
					+ "( document ).ready(function() { " + js + " });");
		}
		// Both maps are emptied, so views that were still queued are discarded as well.
		queuedPlaceholderViewMap.clear();
		placedPlaceholderViewMap.clear();
	}

	/**
	 * Marks all placed views as needing repositioning.
	 */
	private synchronized void resetEmbeddedViewsPosition() {
		for (Iterator<Entry<String, EmbedViewContainer>> it = placedPlaceholderViewMap
				.entrySet().iterator(); it.hasNext();) {
			Entry<String, EmbedViewContainer> pairs = it.next();
			pairs.getValue().needsPosition = true;
		}
	}

	/**
	 * Check if starting an JS-update cycle is necessary
	 */
	private boolean needToUpdateEmbeddedViews() {
		if (!isDoneLoading) {
			return false;
		}
		if (queuedPlaceholderViewMap.size() > 0) {
			return true;
		}
		for (Iterator<Entry<String, EmbedViewContainer>> it = placedPlaceholderViewMap
				.entrySet().iterator(); it.hasNext();) {
			Entry<String, EmbedViewContainer> pairs = it.next();
			if (pairs.getValue().needsPosition || pairs.getValue().needsResize) {
				return true;
			}
		}

		// This point is reached only when no container has a flag. The pass is rerun with every
		// container marked for repositioning, and the flag is consumed.
		if (_goAgain) {
			_goAgain = false;
			resetEmbeddedViewsPosition();
			return true;
		}

		return false;
	}

	/**
	 * Start an JS-request update cycle to reposition, size and add ads. Repeat
	 * until no further request are present.
	 */
	private synchronized void updateEmbeddedViews() {
		// A cycle is skipped while an answer is pending. It is also skipped when nothing is
		// queued, nothing is flagged and _goAgain is false.
		if (_waitingForJS || !needToUpdateEmbeddedViews()) {
			return;
		}
		// Queued views become containers first, so they join this cycle; a new container starts
		// with both flags set.
		addQueuedEmbeddedViews();
		String js = "";

		for (Iterator<Entry<String, EmbedViewContainer>> it = placedPlaceholderViewMap
				.entrySet().iterator(); it.hasNext();) {
			Entry<String, EmbedViewContainer> pairs = it.next();
			String placeholder = pairs.getKey();
			EmbedViewContainer container = pairs.getValue();
			if (container.needsResize) {
				container.needsResize = false;
        		// Converts the height to CSS pixels; 450 device px at density 1.5 gives 300px. A
        		// container that has not been laid out yet reports 0, and its onSizeChanged sets
        		// the flag again later.
        		int height = (int) (container.getHeight() / this.density);
				js += jQueryName + "('" + placeholder + "')" + ".css({'height':'" + height + "px'});";
			}
		}

		// do one, and wait for js callback
		for (Iterator<Entry<String, EmbedViewContainer>> it = placedPlaceholderViewMap
				.entrySet().iterator(); it.hasNext();) {
			Entry<String, EmbedViewContainer> pairs = it.next();
			String placeholder = pairs.getKey();
			EmbedViewContainer container = pairs.getValue();
			// Only the first container that still needs a position is queried; its answer in
			// processReturnValue triggers the query for the next one.
			if (!_waitingForJS && container.needsPosition) {
				_waitingForJS = true;
				// The page returns the selector and the offset joined by a semicolon, for example
				// p;812.5.
				String returnString = "'" + placeholder + ";'+" + jQueryName
						+ "('" + placeholder + "').offset().top";
				js += "webViewEmbedHandlerInterface.processReturnValue("
						+ returnString + ");";
				break;
			}
		}

		// update js
		if (js.length() > 0) {
			final String jsToRun = js;
			// WebView calls must run on the UI thread, and the document-ready wrapper holds the
			// script until the DOM is ready.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (webView != null && shouldListenToJS)
						webView.loadUrl("javascript:"
								+ jQueryName
								+ "( document ).ready(function() { "
								+ jsToRun + " });");
					else
						Log.e("WebViewEmbedHandler",
								"WebView not set, failed to execute JS");
				}
			});
		}
	}

	/**
	 * Adds ad views to webView.
	 */
	private synchronized void addQueuedEmbeddedViews() {
		for (Iterator<Entry<String, View>> it = queuedPlaceholderViewMap
				.entrySet().iterator(); it.hasNext();) {
			Entry<String, View> pairs = it.next();
			EmbedViewContainer container = new EmbedViewContainer(activity);
			// Full width, positioned at 0,0 for now; the real y is applied once the page reports
			// the placeholder's offset.
			LayoutParams params = new LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT, 0, 0);
			container.setLayoutParams(params);
			container.addView(pairs.getValue());
			// A size change in any container marks every position for an update and tries a cycle.
			// Then it sets _goAgain, so one extra pass follows once the flags are cleared.
			container.setListener(new EmbedViewContainer.IEmbedViewContainerListener() {

				@Override
				public void embedViewDidChangeSize(View self, int w, int h,
						int oldw, int oldh) {
					resetEmbeddedViewsPosition();
					updateEmbeddedViews();
					_goAgain = true;

				}
			});
			// Because the container is a child of the WebView, it scrolls with the page content
			// and is positioned by its AbsoluteLayout params.
			webView.addView(container);
			placedPlaceholderViewMap.put(pairs.getKey(), container);
		}

		// The map is cleared after the loop, so it is not modified while it is being iterated.
		queuedPlaceholderViewMap.clear();
	}

	/**
	 * For JS: for processing positions of embed views. use
	 * webViewEmbedHandlerInterface.processReturnValue(string) for returning in
	 * javascript.
	 */
	@JavascriptInterface
	public synchronized void processReturnValue(String value) {
		// Answers that arrive when no request is pending are ignored.
		if (_waitingForJS) {
			// Expects exactly two parts. A selector that itself contains a semicolon gives more
			// parts and only logs.
			String[] parts = value.split(";");
			if (parts.length == 2) {
				String placeholder = parts[0];
				String yString = parts[1];
				float y = 0;
				try {
					// An offset that cannot be parsed leaves y at 0, which places the view at the
					// top of the page.
					y = Float.parseFloat(yString);
				} catch (NumberFormatException nfe) {
				}
				final LayoutParams params = new LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT, 0, (int) (this.density * y));
				final EmbedViewContainer  container = placedPlaceholderViewMap.get(placeholder);
				container.needsPosition = false;
				// JS interface calls arrive off the UI thread, so the layout change and the next
				// update, which may add queued views, are posted there.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						container.setLayoutParams(params);
						updateEmbeddedViews();
					}
				});

				// Cleared before the posted runnable runs, so its updateEmbeddedViews call can
				// start the next request.
				_waitingForJS = false;
			} else {
				Log.d("TV2", "unexpacted answer!...: ");
			}
		}
	}

	/**
	 * For JS: for firing when the contentsize might have chaged
	 */
	@JavascriptInterface
	public void alertContentsizeChanged() {
		Log.i("tv2", "changed layout");
		if(shouldListenToJS)
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					reFreshAdds();
				}
			});
	}
	
	/**
	 * Marks every position for an update and runs a cycle now, then runs it again four seconds
	 * later, each time setting _goAgain for one extra pass. The no-argument Handler binds to the
	 * calling thread's Looper, so the caller must be on a looper thread such as the UI thread.
	 */
	public void reFreshAdds(){
		resetEmbeddedViewsPosition();
		updateEmbeddedViews();
		_goAgain = true;
		// schedule for update in 4 sec
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				resetEmbeddedViewsPosition();
				updateEmbeddedViews();
				_goAgain = true;
			}
		}, 4000);
	}
}
