/*
 * Stand-in for the Google Maps model class Marker: a marker on the map, made by
 * GoogleMap.addMarker from its options. getOptions is this stand-in's own, for its map view.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public MarkerOptions getOptions() {
        return options;
    }
}
