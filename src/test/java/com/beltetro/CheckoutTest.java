/*
 * Robolectric tests of the checkout form. A basket with two of a dish leads through apply and the
 * new-address button to the DeliveryAddressView. A filled form prints the order, shows the success
 * dialog and empties the basket. An empty field, an item the shop refuses and a missing network
 * connection each show their own dialog, leave the send button enabled and keep the basket.
 */
package com.beltetro;

import static com.beltetro.AppTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.beltetro.control.BasketManager;
import com.beltetro.entity.ListItem;
import com.beltetro.view.custom.R;
import com.beltetro.view.tabs.CommonTabActivity;
import com.beltetro.view.updated.BasketView;
import com.beltetro.view.updated.DeliveryAddressListView;
import com.beltetro.view.updated.DeliveryAddressView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.begin();
    }

    /** Basket with two of the dish in that root row, then Оформить and Новый адрес: the form. */
    private static CommonTabActivity form(int row) throws Exception {
        // The form is reached by the same taps a user makes: basket, apply, address list, new
        // address.
        CommonTabActivity a = AppTestSupport.basketWithTwoOf(row);
        find(a.getWindow().getDecorView(), BasketView.class).findViewById(R.id.buttonApplyOrder).performClick();
        CommonTabActivity list = AppTestSupport.openNext(a);
        find(list.getWindow().getDecorView(), DeliveryAddressListView.class).findViewById(R.id.buttonNewArrdess).performClick();
        CommonTabActivity form = AppTestSupport.openNext(list);
        assertTrue(find(form.getWindow().getDecorView(), DeliveryAddressView.class) != null);
        return form;
    }

    private static void fill(CommonTabActivity form, String name, String fio, String phone) {
        ((EditText) form.findViewById(R.id.editTextName)).setText(name);
        ((EditText) form.findViewById(R.id.editAddressFIO)).setText(fio);
        ((EditText) form.findViewById(R.id.editAddressPhone)).setText(phone);
    }

    private static String latestAlertTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void filledFormSendsTheOrderShowsSuccessAndEmptiesTheBasket() throws Exception {
        CommonTabActivity form = form(4);
        // The order is printed to System.out, so output is captured here and always restored in
        // finally, so later code prints normally even if the click throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            fill(form, "Дом", "Иванов Иван", "555-12-34");
            form.findViewById(R.id.buttonApplyOrderEnd).performClick();
        } finally {
            System.setOut(out);
        }
        // The phone "555-12-34" appears as 5551234 in the printed order, so its dashes are gone
        // before printing; the captured text doubles as the failure message.
        assertTrue(printed.toString("UTF-8"), printed.toString("UTF-8").contains("Order: Пельмени x 2; phone=5551234 fio=Иванов Иван"));
        Dialog success = ShadowDialog.getLatestDialog();
        assertEquals("Ваш заказ был принят!", shadowOf(success).getTitle().toString());
        // Success empties the basket before its dialog is closed.
        assertTrue(BasketManager.getInstance().getItems().isEmpty());
        // Closing the success dialog finishes the form activity.
        success.findViewById(R.id.ButtonCancel).performClick();
        assertTrue(form.isFinishing());
    }

    @Test
    public void emptyFieldRefusedOrderAndNoConnectionEachShowTheirDialog() throws Exception {
        CommonTabActivity form = form(3);
        View send = form.findViewById(R.id.buttonApplyOrderEnd);
        // An empty second field is enough to refuse sending, and the button stays usable for
        // another try.
        fill(form, "Дом", "", "5551234");
        send.performClick();
        assertEquals("Все поля формы должны быть заполнены.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(send.isEnabled());

        // An item with id 999 beside the dish makes the shop refuse the order; both basket lines
        // remain, so the size is 2.
        ListItem unknown = new ListItem();
        unknown.setId(999);
        unknown.setQuantity(1);
        BasketManager.getInstance().add(unknown);
        fill(form, "Дом", "Иванов Иван", "5551234");
        send.performClick();
        assertEquals("Ошибка отправки", latestAlertTitle());
        assertEquals(2, BasketManager.getInstance().getItems().size());
        assertTrue(send.isEnabled());

        ConnectivityManager cm = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the form report no connection instead of sending,
        // and the basket is not emptied.
        shadowOf(cm).setActiveNetworkInfo(null);
        send.performClick();
        assertEquals("Ошибка соединения", latestAlertTitle());
        assertFalse(BasketManager.getInstance().getItems().isEmpty());
    }
}
