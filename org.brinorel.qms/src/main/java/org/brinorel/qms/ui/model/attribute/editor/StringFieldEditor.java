package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * A one-line text. Its value is the text, without leading and trailing blanks unless trimming
 * is switched off.
 */
public class StringFieldEditor extends QMSFieldEditor {

	private Text text;
	private boolean enableTrim = true;
	/**
	 * Only stored here; nothing in this class reads it.
	 */
	private int validateStrategy;

	@Override
	protected Control createInputControl(Composite parent) {
		text = new Text(parent, getTextStyle());
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Fires for text set by code too; valueChanged drops changes made while a value is
				// shown or the controls are created.
				valueChanged();
			}
		});
		return text;
	}

	/**
	 * @return the style of the text
	 */
	protected int getTextStyle() {
		return SWT.BORDER | SWT.SINGLE;
	}

	/**
	 * @return the text, or null before it exists
	 */
	public Text getTextControl() {
		return text;
	}

	/**
	 * @param validateStrategy when the value is checked, as the caller's constants say
	 */
	public void setValidateStrategy(int validateStrategy) {
		this.validateStrategy = validateStrategy;
	}

	public int getValidateStrategy() {
		return validateStrategy;
	}

	/**
	 * @param enableTrim whether the value leaves out leading and trailing blanks
	 */
	public void setEnableTrim(boolean enableTrim) {
		this.enableTrim = enableTrim;
	}

	@Override
	public Object getValue() {
		if (text == null || text.isDisposed()) {
			// Before the text exists, or once it is disposed, the value is an empty string, never
			// null.
			return ""; //$NON-NLS-1$
		}
		return enableTrim ? text.getText().trim() : text.getText();
	}

	@Override
	protected void showValue(Object value) {
		// Null shows as empty; any other object shows as its toString.
		text.setText(value == null ? "" : value.toString()); //$NON-NLS-1$
	}
}
