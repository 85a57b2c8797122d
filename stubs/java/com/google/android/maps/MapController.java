/*
 * Plain stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves:
 * only what the app calls. It draws no map.
 */
package com.google.android.maps;

/**
 * Keeps the map's zoom, span and centre.
 */
public class MapController {
    int zoom = 1;
    int latitudeSpanE6;
    int longitudeSpanE6;
    GeoPoint center = new GeoPoint(0, 0);

    public int setZoom(int zoomLevel) {
        zoom = zoomLevel;
        return zoom;
    }

    public void animateTo(GeoPoint point) {
        center = point;
    }

    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        latitudeSpanE6 = latSpanE6;
        longitudeSpanE6 = lonSpanE6;
    }
}
