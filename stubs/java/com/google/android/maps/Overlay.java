/*
 * Plain stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves:
 * only what the app calls. It draws no map.
 */
package com.google.android.maps;

/**
 * Something laid over the map; a tap at a point goes to each overlay.
 */
public class Overlay {
    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }
}
