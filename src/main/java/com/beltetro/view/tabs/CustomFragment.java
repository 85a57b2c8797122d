/*
 * Wraps one tab's view in a Fragment. The view is built by reflection from a class with a single
 * Context constructor. Views that extend AbstractTabbedView then receive the tab's params, folder
 * and name, and get their badge set up. Reflection failures are printed and leave the page without
 * a view. When the page's view is destroyed, the tabbed view's onDestroy runs first.
 */
package com.beltetro.view.tabs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beltetro.view.updated.AbstractTabbedView;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class CustomFragment extends Fragment {

    private Class viewClazz;
    private String tabName = null;
    private Serializable[] params;
    private ITabFolder folder;

    public CustomFragment(Class view, String key, Serializable[] params, ITabFolder folder) {
        viewClazz = view;
        tabName = key;
        this.params = params;
        this.folder = folder;
    }

    /**
     * Leaves viewClazz null, so a fragment built this way shows no view.
     */
    public CustomFragment() {
    }

    protected View instantiateView() throws NoSuchMethodException, InvocationTargetException, IllegalAccessException,
        java.lang.InstantiationException {
        if (viewClazz == null)
            return null;
        Constructor<?> dcl = viewClazz.getDeclaredConstructor(Context.class);
        View view = (View) dcl.newInstance(getActivity());
        // init must run before initBadge; other View classes are returned as constructed.
        if (AbstractTabbedView.class.isAssignableFrom(viewClazz)) {
            ((AbstractTabbedView) view).init(params, folder, tabName, getActivity());
            ((AbstractTabbedView) view).initBadge();
        }
        return view;
    }

    /**
     * Kept so that clear and onDestroyView reach the same instance that onCreateView returned.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            view = instantiateView();
            return view;
        } catch (NoSuchMethodException e) {
            e.printStackTrace(System.err);
        } catch (InvocationTargetException e) {
            e.printStackTrace(System.err);
        } catch (IllegalAccessException e) {
            e.printStackTrace(System.err);
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace(System.err);
        }
        return null;
    }

    /**
     * Needs the host to be a CommonTabActivity, whose unbindDrawables then strips the view tree.
     */
    public void clear(){
        if(view instanceof AbstractTabbedView){
            ((AbstractTabbedView) view).onDestroyCaches();
        }
        ((CommonTabActivity)getActivity()).unbindDrawables(view);
    }    

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if(view instanceof AbstractTabbedView){
            ((AbstractTabbedView) view).onDestroy();
        }
        super.onDestroyView();
    }

}
