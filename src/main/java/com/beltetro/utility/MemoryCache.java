package com.beltetro.utility;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Loaded pictures by url; shared by the loader's pool threads, so every call is synchronized.
 */
public class MemoryCache {

    /**
     * Each single call is atomic, but a get followed by a put is not, so two threads may load the
     * same url and the last put wins. Entries go only through clear.
     */
    private Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

    public Bitmap get(String url) {
        return cache.get(url);
    }

    public void put(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }

    public void clear() {
        cache.clear();
    }

    public void clear(String url) {
        cache.remove(url);
    }

}
