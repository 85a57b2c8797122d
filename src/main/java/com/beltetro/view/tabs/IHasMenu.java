package com.beltetro.view.tabs;

import android.view.Menu;
import android.view.MenuItem;

/**
 * Lets a tab view supply and handle the options menu for its page.
 */
public interface IHasMenu {
    boolean onItemSelected(int featureId, MenuItem item);
    boolean onCreateMenu(Menu menu);
}
