/*
 * Lists the two overlay kinds and the service path that ApiUtil turns into each one's data URL.
 */
package dk.tv2.vejret.model.overlays;

public class WeatherOverlay {

    public enum WeatherOverlayType {
		OVERLAY_RAIN_TYPE("image/prec/calculated"),
		OVERLAY_CLOUD_TYPE("image/cloud/calculated");
		
		private String serviceUri;
		
		private WeatherOverlayType(final String serviceUri) {
			this.serviceUri = serviceUri;
		}
		
		public String getServiceUri() {
			return serviceUri;
		}
	}
	
}
