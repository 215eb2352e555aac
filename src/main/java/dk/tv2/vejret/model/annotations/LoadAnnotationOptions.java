/*
 * Immutable bundle of map request parameters: the centre position, the visible region used for
 * bounds and spans, and which kind of annotation LoadMapAnnotationsTask should load. References
 * are stored as passed, with no null checks.
 */
package dk.tv2.vejret.model.annotations;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public class LoadAnnotationOptions {
    private final LatLng position;
    private final VisibleRegion visibleRegion;
    private final WeatherAnnotation.WeatherAnnotationType annotationType;

    public LoadAnnotationOptions(LatLng position, VisibleRegion region, WeatherAnnotation.WeatherAnnotationType annotationType) {
        this.position = position;
        this.visibleRegion = region;
        this.annotationType = annotationType;
    }

    public LatLng getPosition() {
        return position;
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }

    public WeatherAnnotation.WeatherAnnotationType getAnnotationType() {
        return annotationType;
    }
}
