/*
 * Receives notice when a support-library fragment becomes visible or invisible.
 */
package dk.tv2.articleengine.ui;

import android.support.v4.app.Fragment;

public interface IFragmentVisibilityTracker {
	public abstract void setBecomeVisible(Fragment fragment);
	public abstract void setBecomeInvisible(Fragment fragment);
}
