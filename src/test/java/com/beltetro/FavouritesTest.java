/*
 * Checks that the favourites tab's list follows changes made from a DishView's star button, that
 * picking an entry opens that item in a new screen with the favourites tab selected, and that
 * leaving the tab unregisters its listener from FavouritesManager. listeners() reads the manager's
 * private listeners field through reflection, so it depends on that field's name and on its
 * holding a List.
 */
package com.beltetro;

import static com.beltetro.AppTestSupport.find;
import static com.beltetro.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.beltetro.control.FavouritesManager;
import com.beltetro.view.custom.R;
import com.beltetro.view.tabs.CommonTabActivity;
import com.beltetro.view.updated.DishView;
import com.beltetro.view.updated.FavouriteView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.begin();
    }

    @Test
    public void favouritesTabFollowsChangesAndOpensTheItem() throws Exception {
        // Row 6 of the root list opens the "Блины" dish.
        CommonTabActivity a = AppTestSupport.openRootRow(6);
        DishView dish = find(a.getWindow().getDecorView(), DishView.class);
        // Showing tab 2 creates the FavouriteView, whose list is watched while the star is toggled
        // on the dish screen.
        AppTestSupport.showTab(a, 2);
        ListView list = (ListView) find(a.getWindow().getDecorView(), FavouriteView.class).findViewById(R.id.favouritesView);
        assertEquals(0, list.getChildCount());
        dish.findViewById(R.id.buttonSetFavourite).performClick();
        // idle() lets the posted list update run before the child count is read.
        idle();
        assertEquals(1, list.getChildCount());
        assertEquals("Блины", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        dish.findViewById(R.id.buttonSetFavourite).performClick();
        idle();
        assertEquals(0, list.getChildCount());
        // The third tap adds the dish again, so there is an entry to pick.
        dish.findViewById(R.id.buttonSetFavourite).performClick();
        idle();
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Picking the entry starts a new screen, which openNext brings up.
        CommonTabActivity next = AppTestSupport.openNext(a);
        assertTrue("the favourites tab is shown", next.getTabControl().getChildAt(2).isSelected());
        DishView opened = find(next.getWindow().getDecorView(), DishView.class);
        assertTrue(((TextView) opened.findViewById(R.id.dish_text_view)).getText().toString().startsWith("Блины"));
    }

    private static int listeners() throws Exception {
        Field f = FavouritesManager.class.getDeclaredField("listeners");
        f.setAccessible(true);
        return ((List<?>) f.get(FavouritesManager.getInstance())).size();
    }

    @Test
    public void aFavouritesTabThatIsLeftStopsListening() throws Exception {
        CommonTabActivity a = AppTestSupport.launch();
        // The test compares against this baseline, not zero, because the count may already be
        // nonzero before the tab is shown.
        int before = listeners();
        AppTestSupport.showTab(a, 2);
        assertEquals(before + 1, listeners());
        AppTestSupport.showTab(a, 0);
        assertEquals(before, listeners());
    }
}
