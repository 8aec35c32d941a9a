package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A check box carrying the label text. Its value is a {@link Boolean}.
 */
public class CheckBoxFieldEditor extends QMSFieldEditor {

	private Button button;

	@Override
	protected Control createInputControl(Composite parent) {
		button = new Button(parent, SWT.CHECK);
		button.setText(getLabelText());
		getSettings().setupControl(button);
		// Each click reports the new value.
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				valueChanged();
			}
		});
		return button;
	}

	public boolean getBooleanValue() {
		// False before the controls exist and after they are disposed.
		return button != null && !button.isDisposed() && button.getSelection();
	}

	/**
	 * Ticks or clears the box and hands the value on as if the user had done it.
	 * @param value whether the box is ticked
	 */
	public void setBooleanValue(boolean value) {
		if (button != null && !button.isDisposed()) {
			button.setSelection(value);
			// valueChanged is called here because SWT sends no selection event for setSelection.
			valueChanged();
		}
	}

	@Override
	public Object getValue() {
		// Always a Boolean, never null.
		return Boolean.valueOf(getBooleanValue());
	}

	/**
	 * Ticks the box for {@link Boolean#TRUE}, "true" and "1".
	 */
	@Override
	protected void showValue(Object value) {
		String v = value == null ? "" : value.toString(); //$NON-NLS-1$
		// Any other text, such as "yes", clears the box. Unlike setBooleanValue, this does not
		// call valueChanged.
		button.setSelection("true".equalsIgnoreCase(v) || "1".equals(v)); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
