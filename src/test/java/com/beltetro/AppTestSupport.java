package com.beltetro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.beltetro.control.BasketManager;
import com.beltetro.control.FavouritesManager;
import com.beltetro.control.images.ImagesLoadingManager;
import com.beltetro.view.custom.R;
import com.beltetro.view.tabs.CommonTabActivity;
import com.beltetro.view.updated.DishView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import shop.ShopServer;

/** Shared steps of the app's tests: the shop stand-in, the launcher start and waiting for background work. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /**
     * Starts the shop stand-in and drops the app's singletons, which would otherwise outlive the
     * application of an earlier test in the same sandbox.
     */
    public static void begin() throws Exception {
        ShopServer.start();
        // Each listed class must declare a static field named instance, or getDeclaredField fails
        // the test. A static field takes null as its receiver.
        for (Class<?> c : new Class<?>[] {BasketManager.class, FavouritesManager.class, ImagesLoadingManager.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Starts the tab screen as the launcher does: a MAIN intent with no extras. */
    public static CommonTabActivity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), CommonTabActivity.class);
        return launch(main);
    }

    public static CommonTabActivity launch(Intent intent) {
        // setup runs create, start and resume. idle then runs the work those steps posted to the
        // main thread.
        CommonTabActivity a = Robolectric.buildActivity(CommonTabActivity.class, intent).setup().get();
        idle();
        return a;
    }

    /** Taps a catalogue row of the root list (once its page is there) and opens the screen it starts. */
    public static CommonTabActivity openRootRow(int position) throws Exception {
        CommonTabActivity root = launch();
        ListView list = (ListView) root.findViewById(R.id.customList);
        // Rows arrive in pages, so the tap waits until the adapter holds the tapped position.
        // Otherwise getView would be asked for a row it doesn't have.
        waitFor("the root page", () -> list.getAdapter().getCount() > position);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return openNext(root);
    }

    /** Saves two of the dish in that root row through its dish page, then shows the basket tab there. */
    public static CommonTabActivity basketWithTwoOf(int row) throws Exception {
        CommonTabActivity a = openRootRow(row);
        DishView dish = find(a.getWindow().getDecorView(), DishView.class);
        // Plus is tapped once before add. The basket tests expect a quantity of 2 from this.
        dish.findViewById(R.id.buttonPlus).performClick();
        dish.findViewById(R.id.buttonAdd).performClick();
        // Index 1 is the basket tab.
        showTab(a, 1);
        return a;
    }

    /** Taps the tab with that index. */
    public static void showTab(CommonTabActivity a, int index) {
        a.getTabControl().getChildAt(index).performClick();
        idle();
    }

    /** Opens the screen that the activity started last, as the system would. */
    public static CommonTabActivity openNext(CommonTabActivity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen was started", next != null);
        return launch(next);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background threads finish their work. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is 15 s of wall time. The condition is checked before the deadline, so a
        // condition met late still passes.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // This advances the paused main looper by 20 ms and runs what falls due. The sleep
            // then gives real background threads time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Whether the image view shows a picture other than the loader's stub. */
    public static boolean loaded(ImageView view) {
        Bitmap stub = ImagesLoadingManager.getInstance(view.getContext()).getLoader().defaultBitmap;
        // The stub is compared by identity, so any other bitmap counts as loaded.
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != stub;
    }

    /** The first view of the given type in the tree under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        // The search is depth-first and checks root itself first, so the topmost match in tree
        // order wins.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }
}
