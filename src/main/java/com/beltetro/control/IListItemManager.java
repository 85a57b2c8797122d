/*
 * Common contract for a collection of ListItem entries that can be added, updated, removed, listed
 * and cleared.
 */
package com.beltetro.control;

import com.beltetro.entity.ListItem;

import java.util.List;

public interface IListItemManager {
	
	void add(ListItem item);
	
	void update(ListItem item);
	
	ListItem remove(ListItem item);
	
	List<ListItem> getItems();
	
	void clear();	

}
