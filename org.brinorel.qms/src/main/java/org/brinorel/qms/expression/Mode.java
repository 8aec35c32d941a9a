package org.brinorel.qms.expression;

import org.eclipse.emf.common.util.Enumerator;

/**
 * Which answers a statement reads: one answer, the answers of all grid rows, each grid row in turn, or any.
 */
public enum Mode implements Enumerator {
	/**
	 * ANY has value 3, which Context.isPermissibleMode tests by number. SINGLE is the statement
	 * default and the fallback outside any statement.
	 */
	SINGLE(0, "SINGLE"), GRID(1, "GRID"), ITERATEGRIDROWS(2, "ITERATEGRIDROWS"), ANY(3, "ANY");

	private final int value;

	private final String literal;

	private Mode(int value, String literal) {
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
