/*
 * Plain stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves:
 * only what the app calls. It draws no map.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The map's state: its overlays, its mode and its controller.
 */
public class MapView extends View {
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController();
    private boolean satellite;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBuiltInZoomControls(boolean on) {
    }

    public void setSatellite(boolean on) {
        satellite = on;
    }

    public boolean isSatellite() {
        return satellite;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public MapController getController() {
        return controller;
    }

    public GeoPoint getMapCenter() {
        return controller.center;
    }

    public int getLatitudeSpan() {
        return controller.latitudeSpanE6;
    }

    public int getLongitudeSpan() {
        return controller.longitudeSpanE6;
    }
}
