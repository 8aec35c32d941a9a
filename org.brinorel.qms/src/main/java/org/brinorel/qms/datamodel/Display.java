package org.brinorel.qms.datamodel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * How a question is shown and answered. The values are the editor kinds of the form editors.
 */
public enum Display implements Enumerator {
	/**
	 * The literals are the displayType text in model files; renaming one stops older files from
	 * reading.
	 */
	TEXT(0, "text"), CHECKBOX(1, "checkbox"), COMBO(2, "combo"), DATE(3, "date"), TEXTAREA(4, "textarea"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	NUMBER(5, "number"), LIST(6, "list"), SSN(7, "ssn"), BIRTH(8, "birth"), GRID(9, "grid"), PHONE(10, "phone"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	CHECKBOX_2STATE(11, "checkbox_2state"), DISPLAYTEXT(12, "displaytext"), CHECKBOX_OSTATE(13, "checkbox_ostate"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	/**
	 * No kind has the value 16; the numbers go from 15 straight to 17.
	 */
	SIGNATURE_LINE(14, "signature_line"), LIST2D(15, "list2d"), DATE_ONLY(17, "date_only"), DATE_NA(18, "date_na"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	DATE_ONGOING(19, "date_ongoing"), DATE_SKIPPED(20, "date_skipped"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * The kinds whose answers the user enters instead of picking one of the question's answers.
	 */
	public static final List<Display> SUBJECT_VALUES = Collections.unmodifiableList(Arrays.asList(TEXT, DATE, TEXTAREA,
			NUMBER, SSN, BIRTH, PHONE, SIGNATURE_LINE, DATE_ONLY, DATE_NA, DATE_ONGOING, DATE_SKIPPED));

	private final int value;

	private final String literal;

	private Display(int value, String literal) {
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
