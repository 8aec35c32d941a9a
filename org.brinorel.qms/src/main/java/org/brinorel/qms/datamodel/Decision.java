package org.brinorel.qms.datamodel;

import org.eclipse.emf.common.util.Enumerator;

/**
 * A yes or no of the data model.
 */
public enum Decision implements Enumerator {
	/**
	 * The literals are the attribute text in model files; TRUE is the default of required and
	 * enable.
	 */
	FALSE(0, "false"), TRUE(1, "true");

	private final int value;

	private final String literal;

	private Decision(int value, String literal) {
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
