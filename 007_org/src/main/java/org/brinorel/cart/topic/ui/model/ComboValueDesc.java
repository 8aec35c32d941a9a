package org.brinorel.cart.topic.ui.model;

/**
 * A choice of a combo: the answer name stored and the description shown.
 */
public class ComboValueDesc {

	private final String value;
	private final String description;

	/**
	 * @param value the answer name
	 * @param description the answer description
	 */
	public ComboValueDesc(String value, String description) {
		this.value = value;
		this.description = description;
	}

	public String getValue() {
		return value;
	}

	/**
	 * @return the description, the label of the choice
	 */
	@Override
	public String toString() {
		return description;
	}
}
