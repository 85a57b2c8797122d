/*
 * Shows a map with markers for the GMapInfo points passed in the launch intent, plus the user's
 * own location. On the first location fix it frames the user and the nearest marker. With no
 * marker to frame, it zooms in on the user alone. Tapping a marker shows a toast with its address,
 * work time and description, which travel together in the item's snippet. The options menu toggles
 * satellite imagery, starting from a boolean resource.
 */
package com.beltetro.view.tabs;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.beltetro.entity.GMapInfo;
import com.beltetro.view.custom.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomMapActivity extends MapActivity {

    public static final String POINTS = "INIT_POINTS";
    /**
     * Menu titles name the action that the next selection will perform.
     */
    public static final String DISABLE_HYBRID = "Отключить Гибрид";
    public static final String ENABLE_HYBRID = "Включить Гибрид";
    private MapView mapView;
    private String menuLabel;
    private boolean isSatellite = false;
    private MyLocationOverlay myLocationOverlay;
    private CustomItemizedOverlay pointsOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSatellite = getResources().getBoolean(R.bool.iSatellite);
        setContentView(R.layout.map_layout_release);
        mapView = (MapView)findViewById(R.id.mapview);
        mapView.setBuiltInZoomControls(true);
        mapView.setSatellite(isSatellite);
        mapView.setClickable(true);

        // Markers are added before the location overlay is set up, so pointsOverlay already exists
        // when the first-fix callback looks for the nearest point.
        initPointsOverlay();

        setCurrentOverlay();
    }

    private void initPointsOverlay() {
        Intent intent = getIntent();
        // The extra is expected to be an array. Any other value, or any element that is not a
        // GMapInfo, adds no marker.
        Serializable ps = intent.getExtras().getSerializable(POINTS);
        Drawable marker = getResources().getDrawable(R.drawable.item_element);

        pointsOverlay = new CustomItemizedOverlay(marker,this);
        List<Overlay> overlays = mapView.getOverlays();
        if (ps instanceof Object[]) {
            for (Object element : ((Object[])ps)) {
                if(element instanceof GMapInfo){
                    GMapInfo info = (GMapInfo) element;
                    // Degrees become integer microdegrees by multiplying and truncating: a
                    // latitude of 53.5 gives 53500000.
                    GeoPoint p = new GeoPoint((int)(info.getLatitude()*1e6),(int)(info.getLongitude()*1e6));
                    // The address becomes the title, and createInfo's joined text becomes the
                    // snippet that onTap splits apart.
                    OverlayItem item = new OverlayItem(p, info.getAddress(),createInfo(info));
                    pointsOverlay.addItem(item);
                }
            }            
        }
        pointsOverlay.setDrawFocusedItem(true);
        overlays.add(pointsOverlay);
        mapView.invalidate();
    }

    /**
     * Joins work time and description with the #break# marker. A null or empty work time is
     * replaced by a fixed placeholder, so the first part is never empty.
     */
    private String createInfo(GMapInfo info){
        StringBuilder sb = new StringBuilder();
        String wt = info.getWorktime();
        if(wt == null || wt.length()==0){
            wt = "не указано";
        }
        sb.append(wt);
        sb.append("#break#");
        sb.append(info.getDescription());
        return sb.toString();
    }

    private void setCurrentOverlay() {
        myLocationOverlay = new MyLocationOverlay(this, mapView);
        myLocationOverlay.enableMyLocation();
        // Waits for the first fix. getNearestPoint returns the fix itself when there are no
        // markers, which selects the zoom-16 branch.
        myLocationOverlay.runOnFirstFix(new java.lang.Runnable () {
            public void run() {
                GeoPoint myLocation = myLocationOverlay.getMyLocation();
                GeoPoint nearest = getNearestPoint(myLocation);
                if(nearest.equals(myLocation)){
                    mapView.getController().setZoom(16);
                    mapView.getController().animateTo(myLocation);
                }else{
                    // Spans are microdegree differences padded by 100 so they are never zero.
                    // Points 20000 apart in latitude give a latitude span of 20100.
                    int deltaX =Math.abs(nearest.getLatitudeE6()-myLocation.getLatitudeE6())+100;
                    int deltaY = Math.abs(nearest.getLongitudeE6()-myLocation.getLongitudeE6())+100;
                    mapView.getController().zoomToSpan(deltaX, deltaY);
                    // The midpoint is averaged separately on each axis in microdegrees before the
                    // map animates to it.
                    GeoPoint middle = new GeoPoint((myLocation.getLatitudeE6()+nearest.getLatitudeE6())/2,(myLocation.getLongitudeE6()+nearest.getLongitudeE6())/2);
                    mapView.getController().animateTo(middle);                    
                }                
            }
        });
        mapView.getOverlays().add(myLocationOverlay);
    }

    /**
     * Linear scan for the smallest squaredDistance. minLen starts at -1 as an unset mark, so the
     * first item always wins. With no items, current is returned unchanged.
     */
    private GeoPoint getNearestPoint(GeoPoint current) {
        if(pointsOverlay!=null){
            List<OverlayItem> items = pointsOverlay.getItems();
            double minLen = -1;
            int minIndex = -1;
            for(int ind = 0; ind < items.size(); ind++){
                OverlayItem elem = items.get(ind);
                GeoPoint point = elem.getPoint();
                double currentLen = squaredDistance(point, current);
                if(currentLen<minLen || minLen <0){
                    minIndex = ind;
                    minLen = currentLen;
                }
            }
            if(minIndex>=0){
                current = items.get(minIndex).getPoint();
            }
        }
        return current;
    }

    /**
     * Squared distance in degrees, treating latitude and longitude as flat axes. It only ranks
     * points, so no square root is taken.
     */
    private double squaredDistance(GeoPoint point, GeoPoint current) {
        double dx = (double)point.getLatitudeE6()/1e6-(double)current.getLatitudeE6()/1e6;
        double dy = (double)point.getLongitudeE6()/1e6-(double)current.getLongitudeE6()/1e6;
        return dx*dx+dy*dy;
    }

    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    protected void onResume() {
        // Location updates resume with the activity and are switched off again in onPause.
        myLocationOverlay.enableMyLocation();
        super.onResume();
    }

    @Override
    protected void onPause() {
        myLocationOverlay.disableMyLocation();
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The title names the opposite of the current mode and is set on the menu's first item.
        menuLabel = "";
        if (isSatellite) {
            menuLabel = DISABLE_HYBRID;
        } else {
            menuLabel = ENABLE_HYBRID;
        }
        getMenuInflater().inflate(R.menu.mapmenu, menu);
        MenuItem item = menu.getItem(0);
        item.setTitle(menuLabel);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Every item selection toggles satellite mode and relabels the selected item.
        if (isSatellite) {
            menuLabel = ENABLE_HYBRID;
            isSatellite = false;
        } else {
            menuLabel = DISABLE_HYBRID;
            isSatellite = true;

        }
        item.setTitle(menuLabel);
        mapView.setSatellite(isSatellite);
        mapView.invalidate();
        return true;
    }

    /**
     * Keeps its markers in items; ItemizedOverlay reads them back through size and createItem.
     */
    private class CustomItemizedOverlay extends ItemizedOverlay {

        List<OverlayItem> items = new ArrayList<OverlayItem>();
        private Context context;

        public List<OverlayItem> getItems(){
            return items;
        }

        public CustomItemizedOverlay(Drawable drawable,Context context) {
            // boundCenterBottom anchors the bottom centre of each marker on its point.
            super(boundCenterBottom(drawable));
            this.context = context;
        }

        protected OverlayItem createItem(int i) {
            return items.get(i);
        }

        public int size() {
            return items.size();
        }

        public void addItem(OverlayItem item) {
            items.add(item);
            // populate makes ItemizedOverlay re-read size and createItem, so each added item
            // appears.
            populate();
        }

        protected boolean onTap(int i) {
            OverlayItem item = items.get(i);
            if(item!=null){
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);                
                View view = inflater.inflate(R.layout.map_info_dialog, null, false);
                Toast toast = new Toast(getApplicationContext());
                toast.setView(view);
                String title = item.getTitle();
                // limit -1 keeps an empty description as the second part
                String[] parts = item.getSnippet().split("#break#", -1);
                TextView addr = (TextView) view.findViewById(R.id.address);
                if(addr!=null){
                    addr.setText(title);
                }
                // parts[0] is the work time and parts[1] the description, in the order createInfo
                // joined them.
                TextView worktime = (TextView) view.findViewById(R.id.worktime_id);
                if(worktime!=null){
                    worktime.setText(parts[0]);
                }
                TextView text = (TextView) view.findViewById(R.id.description);
                if (text != null)
                    text.setText(parts[1]);
                ImageView iconInfo = (ImageView) view.findViewById(R.id.icon_info);
                if(iconInfo!=null){
                    iconInfo.setImageResource(R.drawable.icon_app);
                }
                toast.show();
            }
            // Returning true marks the tap as handled.
            return true;
        }

    }

}
