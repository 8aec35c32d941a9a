package org.brinorel.qms.ui.model.attribute.editor;

/**
 * A phone number: (###)###-####. Its value is the number as shown.
 */
public class PhoneFieldEditor extends StringFieldEditorEx {

	/**
	 * Ten digit places; the text limit becomes the mask length plus one, 14.
	 */
	private static final String MASK = "(###)###-####"; //$NON-NLS-1$

	/** The field as shown when no number is entered. */
	public static final String DEFAULT_VALUE = StringFieldEditorEx.format(MASK, ""); //$NON-NLS-1$

	@Override
	protected String getMask() {
		return MASK;
	}

	@Override
	public Object getValue() {
		// Reformats the text in place of trimming it, so an empty field gives DEFAULT_VALUE,
		// blanks included.
		return formatStringValue();
	}

	/**
	 * @return the number as shown, {@link #DEFAULT_VALUE} when none is entered
	 */
	public String formatStringValue() {
		return getTextControl() == null ? DEFAULT_VALUE : format(MASK, getTextControl().getText());
	}
}
