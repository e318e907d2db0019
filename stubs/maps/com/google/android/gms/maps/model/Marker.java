/*
 * Stand-in for Google Maps' Marker: one marker on the map stand-in, at its position.
 */
package com.google.android.gms.maps.model;

public class Marker {
    private final LatLng position;

    public Marker(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
