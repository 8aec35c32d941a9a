package org.brinorel.qms.report.dialog.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.brinorel.qms.dialog.WidgetGridData;

/**
 * A labelled text field of a report dialog, for a parent with a two-column grid.
 */
public class TextFieldEditor {

	private Text textField;
	private int textLimit;

	/**
	 * @param textLimit the most characters the field takes, 0 for no limit
	 */
	public void setTextLimit(int textLimit) {
		this.textLimit = textLimit;
		// Before create, or once the field is disposed, the limit is only kept; create applies it.
		// A limit of 0 or less leaves the field's own default.
		if (textField != null && !textField.isDisposed() && textLimit > 0) {
			textField.setTextLimit(textLimit);
		}
	}

	/**
	 * Creates the label and the field.
	 * @param parent the parent
	 * @param labelText the label
	 * @param required whether the field must be filled; its label then ends with "*"
	 * @param toolTip the tool tip of the field; may be null
	 * @param gridData the layout wishes of the field; may be null
	 */
	public void create(Composite parent, String labelText, boolean required, String toolTip, WidgetGridData gridData) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(required ? labelText + "*" : labelText); //$NON-NLS-1$
		// The label takes the parent's background, so it doesn't show as a box of another colour.
		label.setBackground(parent.getBackground());
		textField = new Text(parent, SWT.BORDER | SWT.SINGLE);
		textField.setToolTipText(toolTip);
		// Without a positive width hint, the field just fills the second column.
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		if (gridData != null && gridData.getWidthHint() > 0) {
			gd.widthHint = gridData.getWidthHint();
		}
		textField.setLayoutData(gd);
		// Applies a limit that was set before the field existed.
		setTextLimit(textLimit);
	}

	/**
	 * @return the field, or null before {@link #create} is called
	 */
	public Text getTextField() {
		return textField;
	}
}
