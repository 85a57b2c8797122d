/*
 * Hosts a ViewPager of tab pages with a TabPageIndicator, built from a TabInfoData passed in the
 * launch intent or from four default tabs. Tabs are keyed by title in insertion-ordered maps, so a
 * tab's position is its key's index. switchTabView does not change this screen: it clones the tab
 * data, swaps one entry and starts a new CommonTabActivity with the copy. Menu events go to the
 * current page's view, and search requests go to registered handlers.
 */
package com.beltetro.view.tabs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.beltetro.view.custom.R;
import com.beltetro.view.updated.BasketView;
import com.beltetro.view.updated.CategoryListView;
import com.beltetro.view.updated.FavouriteView;
import com.beltetro.view.updated.MapPointsView;
import com.viewpagerindicator.TabPageIndicator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class CommonTabActivity extends FragmentActivity implements ITabFolder {
    public static final String INIT_INFO = "init_info";
    private ViewPager pager;
    private TabPageIndicator indicator;
    /**
     * Tab layout for this screen; switchTab reads it and switchTabView clones it.
     */
    private TabInfoData info;
    private CustomPageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabs);
        Intent i = getIntent();
        // A missing extra, or any value that is not a TabInfoData, falls back to the default tabs.
        Serializable initInfo = i.getSerializableExtra(INIT_INFO);
        if (initInfo instanceof TabInfoData) {
            info = (TabInfoData) initInfo;
        } else {
            info = buildDefaultTabs();
        }
        // The adapter gets this activity as its ITabFolder, so pages can call back into switchTab,
        // switchTabView, getTabControl and performFinish.
        adapter = new CustomPageAdapter(getSupportFragmentManager(), info, this);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // A negative selected index leaves the indicator's default selection in place.
        int st = info.getSelectedTab();
        if (st >= 0) {
            indicator.onPageSelected(st);
        }
    }

    /**
     * Titles key both maps. The adapter reads icons by position, so both maps must list the same
     * titles in the same order.
     */
    protected TabInfoData buildDefaultTabs() {
        LinkedHashMap<String, Class> defTabs = new LinkedHashMap<String, Class>() {
            {
                put("Каталог", CategoryListView.class);
                put("Корзина", BasketView.class);
                put("Избранное", FavouriteView.class);
                put("Координаты", MapPointsView.class);
            }
        };
        LinkedHashMap<String, Integer> iconIDs = new LinkedHashMap<String, Integer>() {
            {
                put("Каталог", R.drawable.home_60);
                put("Корзина", R.drawable.basket_60);
                put("Избранное", R.drawable.favourites_60);
                put("Координаты", R.drawable.maps_60);
            }
        };
        return new TabInfoData(0, iconIDs, defTabs, 0, new HashMap<String, Serializable[]>());
    }

    /**
     * The position is the title's index in the tab map's key order, so the third default title
     * gives 2. An unknown title falls back to the stored selected tab.
     */
    public void switchTab(String name) {
        Set<String> ks = info.getTabs().keySet();
        ArrayList<String> lst = new ArrayList<String>(ks);
        int iof = lst.indexOf(name);
        if (iof == -1) {
            iof = info.getSelectedTab();
        }
        indicator.onPageSelected(iof);
    }

    /**
     * The copy keeps the same tab order, with currTabName's entry replaced by nextTabName and
     * nextTabClz. Its params move to the new name and that tab is selected.
     */
    public void switchTabView(Class nextTabClz, String nextTabName, Serializable[] params, String currTabName) {
        System.out.println("NxtTab: " + nextTabClz.getName());
        // counter is static, so request codes grow across all instances: the first call in the
        // process uses 101, the next 102.
        counter++;
        int code = counter + 100;
        // Works on a clone so this activity's own info stays as it was.
        TabInfoData copy = info.clone();
        LinkedHashMap<String, Class> ts = replaceMapValue(copy.getTabs(), nextTabName, nextTabClz, currTabName);
        copy.setTabs(ts);
        copy.getParams().remove(currTabName);
        copy.getParams().put(nextTabName, params);
        Set<String> ks = ts.keySet();
        // The replaced tab stands at the old position under nextTabName.
        int iof = Arrays.asList(ks.toArray(new String[ks.size()])).indexOf(nextTabName);
        copy.selectedTab = iof;
        copy.setCode(code);
        Intent i = new Intent(this, CommonTabActivity.class);
        Bundle extras = i.getExtras();
        if (extras == null) {
            i.putExtra(CommonTabActivity.INIT_INFO, copy);
        } else {
            extras.putSerializable(CommonTabActivity.INIT_INFO, copy);
        }
        startActivityForResult(i, code);
    }

    public void performFinish() {
        finish();
    }

    public ViewGroup getTabControl() {
        return indicator.getmTabLayout();
    }

    /**
     * Rebuilds the map in the original order, putting newKey and newVal where oldK stood. If oldK
     * is absent the result matches the input. If newKey is already another key, LinkedHashMap
     * keeps that key's first position, so the result has one entry fewer.
     */
    private <K, V> LinkedHashMap<K, V> replaceMapValue(LinkedHashMap<K, V> map, K newKey, V newVal, K oldK) {
        LinkedHashMap<K, V> newMap = new LinkedHashMap<K, V>();
        for (K key : map.keySet()) {
            if (key.equals(oldK)) {
                newMap.put(newKey, newVal);
            } else {
                newMap.put(key, map.get(key));
            }
        }
        return newMap;
    }

    @Override
    protected void onDestroy() {
        // The adapter clears its cached fragments and the search handlers are dropped before the
        // activity is destroyed.
        adapter.clear();
        searchHandlers.clear();
        super.onDestroy();
        System.gc();
    }

    /**
     * Walks the view tree depth first. It detaches each background drawable's callback, then
     * empties each ViewGroup after its children have been visited.
     */
    void unbindDrawables(View view) {
        if (view != null) {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                if (view instanceof AdapterView<?>) {
                    @SuppressWarnings("rawtypes")
                    AdapterView v = (AdapterView) view;
                    v.destroyDrawingCache();
                    // AdapterView rejects removeAllViews with an UnsupportedOperationException, so
                    // the layout-only variant is used here.
                    v.removeAllViewsInLayout();
                } else {
                    ((ViewGroup) view).removeAllViews();
                }
            }
        }
    }

    /**
     * Handlers notified by onSearchRequested; addSearchHandler skips duplicates, so each handler
     * runs once per search.
     */
    protected List<ISearchEventHandler> searchHandlers = new ArrayList<ISearchEventHandler>();

    public void addSearchHandler(ISearchEventHandler h) {
        if (!searchHandlers.contains(h)) {
            searchHandlers.add(h);
        }
    }

    public void removeSearchHandler(ISearchEventHandler h) {
        searchHandlers.remove(h);
    }

    /**
     * Returns false after notifying every handler, reporting that no system search was started.
     */
    public boolean onSearchRequested() {
        if (searchHandlers != null) {
            for (ISearchEventHandler h : searchHandlers) {
                h.performSearching();
            }
        }
        return false;
    }

    public interface ISearchEventHandler {
        public void performSearching();
    }


    private static int counter = 0;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt from the current page before each display, so its items follow the
        // page that is shown.
        return onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The tab view is the first child of the current page's view.
        int position = pager.getCurrentItem();
        View view = pageView(position);
        if (view instanceof ViewGroup) {
            View tabView = ((ViewGroup) view).getChildAt(0);
            if (tabView instanceof IHasMenu) {
                return ((IHasMenu) tabView).onCreateMenu(menu);
            }
        }
        // Returns true when the page has no IHasMenu view, so the menu is still shown.
        return true;
    }

    /**
     * The view of the page at that position, found through its fragment: the pager's children
     * follow the order the pages were added in, not their positions.
     */
    private View pageView(int position) {
        // The tag follows FragmentPagerAdapter's naming of pages by container id and item id, and
        // the item id here is the position.
        Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        return page == null ? null : page.getView();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int position = pager.getCurrentItem();
        View view = pageView(position);
        if (view instanceof ViewGroup) {
            View tabView = ((ViewGroup) view).getChildAt(0);
            if (tabView instanceof IHasMenu) {
                return ((IHasMenu) tabView).onItemSelected(featureId, item);
            }
        }
        // Returns true, marking the item as handled, when the page has no IHasMenu view.
        return true;
    }


}
