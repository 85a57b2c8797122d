/*
 * Plain mutable holder for one delivery address: an int id and twelve String fields, each read and
 * written through its own getter and setter pair. No setter checks its value, so any String field
 * may be null or empty, and a new object has every String null.
 */
package com.beltetro.entity;

/**
 * A delivery address as stored by DBHelper.
 */
public class Address {
	/**
	 * Stays 0 until setId is called; nothing in this class assigns it otherwise.
	 */
	private int id;
	private String name;
	private String fio;
	private String phone;
	private String street;
	/**
	 * House, building, entrance, speaker, flat and floor numbers are all Strings, so a value is
	 * kept exactly as given, letters and leading zeros included, and no arithmetic is done on it.
	 */
	private String houseNumber;
	private String building1Number;
	private String building2Number;
	private String entranceNumber;
	private String ondoorSpeakerNumber;
	private String flatNumber;
	private String floorNumber;
	private String note;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// Every setter stores the reference it receives without trimming, copying or checking it.
		this.name = name;
	}

	public String getFio() {
		return fio;
	}

	public void setFio(String fio) {
		this.fio = fio;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getHouseNumber() {
		return houseNumber;
	}

	public void setHouseNumber(String houseNumber) {
		this.houseNumber = houseNumber;
	}

	public String getBuilding1Number() {
		return building1Number;
	}

	public void setBuilding1Number(String building1Number) {
		this.building1Number = building1Number;
	}

	public String getBuilding2Number() {
		return building2Number;
	}

	public void setBuilding2Number(String building2Number) {
		this.building2Number = building2Number;
	}

	public String getEntranceNumber() {
		return entranceNumber;
	}

	public void setEntranceNumber(String entranceNumber) {
		this.entranceNumber = entranceNumber;
	}

	public String getOndoorSpeakerNumber() {
		return ondoorSpeakerNumber;
	}

	public void setOndoorSpeakerNumber(String ondoorSpeakerNumber) {
		this.ondoorSpeakerNumber = ondoorSpeakerNumber;
	}

	public String getFlatNumber() {
		return flatNumber;
	}

	public void setFlatNumber(String flatNumber) {
		this.flatNumber = flatNumber;
	}

	public String getFloorNumber() {
		return floorNumber;
	}

	public void setFloorNumber(String floorNumber) {
		this.floorNumber = floorNumber;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
