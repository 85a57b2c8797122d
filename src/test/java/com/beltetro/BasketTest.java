/*
 * Robolectric tests of the basket tab driven through the real screens. Each test starts ShopServer
 * and resets the singletons, then adds two of a dish from a root catalogue row through its dish
 * page. The tests check the basket line text, the tab badge drawable and clearing, what tapping a
 * line opens, and the apply button with an empty and with a filled basket.
 */
package com.beltetro;

import static com.beltetro.AppTestSupport.find;
import static com.beltetro.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ListView;
import android.widget.TextView;

import com.beltetro.control.BasketManager;
import com.beltetro.view.custom.R;
import com.beltetro.view.tabs.CommonTabActivity;
import com.beltetro.view.updated.BasketView;
import com.beltetro.view.updated.DeliveryAddressListView;
import com.beltetro.view.updated.DishView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BasketTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.begin();
    }

    /**
     * The badge is the bottom compound drawable of the second tab's TextView; getCompoundDrawables
     * orders them left, top, right, bottom, so index 3 is the bottom one.
     */
    private static Drawable badge(CommonTabActivity a) {
        return ((TextView) a.getTabControl().getChildAt(1)).getCompoundDrawables()[3];
    }

    @Test
    public void basketListsRowsShowsTheTotalBadgeAndClears() throws Exception {
        CommonTabActivity a = AppTestSupport.basketWithTwoOf(3);
        BasketView basket = find(a.getWindow().getDecorView(), BasketView.class);
        ListView list = (ListView) basket.findViewById(R.id.basketList);
        // Lets the list lay out its rows before the child count is read.
        idle();
        assertEquals(1, list.getChildCount());
        // The detail text joins quantity and unit price: 2 and 250 give " 2 x 250 Р", leading
        // space included.
        assertEquals(" 2 x 250 Р", ((TextView) list.getChildAt(0).findViewById(R.id.detail)).getText().toString());
        // A filled basket draws the badge as a LayerDrawable; after clearing, the badge drawable
        // is again the one made from mini_stub.
        assertTrue(badge(a) instanceof LayerDrawable);
        basket.findViewById(R.id.buttonClearBasket).performClick();
        idle();
        assertEquals(0, list.getChildCount());
        assertEquals(R.drawable.mini_stub, shadowOf(badge(a)).getCreatedFromResId());
    }

    @Test
    public void tapOnARowOpensThatDish() throws Exception {
        CommonTabActivity a = AppTestSupport.basketWithTwoOf(4);
        ListView list = (ListView) find(a.getWindow().getDecorView(), BasketView.class).findViewById(R.id.basketList);
        idle();
        // The tap starts a new activity; once openNext launches it, that screen must keep the
        // basket tab selected and show the dish with the quantity 2 saved earlier.
        list.performItemClick(list.getChildAt(0), 0, 0);
        CommonTabActivity next = AppTestSupport.openNext(a);
        assertTrue("the basket tab is shown", next.getTabControl().getChildAt(1).isSelected());
        DishView dish = find(next.getWindow().getDecorView(), DishView.class);
        assertTrue(((TextView) dish.findViewById(R.id.dish_text_view)).getText().toString().startsWith("Пельмени"));
        assertEquals("2", ((TextView) dish.findViewById(R.id.editTextNumber)).getText().toString());
    }

    @Test
    public void applyOnAnEmptyBasketWarnsAndOtherwiseOpensTheAddressStep() throws Exception {
        CommonTabActivity a = AppTestSupport.launch();
        AppTestSupport.showTab(a, 1);
        BasketView basket = find(a.getWindow().getDecorView(), BasketView.class);
        basket.findViewById(R.id.buttonApplyOrder).performClick();
        // With nothing added, apply only raises this warning dialog and the basket stays empty.
        assertEquals("Оформление пустого заказа", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(0, BasketManager.getInstance().getItems().size());

        // begin is not called again here, so the same basket singleton receives two of the row 3
        // dish, and apply now starts the address step.
        CommonTabActivity withDish = AppTestSupport.basketWithTwoOf(3);
        find(withDish.getWindow().getDecorView(), BasketView.class).findViewById(R.id.buttonApplyOrder).performClick();
        CommonTabActivity address = AppTestSupport.openNext(withDish);
        assertNotEquals(null, find(address.getWindow().getDecorView(), DeliveryAddressListView.class));
    }
}
