package dk.tv2.vejret.maplistener;

import com.google.android.gms.maps.model.MarkerOptions;

import dk.tv2.vejret.model.Toponym;

/**
 * links the marker options made in MakeWeatherMarkersTask to the toponym
 * each marker was made for
 * 
 */
public class MarkerToponymSet {
	private MarkerOptions moptions;
	private Toponym toponym;

	/**
	 * Stores both values as given; only getters follow, so the pair cannot be changed afterwards.
	 */
	public MarkerToponymSet(MarkerOptions moptions, Toponym toponym) {
		this.moptions = moptions;
		this.toponym = toponym;
	}

	public MarkerOptions getMarkerOptions() {
		return moptions;
	}

	public Toponym getToponym() {
		return toponym;
	}

}
