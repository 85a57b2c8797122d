/*
 * Plain stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves:
 * only what the app calls. It draws no map.
 */
package com.google.android.maps;

import android.app.Activity;

/**
 * An activity that shows a MapView.
 */
public abstract class MapActivity extends Activity {
    protected abstract boolean isRouteDisplayed();
}
