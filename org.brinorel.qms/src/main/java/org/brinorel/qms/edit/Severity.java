/*
 * Ranks edit errors as INFO, WARNING or FATAL, with values 0 to 2; the literal, also returned by
 * toString, spells each in an edit document.
 */
package org.brinorel.qms.edit;

import org.eclipse.emf.common.util.Enumerator;

/**
 * How grave an edit error is.
 */
public enum Severity implements Enumerator {
	INFO(0, "INFO"), WARNING(1, "WARNING"), FATAL(2, "FATAL");

	private final int value;

	private final String literal;

	private Severity(int value, String literal) {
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
