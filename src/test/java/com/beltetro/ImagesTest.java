/*
 * Checks the order in which ImagesLoadingManager delivers pictures to a registered handler. The
 * stub bitmap arrives first and synchronously, then the picture fetched from the shop server
 * arrives on the main looper. A second request is served from memory with only the picture. Once
 * the memory entry is cleared and the server is stopped, the picture is delivered from the file
 * cache. A path the server lacks leaves only the stub. request() gathers every delivered bitmap
 * into a list and asserts that each delivery happens on the main looper.
 */
package com.beltetro;

import static com.beltetro.AppTestSupport.idle;
import static com.beltetro.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.beltetro.control.images.IImageChangeHandler;
import com.beltetro.control.images.ImagesLoadingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ImagesTest {
    private Activity activity;
    private ImagesLoadingManager images;
    private Bitmap stub;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.begin();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        images = ImagesLoadingManager.getInstance(activity);
        // The stub is the loader's default bitmap, and later assertions compare against it by
        // identity.
        stub = images.getLoader().defaultBitmap;
    }

    /** Registers a handler that records what it is given, checking it runs on the UI thread. */
    private List<Bitmap> request(String url) {
        List<Bitmap> got = new ArrayList<Bitmap>();
        images.registerHandler(url, new IImageChangeHandler() {
            @Override
            public void presentationChanged(Bitmap bitmap) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                got.add(bitmap);
            }
        }, activity);
        return got;
    }

    @Test
    public void stubFirstThenTheShopsPictureThenMemoryThenTheFileCache() throws Exception {
        List<Bitmap> first = request("/img/foto2.png");
        // The stub is already in the list when registerHandler returns.
        assertEquals(List.of(stub), first);
        waitFor("the picture", () -> first.size() == 2);
        Bitmap picture = first.get(1);
        assertNotSame(stub, picture);
        assertEquals(64, picture.getWidth());

        // A memory hit delivers exactly one callback, synchronously, carrying the same Bitmap
        // instance.
        assertEquals(List.of(picture), request("/img/foto2.png"));

        // Clearing the memory entry and stopping the server leaves the file cache as the only
        // source for the second delivery; finally restarts the server for the tests that follow.
        images.clearCache("/img/foto2.png");
        ShopServer.stop();
        try {
            List<Bitmap> fromFile = request("/img/foto2.png");
            waitFor("the picture from the file cache", () -> fromFile.size() == 2);
            assertNotSame(stub, fromFile.get(1));
            assertEquals(64, fromFile.get(1).getWidth());
        } finally {
            ShopServer.start();
        }
    }

    @Test
    public void aPathTheShopDoesNotHaveLeavesTheStub() throws Exception {
        List<Bitmap> missing = request("/img/none.png");
        List<Bitmap> present = request("/img/foto3.png");
        waitFor("the other picture", () -> present.size() == 2);
        // After the other picture has arrived, the extra wait and idle() give the missing path
        // time to deliver anything more before the list is checked.
        Thread.sleep(500);
        idle();
        assertEquals(List.of(stub), missing);
    }

    @Test
    public void picturesStillLoadAfterNeedToUpdatePresentations() throws Exception {
        // Requests made after needToUpdatePresentations must still receive a real picture, not
        // just the stub.
        images.needToUpdatePresentations();
        List<Bitmap> got = request("/img/foto1.png");
        waitFor("the picture", () -> got.size() == 2 && got.get(1) != stub);
    }
}
