/*
 * Lists the three kinds a demographic property can have, each with a number and the lowercase
 * literal that toString returns.
 */
package org.brinorel.qms.entity.demographic;

import org.eclipse.emf.common.util.Enumerator;

/**
 * The kind of a demographic property.
 */
public enum Display implements Enumerator {
	/**
	 * The numbers follow declaration order, 0 to 2.
	 */
	TEXT(0, "text"), DATE(1, "date"), NUMBER(2, "number"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private final int value;

	private final String literal;

	private Display(int value, String literal) {
		this.value = value;
		this.literal = literal;
	}

	public int getValue() {
		return value;
	}

	public String getName() {
		return name();
	}

	public String getLiteral() {
		return literal;
	}

	/**
	 * @return the literal
	 */
	@Override
	public String toString() {
		return literal;
	}
}
