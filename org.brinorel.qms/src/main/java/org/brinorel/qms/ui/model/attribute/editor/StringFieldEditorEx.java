package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * A one-line text that may follow a mask: a "#" of the mask takes a digit and every other
 * character of the mask stays where it is. The digits typed fill the places in turn, so an empty
 * field shows the mask with blanks, for example "(   )   -    ". A digit typed into a full field
 * takes the place of the digit after the caret.
 */
public class StringFieldEditorEx extends StringFieldEditor {

	/**
	 * True while the listener rewrites the text, so its own modify event is ignored.
	 */
	private boolean formatting;

	/**
	 * Where the digit being typed into a full field was typed, and the place it takes; -1 for none.
	 */
	private int typedAt = -1, place = -1;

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
			// One more than the mask, so a digit can be typed into a full field before the
			// listener moves it to its place.
			text.setTextLimit(getMask().length() + 1);
			// Not reported to the owner: controls is still null while this runs.
			text.setText(format(getMask(), "")); //$NON-NLS-1$
			text.addVerifyListener(new VerifyListener() {
				@Override
				public void verifyText(VerifyEvent e) {
					// Full means no blank is left; this holds only for masks without blanks of
					// their own.
					boolean full = text.getText().indexOf(' ') < 0;
					typedAt = e.start;
					// Only one digit typed without a selection into a full field gets a place: the
					// next # at or after the caret, or -1 past the last one.
					place = !formatting && full && e.start == e.end && e.text.matches("\\d") //$NON-NLS-1$
							? getMask().indexOf('#', e.start) : -1;
				}
			});
			text.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					if (formatting) {
						return;
					}
					String shown = text.getText();
					int caret = -1;
					if (place >= 0) {
						// Full "(555)123-4567", "9" typed at 1: dropping it gives "(555)123-4567",
						// then place 1 takes it, "(955)123-4567", caret 2.
						String before = shown.substring(0, typedAt) + shown.substring(typedAt + 1);
						shown = before.substring(0, place) + shown.charAt(typedAt) + before.substring(place + 1);
						caret = place + 1;
						place = -1;
					}
					// Non-digits are dropped and digits shift into the places, so a deleted digit
					// pulls the later ones left and an eleventh digit is dropped.
					String formatted = format(getMask(), shown);
					// Rewrites only when the text differs, so the caret stays put when nothing
					// changes.
					if (!formatted.equals(text.getText())) {
						formatting = true;
						try {
							text.setText(formatted);
							// Without a typed place the caret goes after the last filled place.
							text.setSelection(caret >= 0 ? caret : caretAfterDigits(getMask(), formatted));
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
		// A null text counts as having no digits.
		String digits = text == null ? "" : text.replaceAll("\\D", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		StringBuilder sb = new StringBuilder();
		int d = 0;
		for (char m : mask.toCharArray()) {
			if (m == '#') {
				// Digits beyond the last place are dropped; missing ones become blanks.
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
			// 0 when no place is filled, so the caret starts at the front.
			if (mask.charAt(i) == '#' && Character.isDigit(formatted.charAt(i))) {
				caret = i + 1;
			}
		}
		return caret;
	}

	@Override
	public void setMaxLength(int maxLength) {
		// With a mask the limit stays at the mask length plus one.
		if (getMask() == null) {
			super.setMaxLength(maxLength);
		}
	}

	/**
	 * @param value the text to show; with a mask its digits fill the places
	 */
	public void setStringValue(String value) {
		if (getTextControl() != null && !getTextControl().isDisposed()) {
			// Unlike setValue this is reported to the owner as entered, and with a mask the
			// listener formats it.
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
