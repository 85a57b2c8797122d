/*
 * Robolectric tests of catalogue browsing against ShopServer. They cover the first root page with
 * prices and thumbnails, paging on scroll without repeats, and taps that open a category or a
 * dish. They also cover the search box toggled from the options menu, a PagingAdapter built
 * without a loading callback, and row recycling in the catalogue, favourites and basket lists.
 * Pages and pictures arrive on background threads, so most checks wait through waitFor instead of
 * asserting at once.
 */
package com.beltetro;

import static com.beltetro.AppTestSupport.find;
import static com.beltetro.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.ViewGroup;

import com.beltetro.control.adapters.ItemAdapter;
import com.beltetro.control.adapters.PagingAdapter;
import com.beltetro.control.images.ImagesLoadingManager;
import com.beltetro.entity.ListItem;
import com.beltetro.view.custom.R;
import com.beltetro.view.tabs.CommonTabActivity;
import com.beltetro.view.updated.CategoryListView;
import com.beltetro.view.updated.DishView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.begin();
    }

    /**
     * Pages load in the background, so the list is only usable once its adapter holds at least one
     * item.
     */
    private static ListView catalogue(CommonTabActivity a) throws Exception {
        ListView list = (ListView) a.findViewById(R.id.customList);
        waitFor("a catalogue page", () -> list.getAdapter().getCount() > 0);
        return list;
    }

    /**
     * Reads names from the adapter's items, not from child views, so rows scrolled out of view are
     * counted too.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((ListItem) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void browseShowsTheFirstRootPageWithPricesAndThumbnailsFromTheShop() throws Exception {
        CommonTabActivity a = AppTestSupport.launch();
        ListView list = catalogue(a);
        // The root list is complete at 8 items: three categories followed by five dishes.
        waitFor("the end of the root list", () -> list.getAdapter().getCount() == 8);
        assertEquals(List.of("Пицца", "Напитки", "Десерты", "Борщ", "Пельмени", "Салат Цезарь", "Блины", "Окрошка"),
                names(list));
        ViewGroup category = (ViewGroup) list.getChildAt(0);
        ViewGroup dish = (ViewGroup) list.getChildAt(3);
        assertEquals("Пицца", ((TextView) category.findViewById(R.id.title)).getText().toString());
        // A category row shows no price, so its detail text is empty.
        assertEquals("", ((TextView) category.findViewById(R.id.detail)).getText().toString());
        assertEquals("Борщ", ((TextView) dish.findViewById(R.id.title)).getText().toString());
        // Only the price prefix "250 Р" is checked; anything after it is not asserted.
        assertTrue(((TextView) dish.findViewById(R.id.detail)).getText().toString().startsWith("250 Р"));
        ImageView thumb = (ImageView) dish.findViewById(R.id.img);
        // The thumbnail counts as loaded only when its bitmap differs from the loader's default
        // stub.
        waitFor("the thumbnail", () -> AppTestSupport.loaded(thumb));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageWithoutRepeats() throws Exception {
        // Root row 0 is a category whose first page holds 8 items.
        CommonTabActivity pizzas = AppTestSupport.openRootRow(0);
        ListView list = catalogue(pizzas);
        assertEquals(8, list.getAdapter().getCount());
        // Selecting the last row reaches the end of the list, which asks for the next page: 8 + 3
        // = 11.
        list.setSelection(7);
        waitFor("the second page", () -> list.getAdapter().getCount() == 11);
        // The set has 11 distinct names only if no item of the first page came back in the second.
        assertEquals(11, new HashSet<String>(names(list)).size());
        assertEquals("Острые пиццы", names(list).get(10));
    }

    @Test
    public void tapsOpenACategoryOrADish() throws Exception {
        // Row 1 is a category with two items, while row 3 is a dish and opens a DishView instead
        // of a list.
        CommonTabActivity drinks = AppTestSupport.openRootRow(1);
        assertEquals(List.of("Морс", "Квас"), names(catalogue(drinks)));
        CommonTabActivity borscht = AppTestSupport.openRootRow(3);
        DishView dish = find(borscht.getWindow().getDecorView(), DishView.class);
        assertTrue(((TextView) dish.findViewById(R.id.dish_text_view)).getText().toString().startsWith("Борщ"));
    }

    @Test
    public void searchBoxTogglesAndReloadsTheListWithTheShopsMatches() throws Exception {
        CommonTabActivity a = AppTestSupport.launch();
        // Two round trips to tab 2 and back come before the search, so the menu and search box are
        // exercised after the catalogue tab was shown again.
        for (int visit = 0; visit < 2; visit++) {
            AppTestSupport.showTab(a, 2);
            AppTestSupport.showTab(a, 0);
        }
        ListView list = catalogue(a);
        ViewGroup place = (ViewGroup) a.findViewById(R.id.search_box_place);
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        assertEquals("Искать", menu.findItem(CategoryListView.SEARCH_LABEL_ID).getTitle());
        // The first click puts the search box into its place, and the second click at the end
        // removes it, taking the child count from 1 back to 0.
        shadowOf(a).clickMenuItem(CategoryListView.SEARCH_LABEL_ID);
        assertEquals(1, place.getChildCount());
        EditText text = (EditText) a.findViewById(R.id.search_text);
        // The upper-case query still yields the mixed-case "Пицца Дьябло", so the asserted match
        // does not depend on letter case.
        text.setText("ДЬЯБЛО");
        // Fires the same action as the keyboard's search key.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the search results", () -> names(list).equals(List.of("Пицца Дьябло")));
        shadowOf(a).clickMenuItem(CategoryListView.SEARCH_LABEL_ID);
        assertEquals(0, place.getChildCount());
    }

    @Test
    public void pagesArriveAndStopWorksWithoutALoadingCallback() throws Exception {
        CommonTabActivity a = AppTestSupport.launch();
        // The null argument is the absent loading callback named in the test; paging must still
        // fill the adapter without it.
        PagingAdapter adapter = new PagingAdapter(a, new ArrayList<ListItem>(), R.layout.list, R.id.title, a.getLayoutInflater(),
                ImagesLoadingManager.getInstance(a), 0, null, find(a.getWindow().getDecorView(), CategoryListView.class));
        adapter.loadItemsPart();
        waitFor("the first page", () -> adapter.getCount() == 8);
        // A second part is requested and stop is called at once; the test passes if neither step
        // throws.
        adapter.loadItemsPart();
        adapter.stop();
    }

    /**
     * Binds a row to a priced item whose picture is still loading, then recycles that row for an
     * item with no price and no picture, and lets the first picture arrive.
     */
    private static View recycled(ListView list, ArrayAdapter<ListItem> adapter, String picture) throws Exception {
        // Ids 901 and 902 keep the two items apart, since ListItem equality goes by id alone.
        ListItem loading = new ListItem();
        loading.setId(901);
        loading.setPrice(100);
        loading.setPictureUrl(picture);
        ListItem plain = new ListItem();
        plain.setId(902);
        adapter.add(loading);
        adapter.add(plain);
        int n = adapter.getCount();
        // The loading item's row is passed back as convertView for the plain item, as a ListView
        // does when it recycles a row.
        View row = adapter.getView(n - 1, adapter.getView(n - 2, null, list), list);
        List<Bitmap> probe = new ArrayList<Bitmap>();
        ImagesLoadingManager images = ImagesLoadingManager.getInstance(list.getContext());
        // The probe is registered for the same url as the first item, so it receives the bitmaps
        // delivered for that picture.
        images.registerHandler(picture, probe::add, list.getContext());
        // The stub may be delivered first; waiting until the last delivered bitmap differs from it
        // means the real picture has arrived.
        waitFor("the first item's picture", () -> probe.get(probe.size() - 1) != images.getLoader().defaultBitmap);
        // Gives any delivery still bound to the recycled row time to be posted and run on the main
        // looper before the row is checked.
        Thread.sleep(300);
        AppTestSupport.idle();
        // The row now shows the plain item, so the old price of 100 must not remain.
        assertEquals("", ((TextView) row.findViewById(R.id.detail)).getText().toString());
        return row;
    }

    private static int resource(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.img)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aRecycledRowShowsOnlyItsNewItemsPriceAndPicture() throws Exception {
        CommonTabActivity a = AppTestSupport.launch();
        ListView catalogue = catalogue(a);
        View row = recycled(catalogue, (PagingAdapter) catalogue.getAdapter(), "/img/foto1.png");
        // The late picture of the first item must not be drawn into the recycled catalogue row.
        assertFalse(AppTestSupport.loaded((ImageView) row.findViewById(R.id.img)));
        AppTestSupport.showTab(a, 2);
        ListView favourites = (ListView) a.findViewById(R.id.favouritesView);
        // In favourites and basket, a recycled row for an item with no picture shows the
        // R.drawable.icon resource.
        assertEquals(R.drawable.icon, resource(recycled(favourites, (ItemAdapter) favourites.getAdapter(), "/img/foto2.png")));
        ListView basket = (ListView) a.findViewById(R.id.basketList);
        assertEquals(R.drawable.icon, resource(recycled(basket, (ItemAdapter) basket.getAdapter(), "/img/foto3.png")));
    }
}
