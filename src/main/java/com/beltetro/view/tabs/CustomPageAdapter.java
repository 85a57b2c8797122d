/*
 * Serves tab pages to the ViewPager from a TabInfoData. Position i maps to the i-th entry of the
 * tabs map in iteration order, giving the page title and the view class, and through the title the
 * page's params. Icons are looked up by the same position in the icons map. Each getItem call
 * creates a new CustomFragment that carries this adapter's folder.
 */
package com.beltetro.view.tabs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class CustomPageAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

    private TabInfoData tabs;
    private ITabFolder folder;
    private Map<Class, Fragment> fragmentsCache = new LinkedHashMap<Class, Fragment>();

    public CustomPageAdapter(FragmentManager fm, TabInfoData tabs, ITabFolder folder) {
        super(fm);
        this.tabs = tabs;
        this.folder = folder;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = null;
        int count = getCount();
        // Out-of-range positions return null instead of a fragment.
        if (i >= 0 && i < count) {
            Map.Entry<String, Class> entry = (Map.Entry<String, Class>) getEntryUsingID(tabs.getTabs(), i);
            Class clz = tabs.getTabs().get(entry.getKey());
            fragment = getFragment(clz, entry.getKey(), tabs.getParams().get(entry.getKey()));
        }

        return fragment;
    }

    /**
     * Copies the entry set into an array for positional access, so each lookup costs time linear
     * in the map size.
     */
    private Object getEntryUsingID(Map map, int i) {
        Object[] es = map.entrySet().toArray();
        return es[i];
    }

    private Fragment getFragment(Class clz, String key, Serializable[] serializables) {
        return new CustomFragment(clz, key, serializables,folder);
    }

    @Override
    public int getIconResId(int position) {
        Map.Entry<String, Integer> entryUsingID = (Map.Entry<String, Integer>) getEntryUsingID(tabs.getIcons(), position);
        return entryUsingID.getValue();
    }

    @Override
    public int getCount() {
        return tabs.getTabs().size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Map.Entry<String, Class> entry = (Map.Entry<String, Class>) getEntryUsingID(tabs.getTabs(), position);
        return entry.getKey();
    }

    /**
     * Lets each cached CustomFragment release its view before the cache is emptied.
     */
    public void clear() {
        for (Fragment f : fragmentsCache.values()) {
            if(f instanceof CustomFragment){
                ((CustomFragment)f).clear();
            }
        }
        fragmentsCache.clear();
    }

}
