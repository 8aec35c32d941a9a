/*
 * Holds one property name and a direction, made only through asc and dec because the constructor
 * is private; dec sets ascending to false.
 */
package org.brinorel.qms.hibernate.dao;

/**
 * The order of a query's rows by one property.
 */
public class Order {

	private final String field;

	private final boolean ascending;

	private Order(String field, boolean ascending) {
		this.field = field;
		this.ascending = ascending;
	}

	public static Order asc(String field) {
		return new Order(field, true);
	}

	public static Order dec(String field) {
		return new Order(field, false);
	}

	public String getField() {
		return field;
	}

	public boolean isAscending() {
		return ascending;
	}
}
