package org.brinorel.qms.hibernate.dao;

/**
 * The page of rows a query returns: the first row (from 0) and the number of rows.
 */
public class PagingModel {

	private int start;

	private int maxLength;

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getMaxLength() {
		return maxLength;
	}

	/**
	 * CriteriaQuery takes 0 or less as no limit; start counts rows from 0.
	 */
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
}
