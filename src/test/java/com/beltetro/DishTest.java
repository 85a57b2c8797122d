/*
 * Drives DishView screens opened from root catalogue rows of the running app through
 * AppTestSupport. It checks the title and price text, the HTML description, the pictures, the
 * favourite toggle, the 0–99 quantity limits with repeat while held, saving to the basket, and the
 * picture gallery dialog. Each test calls AppTestSupport.begin() and then opens one row by its
 * position. The basket and favourites singletons are inspected directly.
 */
package com.beltetro;

import static com.beltetro.AppTestSupport.find;
import static com.beltetro.AppTestSupport.idle;
import static com.beltetro.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltetro.control.BasketManager;
import com.beltetro.control.FavouritesManager;
import com.beltetro.customview.BadgeIconView;
import com.beltetro.view.custom.R;
import com.beltetro.view.tabs.CommonTabActivity;
import com.beltetro.view.updated.DishView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DishTest {
    /**
     * These are row positions passed to openRootRow, not dish ids; for example, the BORSCHT row
     * holds dish id 4.
     */
    private static final int BORSCHT = 3, PELMENI = 4, SALAD = 5;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.begin();
    }

    private static DishView open(int row) throws Exception {
        CommonTabActivity a = AppTestSupport.openRootRow(row);
        // Returns the first DishView found in the opened screen's view tree.
        return find(a.getWindow().getDecorView(), DishView.class);
    }

    private static String count(DishView dish) {
        // Reads the quantity as the text of the number field.
        return ((EditText) dish.findViewById(R.id.editTextNumber)).getText().toString();
    }

    @Test
    public void showsNamePriceHtmlDescriptionAndBothPictures() throws Exception {
        DishView dish = open(SALAD);
        assertEquals("Салат Цезарь\nЦена: 280 руб.", ((TextView) dish.findViewById(R.id.dish_text_view)).getText().toString());
        WebView description = (WebView) dish.findViewById(R.id.dish_view_description);
        // The description is passed to loadDataWithBaseURL as raw HTML, with no escaping of the &
        // or the quotes.
        assertEquals("<b>Салат</b> с курицей & \"гренками\"", shadowOf(description).getLastLoadDataWithBaseURL().data);
        ImageView icon = (ImageView) dish.findViewById(R.id.dish_icon);
        ImageView big = (ImageView) dish.findViewById(R.id.dish_big_icon);
        // Pictures arrive asynchronously, so waitFor polls until both image views have loaded.
        waitFor("the icon and the big picture", () -> AppTestSupport.loaded(icon) && AppTestSupport.loaded(big));
        // With a single picture, no gallery badge view exists at all.
        assertNull("one picture has no gallery badge", find(dish, BadgeIconView.class));
    }

    @Test
    public void favouriteButtonAddsAndRemovesTheDish() throws Exception {
        DishView dish = open(BORSCHT);
        View star = dish.findViewById(R.id.buttonSetFavourite);
        // The resource the star's background was created from shows its state: favourite_off
        // before the tap, favourite after.
        assertEquals(R.drawable.favourite_off, shadowOf(star.getBackground()).getCreatedFromResId());
        star.performClick();
        assertEquals(4, FavouritesManager.getInstance().getItems().get(0).getId());
        assertEquals("Борщ был добавлен в избранное", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.favourite, shadowOf(star.getBackground()).getCreatedFromResId());
        star.performClick();
        assertTrue(FavouritesManager.getInstance().getItems().isEmpty());
        assertEquals("Борщ был удален из избранного", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.favourite_off, shadowOf(star.getBackground()).getCreatedFromResId());
    }

    @Test
    public void countStaysWithinZeroAndNinetyNineAndRepeatsWhileHeld() throws Exception {
        DishView dish = open(BORSCHT);
        Button plus = (Button) dish.findViewById(R.id.buttonPlus);
        Button minus = (Button) dish.findViewById(R.id.buttonMinus);
        assertEquals("1", count(dish));
        // An Enter key-up on plus does not count as a click, so the quantity stays at 1.
        plus.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("1", count(dish));
        minus.performClick();
        // The first tap takes the quantity from 1 to 0; the second is held at the floor of 0.
        minus.performClick();
        assertEquals("0", count(dish));
        // 120 taps stop at the ceiling of 99.
        for (int i = 0; i < 120; i++) plus.performClick();
        assertEquals("99", count(dish));
        // The quantity is now 98. Both touch events carry the same event time, and the real 900 ms
        // wait plus idle() lets pending repeat callbacks run. Ending at 96 or below means the hold
        // stepped down at least twice.
        minus.performClick();
        long t = SystemClock.uptimeMillis();
        minus.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Thread.sleep(900);
        idle();
        minus.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        assertTrue("held minus repeats: " + count(dish), Integer.parseInt(count(dish)) <= 96);
    }

    @Test
    public void saveAddsChangesAndRemovesTheBasketEntry() throws Exception {
        DishView dish = open(BORSCHT);
        Button save = (Button) dish.findViewById(R.id.buttonAdd);
        Button plus = (Button) dish.findViewById(R.id.buttonPlus);
        Button minus = (Button) dish.findViewById(R.id.buttonMinus);
        assertEquals("Сохранить", save.getText().toString());
        BasketManager basket = BasketManager.getInstance();
        // At quantity 0, saving adds nothing to the basket.
        minus.performClick();
        save.performClick();
        assertTrue(basket.getItems().isEmpty());
        // Going from 0 to 2 and saving creates a basket entry with quantity 2; a further plus and
        // save updates that same entry to 3.
        plus.performClick();
        plus.performClick();
        save.performClick();
        assertEquals(1, basket.getItems().size());
        assertEquals(2, basket.getBasket().getDish(4).getQuantity());
        plus.performClick();
        save.performClick();
        assertEquals(1, basket.getItems().size());
        assertEquals(3, basket.getBasket().getDish(4).getQuantity());
        assertEquals("Изменения соханены", ShadowToast.getTextOfLatestToast());
        // Dropping from 3 to 0 and saving removes the entry.
        for (int i = 0; i < 3; i++) minus.performClick();
        save.performClick();
        assertTrue(basket.getItems().isEmpty());
        assertEquals("Борщ был удален из корзины", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void threePicturesShowTheBadgeAndATapOpensTheGallery() throws Exception {
        DishView dish = open(PELMENI);
        ImageView big = (ImageView) dish.findViewById(R.id.dish_big_icon);
        BadgeIconView badge = find(dish, BadgeIconView.class);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge sits in the same parent as the large picture.
        assertEquals(big.getParent(), badge.getParent());
        big.performClick();
        Dialog gallery = ShadowDialog.getLatestDialog();
        assertTrue(gallery.isShowing());
        TextView page = (TextView) gallery.findViewById(R.id.textPage);
        // The page label fills in asynchronously, so it is polled; "1 из 3" means page 1 of the
        // three pictures.
        waitFor("the gallery page label", () -> "1 из 3".equals(page.getText().toString()));
        gallery.findViewById(R.id.ButtonCancel).performClick();
        assertFalse(gallery.isShowing());
    }
}
