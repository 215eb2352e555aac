package dk.tv2.vejret.model.overlays;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * OverlayUpdater holds this through a weak reference, so the implementation must be kept alive
 * elsewhere to go on receiving calls.
 */
public interface IMapChangeListener {

	/** Called when the map context changes,
	 * using the provided context to change UI state accordingly.
	 */
	void mapContextChanged(@Nullable final String timeStamp, @NonNull final Boolean showDate);

	/** Called to disable or enable the overlay selection dialog
	 */
	void enableOverlayDialog(@NonNull final Boolean enable, @Nullable final OverlayDataSet activeOverlay);
}
