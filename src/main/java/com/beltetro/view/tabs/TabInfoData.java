/*
 * Holds the setup of a tab folder: an ordered map from string keys to view classes, an ordered map
 * of icon resource ids, the selected tab index, argument arrays keyed by string, and an int code.
 * The clone copies each of the three maps into a new LinkedHashMap in the source's iteration
 * order. Adding or removing entries on the copy leaves the source maps alone. The values
 * themselves (classes, icon ids, argument arrays) stay shared between both objects.
 */
package com.beltetro.view.tabs;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class TabInfoData implements Serializable, Cloneable{

	/**
	 * The insertion order of this map is the tab order.
	 */
	protected LinkedHashMap<String,Class> tabs;
	protected int selectedTab;
	protected Map<String,Serializable[]> params;
	protected int code;
	
	
	public void setTabs(LinkedHashMap<String,Class> tabs){
		this.tabs = tabs;
	}
	
	public LinkedHashMap<String,Class> getTabs(){
		return tabs;
	}
	
	public int getSelectedTab(){
		return selectedTab;
	}
	
	public Map<String,Serializable[]> getParams(){
		return params;
	}
	
	private LinkedHashMap<String,Integer> icons;
	
	public LinkedHashMap<String, Integer> getIcons() {
		return icons;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}



	public TabInfoData(int code,LinkedHashMap<String,Integer> icons, LinkedHashMap<String,Class> tabs, int selectedTab, Map<String,Serializable[]> params){
		
		this.icons = icons;
		this.tabs = tabs;
		this.selectedTab = selectedTab;
		this.params = params;
		this.code = code;
	};
	
	@Override
	public TabInfoData clone(){
		LinkedHashMap<String, Class> nTabs = new LinkedHashMap<String, Class>();
		nTabs.putAll(tabs);
		
		Map<String, Serializable[]> nParams = new LinkedHashMap<String, Serializable[]>();
		nParams.putAll(params);
		LinkedHashMap<String,Integer> nIcons = new LinkedHashMap<String,Integer>();
		nIcons.putAll(icons);
		
		TabInfoData clone = new TabInfoData(code, nIcons, nTabs, selectedTab, nParams);
		
		return clone;
		
	}

}
