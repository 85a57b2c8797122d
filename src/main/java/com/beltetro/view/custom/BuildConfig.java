package com.beltetro.view.custom;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
