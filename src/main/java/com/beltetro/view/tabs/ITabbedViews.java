package com.beltetro.view.tabs;

import android.app.Activity;

import java.io.Serializable;

/**
 * Contract for a tab view that receives its params, host folder, tab name and parent activity.
 */
public interface ITabbedViews {
    void init(Serializable[] initParams, ITabFolder tabFolder, String tabName, Activity parentActivity);
    Activity getActivity();
}
