package dk.tv2.vejret.model;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Finds the user's position: a recent last known position is handed to the listener at once,
 * otherwise a new fix is requested from the best enabled provider.
 */
public class LocationFinder {

	// A last known position younger than this is used as is.
	private static final long MAX_AGE = 1000 * 60 * 15;

	private Location cachedLocation;

	public void findCachedLocation(LocationManager locationManager) {
		cachedLocation = null;
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (cachedLocation == null || location.getTime() > cachedLocation.getTime())) {
				cachedLocation = location;
			}
		}
	}

	public boolean getLocationUpdate(LocationManager locationManager, LocationListener listener) {
		if (cachedLocation != null && cachedLocation.getTime() > System.currentTimeMillis() - MAX_AGE) {
			listener.onLocationChanged(cachedLocation);
			return false;
		}
		String provider = locationManager.getBestProvider(new Criteria(), true);
		if (provider == null) {
			return false;
		}
		locationManager.requestLocationUpdates(provider, 0, 0, listener);
		return true;
	}
}
