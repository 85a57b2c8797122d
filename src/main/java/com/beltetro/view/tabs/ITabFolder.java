package com.beltetro.view.tabs;

import android.view.ViewGroup;

import java.io.Serializable;

/**
 * Callbacks that a tab view uses to reach its host: replace or switch tabs, finish the screen, and
 * get the tab bar.
 */
public interface ITabFolder {
    void switchTabView(Class nextTabClz, String nextTabName, Serializable[] params, String currTabName);
    void performFinish();
    ViewGroup getTabControl();
    void switchTab(String categoryTabName);
}
