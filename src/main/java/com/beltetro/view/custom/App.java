package com.beltetro.view.custom;

import android.app.Application;
import android.content.Context;

/**
 * The application; keeps its context for code that has none of its own.
 */
public class App extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // The context is set only here, so getContext returns null before the application is
        // created.
        context = this;
    }

    public static Context getContext() {
        return context;
    }

}
