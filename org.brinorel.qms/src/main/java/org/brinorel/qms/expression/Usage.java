package org.brinorel.qms.expression;

import org.eclipse.emf.common.util.Enumerator;

/**
 * Whether a row matched by an ignore-row condition is left out of this condition only or of all further processing.
 */
public enum Usage implements Enumerator {
	/**
	 * USE_FOR_THIS_CONDITION is the default usage of an If. The literals equal the constant names,
	 * so getName and getLiteral agree.
	 */
	USE_FOR_FURTHER_PROCESSING(0, "USE_FOR_FURTHER_PROCESSING"), USE_FOR_THIS_CONDITION(1, "USE_FOR_THIS_CONDITION");

	private final int value;

	private final String literal;

	private Usage(int value, String literal) {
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
