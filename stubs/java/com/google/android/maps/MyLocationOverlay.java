/*
 * Plain stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves:
 * only what the app calls. It draws no map.
 */
package com.google.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's location from its LocationManager while enabled; runnables given to runOnFirstFix
 * run once the first fix arrives.
 */
public class MyLocationOverlay extends Overlay implements LocationListener {
    private final LocationManager locationManager;
    private final List<Runnable> firstFix = new ArrayList<Runnable>();
    private GeoPoint myLocation;

    public MyLocationOverlay(Context context, MapView mapView) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean enableMyLocation() {
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, 0, 0, this);
        }
        return true;
    }

    public void disableMyLocation() {
        locationManager.removeUpdates(this);
    }

    public GeoPoint getMyLocation() {
        return myLocation;
    }

    public boolean runOnFirstFix(Runnable runnable) {
        if (myLocation != null) {
            runnable.run();
            return true;
        }
        firstFix.add(runnable);
        return false;
    }

    @Override
    public void onLocationChanged(Location location) {
        myLocation = new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
        List<Runnable> waiting = new ArrayList<Runnable>(firstFix);
        firstFix.clear();
        for (Runnable r : waiting) {
            r.run();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
