package org.brinorel.qms.expression;

import org.eclipse.emf.common.util.Enumerator;

/**
 * How the children of a statement or condition combine; ALL runs every child.
 */
public enum LogicalOperator implements Enumerator {
	/**
	 * Statements and conditions default to AND when no operator is given. Values follow
	 * declaration order, 0 to 2.
	 */
	OR(0, "OR"), AND(1, "AND"), ALL(2, "ALL");

	private final int value;

	private final String literal;

	private LogicalOperator(int value, String literal) {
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
