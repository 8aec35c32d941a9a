package com.eldano.jraven.commons.mds3.topic;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Describes the allowed transaction types.
 */
public enum TransactionTypeEnum {

	/**
	 * (A0050:1:1. Add new record)
	 */
	A0050_TRANSACTION_TYPE_ADD("A0050", "1", "1. Add new record"),

	/**
	 * (A0050:2:2. Modify existing record)
	 */
	A0050_TRANSACTION_TYPE_CORRECTION("A0050", "2", "2. Modify existing record"),

	/**
	 * (A0050:3:3. Inactivate existing record)
	 */
	A0050_TRANSACTION_TYPE_INACTIVATION("A0050", "3", "3. Inactivate existing record"),

	/**
	 * (X0100:1:1. Add new record)
	 */
	X0100_TRANSACTION_TYPE_ADD("X0100", "1", "1. Add new record"),

	/**
	 * (X0100:2:2. Modify existing record)
	 */
	X0100_TRANSACTION_TYPE_CORRECTION("X0100", "2", "2. Modify existing record"),

	/**
	 * (X0100:3:3. Inactivate existing record)
	 */
	X0100_TRANSACTION_TYPE_INACTIVATION("X0100", "3", "3. Inactivate existing record");

	/**
	 * The lookup below scans in this order; the item id and value pairs are unique, so the first
	 * match is the only match.
	 */
	private static final TransactionTypeEnum[] LITERALS_ARRAY = new TransactionTypeEnum[] {
			A0050_TRANSACTION_TYPE_ADD, A0050_TRANSACTION_TYPE_CORRECTION, A0050_TRANSACTION_TYPE_INACTIVATION,
			X0100_TRANSACTION_TYPE_ADD, X0100_TRANSACTION_TYPE_CORRECTION, X0100_TRANSACTION_TYPE_INACTIVATION,
	};

	/** An immutable collection of this enumerated literals' values. */
	public static final List<TransactionTypeEnum> LITERALS = Collections.unmodifiableList(Arrays
			.asList(LITERALS_ARRAY));

	/** The item id. */
	private String itemId = null;

	/** The item value. */
	private String itemValue = null;

	/** The item description. */
	private String itemDescription = null;

	/**
	 * Hidden constructor.
	 *
	 * @param i the item id
	 * @param v the item value
	 * @param d the item description
	 */
	private TransactionTypeEnum(final String i, final String v, final String d) {
		itemId = i;
		itemValue = v;
		itemDescription = d;
	}

	/**
	 * Gets the by item id and item value.
	 *
	 * @param itemId the item id, compared ignoring case
	 * @param itemValue the item value
	 * @return the by item id and item value, or null if there is none
	 */
	public static TransactionTypeEnum getByItemIdAndItemValue(final String itemId, final String itemValue) {
		TransactionTypeEnum result = null;
		for (int i = 0; i < LITERALS_ARRAY.length; i++) {
			// Only the item id ignores case, so "a0050" with "1" finds the add type while the
			// value must match exactly; a null item id never matches, so null is returned.
			if (LITERALS_ARRAY[i].itemId.equalsIgnoreCase(itemId) && LITERALS_ARRAY[i].itemValue.equals(itemValue)) {
				result = LITERALS_ARRAY[i];
				break;
			}
		}
		return result;
	}

	/**
	 * Gets the item id.
	 *
	 * @return the itemId
	 */
	public String getItemId() {
		return itemId;
	}

	/**
	 * Gets the item value.
	 *
	 * @return the itemValue
	 */
	public String getItemValue() {
		return itemValue;
	}

	/**
	 * Gets the item description.
	 *
	 * @return the itemDescription
	 */
	public String getItemDescription() {
		return itemDescription;
	}
}
