package com.beltetro.entity;

import android.graphics.Bitmap;

/**
 * One catalogue node: a category (negative price) or a dish. Items are equal when their ids are,
 * so a basket or a page finds the same item again.
 */
public class ListItem {
	private int id;
	private int parentId;
	private String name;
	private float price;
	private int quantity;
	private boolean hasChild;
	private String description;
	private String pictureUrl;
	/**
	 * Big picture urls joined by StringArraySerializer.
	 */
	private String bigPictureUrls;
	private int pictureNumber;
	private int sortWeight;
	private Bitmap picture;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public boolean isHasChild() {
		return hasChild;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public String getBigPictureUrls() {
		return bigPictureUrls;
	}

	public void setBigPictureUrls(String bigPictureUrls) {
		this.bigPictureUrls = bigPictureUrls;
	}

	public int getPictureNumber() {
		return pictureNumber;
	}

	public void setPictureNumber(int pictureNumber) {
		this.pictureNumber = pictureNumber;
	}

	public int getSortWeight() {
		return sortWeight;
	}

	public void setSortWeight(int sortWeight) {
		this.sortWeight = sortWeight;
	}

	/**
	 * The picture is only held once it was loaded; until then the url is used.
	 */
	public boolean hasPicture() {
		return picture != null;
	}

	public Bitmap getPicture() {
		return picture;
	}

	/**
	 * Only id counts. Two items with the same id but a different quantity or price are equal, so
	 * id must not change while the item sits in a hash set or map.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// getClass is used rather than instanceof, so a subclass instance never equals a plain
		// ListItem.
		if (o == null || getClass() != o.getClass()) return false;
		return id == ((ListItem) o).id;
	}

	@Override
	public int hashCode() {
		// This agrees with equals, because equal ids give equal hashes.
		return id;
	}
}
