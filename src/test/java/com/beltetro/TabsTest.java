/*
 * Checks CommonTabActivity's tab strip in two cases. First, an intent whose extras hold no tab
 * data still yields the four default tabs, each with its title and a left icon, and the basket tab
 * carries a bottom badge built from mini_stub. Second, after switchTabView replaces a tab under a
 * new name, the next screen shows that tab with the new title and selected.
 */
package com.beltetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.beltetro.view.custom.R;
import com.beltetro.view.tabs.CommonTabActivity;
import com.beltetro.view.updated.BasketView;
import com.viewpagerindicator.IcsLinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    @Test
    public void extrasWithoutTabDataShowTheFourDefaultTabsAndTheBasketBadge() throws Exception {
        AppTestSupport.begin();
        // The "other" extra makes the extras non-empty while still holding no tab data.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CommonTabActivity.class).putExtra("other", 1);
        CommonTabActivity a = AppTestSupport.launch(i);
        IcsLinearLayout tabs = (IcsLinearLayout) a.getTabControl();
        assertEquals(4, tabs.getChildCount());
        String[] titles = {"Каталог", "Корзина", "Избранное", "Координаты"};
        for (int t = 0; t < 4; t++) {
            TextView tab = (TextView) tabs.getChildAt(t);
            assertEquals(titles[t], tab.getText().toString());
            // In getCompoundDrawables, index 0 is the left drawable; index 3 is the bottom one,
            // which the basket badge uses.
            assertNotNull("tab icon", tab.getCompoundDrawables()[0]);
        }
        TextView basket = (TextView) tabs.getChildAt(1);
        assertNotNull("basket badge", basket.getCompoundDrawables()[3]);
        assertEquals(R.drawable.mini_stub, org.robolectric.Shadows.shadowOf(basket.getCompoundDrawables()[3]).getCreatedFromResId());
    }

    @Test
    public void aTabReplacedUnderANewNameStaysSelected() throws Exception {
        AppTestSupport.begin();
        CommonTabActivity a = AppTestSupport.launch();
        // Replaces the tab named "Корзина" with a BasketView titled "Моя корзина" and no
        // arguments; the new screen that results is brought up by openNext.
        a.switchTabView(BasketView.class, "Моя корзина", new Serializable[0], "Корзина");
        CommonTabActivity next = AppTestSupport.openNext(a);
        TextView tab = (TextView) next.getTabControl().getChildAt(1);
        assertEquals("Моя корзина", tab.getText().toString());
        assertTrue("the replaced tab is shown", tab.isSelected());
    }
}
