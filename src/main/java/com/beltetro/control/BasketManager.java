/*
 * Keeps one shared Basket behind a lazily created singleton and tells registered listeners about
 * each change. add, remove and clear first change the Basket, then call handle(), which calls
 * doHandleChanging on every listener in the order they were added. update does nothing and
 * notifies no one, and remove returns the item it was given whether or not it was present.
 */
package com.beltetro.control;

import com.beltetro.entity.Basket;
import com.beltetro.entity.ListItem;

import java.util.ArrayList;
import java.util.List;

public class BasketManager implements IListItemManager, IListenable {

	private static BasketManager instance;
	private static int count = 1;
	private int id = 0;
	private List<IValueChangeListener> listeners = new ArrayList<IListenable.IValueChangeListener>();	
    private Basket basket;

	private BasketManager() {
		// count starts at 1 and grows with each construction, so the single instance gets id 1.
		id = count++;
		this.basket = new Basket();
	}

	public static BasketManager getInstance() {

		synchronized (BasketManager.class) {
			if (instance == null) {
				instance = new BasketManager();
			}
		}
		return instance;
	}

	public void add(ListItem item) {
		this.basket.addDish(item);
		handle();
	}

	public void update(ListItem item) {
		//TODO: not implemented yet
	}

	public ListItem remove(ListItem item) {
		this.basket.removeDish(item);
		handle();
		return item;
	}

	public List<ListItem> getItems() {
		return this.basket.getDishes();
	}

	public void clear() {
		this.basket.clearBasket();
		handle();
	}

	public Basket getBasket() {
		return basket;
	}

	public void addValueChangeListener(IValueChangeListener listener) {
		listeners.add(listener);
	}

	public void removeValueChangeListener(IValueChangeListener listener) {
		listeners.remove(listener);		
	}

	public void handle() {
		for (IValueChangeListener listener : listeners) {
			listener.doHandleChanging();
		}
	}	

}
