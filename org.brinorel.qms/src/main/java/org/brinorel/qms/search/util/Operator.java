package org.brinorel.qms.search.util;

/**
 * The comparisons a search criterion can make.
 */
public enum Operator {

	/**
	 * The label is what toString returns and what the user sees; the query builder switches on the
	 * constant, not on the label.
	 */
	EQ("="), //$NON-NLS-1$
	NE("<>"), //$NON-NLS-1$
	LIKE("like"), //$NON-NLS-1$
	NOT_LIKE("not like"), //$NON-NLS-1$
	GT(">"), //$NON-NLS-1$
	GTE(">="), //$NON-NLS-1$
	LT("<"), //$NON-NLS-1$
	LTE("<="); //$NON-NLS-1$

	private final String label;

	private Operator(String label) {
		this.label = label;
	}

	/**
	 * @return the operators offered for text fields
	 */
	public static Operator[] alphaValues() {
		// Returns a new array on each call, so a caller may change it without affecting the
		// others.
		return new Operator[] { EQ, NE, LIKE, NOT_LIKE };
	}

	/**
	 * @return the operators offered for numbers and dates
	 */
	public static Operator[] numValues() {
		return new Operator[] { EQ, NE, GT, GTE, LT, LTE };
	}

	/**
	 * @return the label shown to the user
	 */
	@Override
	public String toString() {
		return label;
	}
}
