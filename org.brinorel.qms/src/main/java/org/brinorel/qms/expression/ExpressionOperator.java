/*
 * Fourteen comparisons, each with a number and a mixed-case literal that toString returns instead
 * of the constant name.
 */
package org.brinorel.qms.expression;

import org.eclipse.emf.common.util.Enumerator;

/**
 * The comparison of an expression; the literals name the engine's operators.
 */
public enum ExpressionOperator implements Enumerator {
	/**
	 * The numbers follow declaration order, 0 to 13, not comparison pairs: GREATER_THAN_EQUAL is
	 * 10 although GREATER_THAN is 1.
	 */
	LESS_THAN(0, "Less_Than"), GREATER_THAN(1, "Greater_Than"), EQUAL(2, "Equal"), NOT_EQUAL(3, "Not_Equal"),
	CONTAINS_ALL(4, "Contains_All"), NOT_CONTAINS_ALL(5, "Not_Contains_All"), CONTAINS_ANY(6, "Contains_Any"),
	NOT_CONTAINS_ANY(7, "Not_Contains_Any"), BETWEEN(8, "Between"), NOT_BETWEEN(9, "Not_Between"),
	GREATER_THAN_EQUAL(10, "Greater_Than_Equal"), LESS_THAN_EQUAL(11, "Less_Than_Equal"), NOT_EMPTY(12, "Not_Empty"),
	EMPTY(13, "Empty");

	private final int value;

	private final String literal;

	private ExpressionOperator(int value, String literal) {
		this.value = value;
		this.literal = literal;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Gives the constant name, such as LESS_THAN, unlike getLiteral's Less_Than.
	 */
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
