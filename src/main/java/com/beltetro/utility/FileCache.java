package com.beltetro.utility;

import android.content.Context;

import java.io.File;

/**
 * Downloaded pictures as files in the application's cache dir, one file per url.
 */
public class FileCache {

    private File cacheDir;

    public FileCache(Context context) {
        cacheDir = context.getCacheDir();
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * The file may not exist yet; the url's hash code names it.
     */
    public File getFile(String url) {
        // Urls with equal hash codes get the same file name. A negative hash gives a name with a
        // leading minus.
        return new File(cacheDir, String.valueOf(url.hashCode()));
    }

    public void clear() {
        File[] files = cacheDir.listFiles();
        // listFiles returns null when the dir can't be listed, and then nothing is deleted.
        if (files == null) {
            return;
        }
        for (File f : files) {
            f.delete();
        }
    }

}
