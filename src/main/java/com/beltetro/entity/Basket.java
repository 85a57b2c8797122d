/*
 * Holds dishes in the order added and totals their price. contains, getDish and removeDish match
 * by getId. addDish uses ListItem's equals and replaces an equal entry in place.
 */
package com.beltetro.entity;

import java.util.ArrayList;

public class Basket {
	private ArrayList<ListItem> dishes;

	public Basket() {
		dishes = new ArrayList<ListItem>();
	}
	
	public void addDish(ListItem dish) {
		if (dishes.contains(dish)) {
			int iof = dishes.indexOf(dish);
			dishes.set(iof, dish);
		} else {
			dishes.add(dish);
		}
	}
	
	/**
	 * Returns the live list, so changes made through it alter the basket.
	 */
	public ArrayList<ListItem> getDishes() {
		return dishes;
	}
	
	public void clearBasket() {
		dishes.clear();
	}
	
	public boolean contains(ListItem dish) {
		for (ListItem d : dishes) {
			if (dish.getId() == d.getId())
				return true;
		}
		return false;
	}
	
	public boolean contains(int id) {
		for (ListItem d : dishes) {
			if (id == d.getId())
				return true;
		}
		return false;
	}
	
	public static void load() {
		
	}
	
	public float getPrice() {
		float price = 0;
		for (ListItem d : dishes) {
			// For example, two at 150 plus one at 99.5 gives 399.5.
			price += d.getPrice() * d.getQuantity();
		}
		return price;
	}
	
	public String getPriceString() {
		float price = getPrice();
		// The fraction is truncated, so 399.5 becomes "399".
		String priceString = String.format("%d", (int) price);
		return priceString;
	}

	public void removeDish(ListItem dish) {
		for (ListItem d : dishes) {
			if (dish.getId() == d.getId()) {
				dishes.remove(d);
				// Stopping right after the removal avoids iterating further over the modified
				// list.
				break;
			}
		}
	}

	public ListItem getDish(int id) {
		for (ListItem d : dishes) {
			if (id == d.getId()) {
				return d;
			}
		}
		return null;
	}

}
