/*
 * Covers the points tab, which lists the shops and starts CustomMapActivity with one shop or all
 * of them. It then tests the map itself: its markers, the hybrid menu toggle, how the first
 * location fix frames the view, and the card toast shown when a marker is tapped. A final test
 * checks that recreating the tab screen with the points tab showing keeps all four tabs.
 */
package com.beltetro;

import static com.beltetro.AppTestSupport.find;
import static com.beltetro.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.beltetro.entity.GMapInfo;
import com.beltetro.utility.JSONHelper;
import com.beltetro.view.custom.R;
import com.beltetro.view.tabs.CommonTabActivity;
import com.beltetro.view.tabs.CustomMapActivity;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.begin();
    }

    /**
     * The extra is read as Object[], and arraycopy stores each element into a GMapInfo[], throwing
     * ArrayStoreException if any element is not a GMapInfo.
     */
    private static GMapInfo[] points(Intent map) {
        Object[] ps = (Object[]) map.getSerializableExtra(CustomMapActivity.POINTS);
        GMapInfo[] out = new GMapInfo[ps.length];
        System.arraycopy(ps, 0, out, 0, ps.length);
        return out;
    }

    @Test
    public void pointsTabListsTheShopsAndOpensTheMapWithOneOrAll() throws Exception {
        CommonTabActivity a = AppTestSupport.launch();
        AppTestSupport.showTab(a, 3);
        ListView list = find(a.findViewById(R.id.formaps), ListView.class);
        idle();
        // The list shows three shops.
        assertEquals(3, list.getChildCount());
        View row = list.getChildAt(1);
        assertEquals("Северный рынок, лесная", ((TextView) row.findViewById(R.id.maps_elem)).getText().toString());
        assertEquals(R.drawable.item_element, shadowOf(((android.widget.ImageView) row.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
        // Picking row 1 starts the map with that single shop; showAll starts it with all three.
        list.performItemClick(row, 1, 1);
        Intent one = shadowOf(a).getNextStartedActivity();
        assertEquals(CustomMapActivity.class.getName(), one.getComponent().getClassName());
        GMapInfo[] shown = points(one);
        assertEquals(1, shown.length);
        assertEquals("Северный рынок, лесная", shown[0].getAddress());
        a.findViewById(R.id.showAll).performClick();
        assertEquals(3, points(shadowOf(a).getNextStartedActivity()).length);
    }

    @Test
    public void mapShowsMarkersTogglesHybridFramesTheFirstFixAndShowsACard() throws Exception {
        List<GMapInfo> shops = new JSONHelper().getListOfShopCoords();
        GMapInfo noHours = new GMapInfo();
        noHours.setAddress("Склад");
        noHours.setWorktime("");
        noHours.setDescription("");
        // A fourth point with empty work time and description brings the marker count to 4.
        shops.add(noHours);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CustomMapActivity.class)
                .putExtra(CustomMapActivity.POINTS, shops.toArray(new GMapInfo[0]));
        CustomMapActivity map = Robolectric.buildActivity(CustomMapActivity.class, i).setup().get();
        MapView mapView = (MapView) map.findViewById(R.id.mapview);
        ItemizedOverlay<?> markers = (ItemizedOverlay<?>) mapView.getOverlays().get(0);
        assertEquals(4, markers.size());

        RoboMenu menu = new RoboMenu(map);
        map.onCreateOptionsMenu(menu);
        MenuItem hybrid = menu.getItem(0);
        assertEquals(CustomMapActivity.ENABLE_HYBRID, hybrid.getTitle());
        // Each selection of the first menu item flips both its title and the satellite mode.
        map.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, hybrid);
        assertEquals(CustomMapActivity.DISABLE_HYBRID, hybrid.getTitle());
        assertTrue(mapView.isSatellite());
        map.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, hybrid);
        assertEquals(CustomMapActivity.ENABLE_HYBRID, hybrid.getTitle());
        assertFalse(mapView.isSatellite());

        // The fix is 54870000, 83090000 in microdegrees.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(54.870000);
        here.setLongitude(83.090000);
        LocationManager lm = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(here);
        idle();
        // the nearest point is the second shop: 54.867902, 83.093848
        assertEquals(Math.abs(54867902 - 54870000) + 100, mapView.getLatitudeSpan());
        assertEquals(Math.abs(83093848 - 83090000) + 100, mapView.getLongitudeSpan());
        // The centre is the midpoint between the fix and the nearest shop: (54868951, 83091924).
        assertEquals(new GeoPoint((54870000 + 54867902) / 2, (83090000 + 83093848) / 2), mapView.getMapCenter());

        // The GeoPoint overload picks the marker with the smallest squared microdegree distance,
        // here the "речной" shop, and shows its card as a toast.
        markers.onTap(new GeoPoint(54838900, 83105400), mapView);
        ViewGroup card = (ViewGroup) ShadowToast.getLatestToast().getView();
        assertEquals("Северный рынок, речной", ((TextView) card.findViewById(R.id.address)).getText().toString());
        assertEquals("круглосуточно", ((TextView) card.findViewById(R.id.worktime_id)).getText().toString());
        assertEquals("Магазин на Речном", ((TextView) card.findViewById(R.id.description)).getText().toString());
        // The tap at (0, 0) resolves to the added "Склад" entry, whose empty work time is shown as
        // "не указано".
        markers.onTap(new GeoPoint(0, 0), mapView);
        card = (ViewGroup) ShadowToast.getLatestToast().getView();
        assertEquals("Склад", ((TextView) card.findViewById(R.id.address)).getText().toString());
        assertEquals("не указано", ((TextView) card.findViewById(R.id.worktime_id)).getText().toString());
    }

    @Test
    public void theScreenIsRecreatedWithThePointsTabShown() throws Exception {
        ActivityController<CommonTabActivity> screen = Robolectric.buildActivity(CommonTabActivity.class).setup();
        AppTestSupport.showTab(screen.get(), 3);
        // Recreating the screen while the points tab is showing must still leave four tabs.
        screen.recreate();
        idle();
        assertEquals(4, screen.get().getTabControl().getChildCount());
    }
}
