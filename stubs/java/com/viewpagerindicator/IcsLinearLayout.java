/*
 * Stand-in for the ViewPagerIndicator fork this app was written against (not served by any
 * registry): only what the app calls.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The row that holds the tabs of a TabPageIndicator.
 */
public class IcsLinearLayout extends LinearLayout {
    public IcsLinearLayout(Context context) {
        super(context);
    }
}
