/*
 * Plain stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves:
 * only what the app calls. It draws no map.
 */
package com.google.android.maps;

/**
 * A point in microdegrees; points are equal when both coordinates are.
 */
public class GeoPoint {
    private final int latitudeE6;
    private final int longitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return latitudeE6;
    }

    public int getLongitudeE6() {
        return longitudeE6;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GeoPoint)) return false;
        GeoPoint p = (GeoPoint) o;
        return latitudeE6 == p.latitudeE6 && longitudeE6 == p.longitudeE6;
    }

    @Override
    public int hashCode() {
        return 31 * latitudeE6 + longitudeE6;
    }
}
