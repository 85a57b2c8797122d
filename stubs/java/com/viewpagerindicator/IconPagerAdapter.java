/*
 * Stand-in for the ViewPagerIndicator fork this app was written against (not served by any
 * registry): only what the app calls.
 */
package com.viewpagerindicator;

/**
 * A pager adapter that gives each page an icon for its tab.
 */
public interface IconPagerAdapter {
    int getIconResId(int index);

    int getCount();
}
