/*
 * Shows the value as wrapped, read-only label text: showValue writes the value's string form into
 * the label, and getValue reads that text back, so the value given back is always a string.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * A text the user reads but does not enter.
 */
public class DisplayTextFieldEditor extends QMSFieldEditor {

	private Label text;

	@Override
	protected Control createInputControl(Composite parent) {
		text = new Label(parent, SWT.WRAP);
		getSettings().setupControl(text);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return text;
	}

	@Override
	public Object getValue() {
		// Before the label exists or after it is disposed, the value is an empty string.
		return text == null || text.isDisposed() ? "" : text.getText(); //$NON-NLS-1$
	}

	@Override
	protected void showValue(Object value) {
		text.setText(value == null ? "" : value.toString()); //$NON-NLS-1$
	}
}
