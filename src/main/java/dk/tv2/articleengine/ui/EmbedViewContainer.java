/*
 * A LinearLayout that wraps one embedded view and reports every size change to at most one
 * listener. Each size change sets needsResize first, so a listener that starts an update sees the
 * new height as pending; outside code reads and clears both flags.
 */
package dk.tv2.articleengine.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

class EmbedViewContainer extends LinearLayout {
	/**
	 * Starts true so a new container is placed on the first update cycle; this class only reads it
	 * through outside code and never clears it itself.
	 */
	public boolean needsPosition = true;
	public boolean needsResize = true;

	public EmbedViewContainer(Context context) {
		super(context);
	}

	/**
	 * Handle when size is changed during layout.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		needsResize = true;

		if (_listener != null) {
			_listener.embedViewDidChangeSize(this, w, h, oldw, oldh);
		}
	}

	private IEmbedViewContainerListener _listener = null;

	public interface IEmbedViewContainerListener {
		public abstract void embedViewDidChangeSize(View self, int w, int h,
				int oldw, int oldh);
	}

	public void setListener(IEmbedViewContainerListener listener) {
		_listener = listener;

	}

}
