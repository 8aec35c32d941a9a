/*
 * Two match choices whose literals equal their constant names, numbered 0 and 1.
 */
package org.brinorel.qms.expression;

import org.eclipse.emf.common.util.Enumerator;

/**
 * Whether any answer or all answers must match.
 */
public enum MatchType implements Enumerator {
	/**
	 * ANYANSWER is the literal ExpressionFactory gives as the match of statements and expressions.
	 */
	ANYANSWER(0, "ANYANSWER"), ALLANSWERS(1, "ALLANSWERS");

	private final int value;

	private final String literal;

	private MatchType(int value, String literal) {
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
