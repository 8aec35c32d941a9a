package org.brinorel.cart.topic.ui.model;

/**
 * A choice of a combo: the value of an answer, stored, and its description, shown. Choices sort
 * by their value.
 */
public class ComboValueDesc implements Comparable<ComboValueDesc> {

	private final String value;

	private final String description;

	/**
	 * @param value the answer's value
	 * @param description the answer's description
	 */
	public ComboValueDesc(String value, String description) {
		this.value = value;
		this.description = description;
	}

	public String getValue() {
		return value;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * @return the label of the choice: its description
	 */
	public String getText() {
		return description == null ? "" : description; //$NON-NLS-1$
	}

	@Override
	public String toString() {
		return getText();
	}

	@Override
	public int compareTo(ComboValueDesc other) {
		// A null value compares as the text "null" instead of throwing. The order is by character
		// code, so "10" sorts before "9".
		return String.valueOf(value).compareTo(String.valueOf(other.value));
	}
}
