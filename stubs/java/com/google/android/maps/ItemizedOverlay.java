/*
 * Plain stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves:
 * only what the app calls. It draws no map.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Markers built by the subclass through createItem; populate() reads them. A tap at a point goes
 * to onTap(int) of the nearest marker.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final List<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
    }

    /**
     * Anchors the marker's bottom centre on its point.
     */
    protected static Drawable boundCenterBottom(Drawable marker) {
        int w = marker.getIntrinsicWidth();
        int h = marker.getIntrinsicHeight();
        marker.setBounds(-w / 2, -h, w - w / 2, 0);
        return marker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++) {
            items.add(createItem(i));
        }
    }

    public void setDrawFocusedItem(boolean drawFocusedItem) {
    }

    protected boolean onTap(int index) {
        return false;
    }

    /**
     * Picks the nearest marker however far away the tap is. The add-on fires only for a tap within
     * a marker's bounds.
     */
    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        int nearest = -1;
        double best = 0;
        for (int i = 0; i < items.size(); i++) {
            GeoPoint q = items.get(i).getPoint();
            double dx = q.getLatitudeE6() - p.getLatitudeE6();
            double dy = q.getLongitudeE6() - p.getLongitudeE6();
            double d = dx * dx + dy * dy;
            if (nearest < 0 || d < best) {
                nearest = i;
                best = d;
            }
        }
        return nearest >= 0 && onTap(nearest);
    }
}
