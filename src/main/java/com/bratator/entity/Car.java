/*
 * Holds one car's five fields as plain strings with getters and setters. Nothing is checked or
 * converted, so a car_status other than "1" or "0" is kept as given.
 */
package com.bratator.entity;

/** One of the user's cars; car_status "1" is the selected car, "0" any other. */
public class Car {
	/**
	 * All five start null and stay null until their setter runs.
	 */
	private String id, title, car_no, car_status, product_name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCar_no() {
		return car_no;
	}

	public void setCar_no(String car_no) {
		this.car_no = car_no;
	}

	public String getCar_status() {
		return car_status;
	}

	public void setCar_status(String car_status) {
		this.car_status = car_status;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}
}
