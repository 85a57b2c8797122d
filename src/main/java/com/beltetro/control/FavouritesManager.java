/*
 * Keeps one shared Favourite list behind a singleton that getInstance creates on first use under
 * the class lock. add, remove and clear change the Favourite and then call handle(), which runs
 * doHandleChanging on each listener in registration order; update does nothing and sends no
 * notice. remove returns the item it was given, whether or not it was in the list.
 */
package com.beltetro.control;

import com.beltetro.entity.Favourite;
import com.beltetro.entity.ListItem;

import java.util.ArrayList;
import java.util.List;

public class FavouritesManager implements IListItemManager, IListenable {

	private static FavouritesManager instance;
	private List<IValueChangeListener> listeners = new ArrayList<IListenable.IValueChangeListener>();
	private Favourite favourite;

	public static FavouritesManager getInstance() {
		synchronized (FavouritesManager.class) {
			if (instance == null) {
				instance = new FavouritesManager();
			}
		}
		return instance;
	}

	private FavouritesManager() {
		favourite = new Favourite();
	}

	public void add(ListItem item) {
		favourite.addDish(item);
		handle();
		
	}

	public void update(ListItem item) {
		// TODO not implemented
		
	}

	public ListItem remove(ListItem item) {
		favourite.removeDish(item);
		handle();
		return item;
	}

	public List<ListItem> getItems() {
		return favourite.getDishes();
	}

	public void clear() {
		favourite.clearFavourites();
		handle();
		
	}
	
	public Favourite getFavourite() {
		return favourite;
	}

	public void addValueChangeListener(IValueChangeListener listener) {
		listeners.add(listener);
		
	}

	public void removeValueChangeListener(IValueChangeListener listener) {
		listeners.remove(listener);		
	}

	/**
	 * Listeners run on the calling thread, one after another.
	 */
	public void handle() {
		for (IValueChangeListener listener : listeners) {
			listener.doHandleChanging();
		}
		
	}

}
