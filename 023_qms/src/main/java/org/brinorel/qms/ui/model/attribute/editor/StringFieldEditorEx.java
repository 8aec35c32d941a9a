package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * A one-line text that may follow a mask: a "#" of the mask takes a digit and every other
 * character of the mask stays where it is. The digits typed fill the places in turn, so an empty
 * field shows the mask with blanks, for example "(   )   -    ".
 */
public class StringFieldEditorEx extends StringFieldEditor {

	private boolean formatting;

	/**
	 * @return the mask of the text, or null for free text
	 */
	protected String getMask() {
		return null;
	}

	@Override
	protected Control createInputControl(Composite parent) {
		final Control c = super.createInputControl(parent);
		if (getMask() != null) {
			final Text text = getTextControl();
			text.setTextLimit(getMask().length() + 1);
			text.setText(format(getMask(), "")); //$NON-NLS-1$
			text.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					if (formatting) {
						return;
					}
					String formatted = format(getMask(), text.getText());
					if (!formatted.equals(text.getText())) {
						formatting = true;
						try {
							text.setText(formatted);
							text.setSelection(caretAfterDigits(getMask(), formatted));
						} finally {
							formatting = false;
						}
					}
				}
			});
		}
		return c;
	}

	/**
	 * Puts the digits of a text into the places of a mask, for example mask "(###)###-####" and
	 * text "5551234567" give "(555)123-4567"; missing digits give blanks.
	 * @param mask the mask
	 * @param text the text
	 * @return the text following the mask
	 */
	static String format(String mask, String text) {
		String digits = text == null ? "" : text.replaceAll("\\D", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		StringBuilder sb = new StringBuilder();
		int d = 0;
		for (char m : mask.toCharArray()) {
			if (m == '#') {
				sb.append(d < digits.length() ? digits.charAt(d++) : ' ');
			} else {
				sb.append(m);
			}
		}
		return sb.toString();
	}

	private static int caretAfterDigits(String mask, String formatted) {
		int caret = 0;
		for (int i = 0; i < mask.length(); i++) {
			if (mask.charAt(i) == '#' && Character.isDigit(formatted.charAt(i))) {
				caret = i + 1;
			}
		}
		return caret;
	}

	@Override
	public void setMaxLength(int maxLength) {
		if (getMask() == null) {
			super.setMaxLength(maxLength);
		}
	}

	/**
	 * @param value the text to show; with a mask its digits fill the places
	 */
	public void setStringValue(String value) {
		if (getTextControl() != null && !getTextControl().isDisposed()) {
			getTextControl().setText(value == null ? "" : value); //$NON-NLS-1$
		}
	}

	/**
	 * @return the text as shown
	 */
	public String getStringValue() {
		return getTextControl() == null || getTextControl().isDisposed() ? "" : getTextControl().getText(); //$NON-NLS-1$
	}
}
