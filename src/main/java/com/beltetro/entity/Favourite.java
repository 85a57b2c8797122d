/*
 * Keeps list items with unique ids in the order added.
 */
package com.beltetro.entity;

import java.util.ArrayList;

public class Favourite {
	private ArrayList<ListItem> items;

	public Favourite() {
		items = new ArrayList<ListItem>();
	}
	
	/**
	 * An item whose id is already present is ignored, not replaced.
	 */
	public void addDish(ListItem newItem) {
		for (ListItem item : items) {
			if (newItem.getId() == item.getId())
				return;
		}
		items.add(newItem);
	}
	
	public ArrayList<ListItem> getDishes() {
		return items;
	}
	
	/**
	 * Position is the insertion index; an out-of-range value throws IndexOutOfBoundsException.
	 */
	public ListItem get(int position) {
		return items.get(position);
	}
	
	public static void load() {
		
	}

	public boolean contains(ListItem item) {
		for (ListItem d : items) {
			if (item.getId() == d.getId())
				return true;
		}
		return false;
	}

	public void removeDish(ListItem item) {
		for (ListItem i : items) {
			if (item.getId() == i.getId()) {
				items.remove(i);
				break;
			}
		}
	}
	
	public void clearFavourites() {
		items.clear();
	}

}
