/*
 * Serializable value object for one map point: two double coordinates and four text fields, read
 * and set through plain accessors. Every field is a double or a String, so default Java
 * serialization covers all of them.
 */
package com.beltetro.entity;

import java.io.Serializable;

/**
 * One shop point for the map: coordinates in degrees and the texts of its card.
 */
public class GMapInfo implements Serializable {
	/**
	 * Unset coordinates stay 0.0, and no setter clamps latitude or longitude to any range.
	 */
	private double latitude;
	private double longitude;
	private String name;
	private String address;
	private String worktime;
	private String description;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getWorktime() {
		return worktime;
	}

	public void setWorktime(String worktime) {
		this.worktime = worktime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
