package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultComboBoxValueAdapter;

/**
 * A list of choices. Its items are the labels of the choices of the value adapter when that is a
 * {@link DefaultComboBoxValueAdapter}; its value is the array of the items selected.
 */
public class ListFieldEditor extends QMSFieldEditor {

	private List list;
	private boolean singleSelection;

	/**
	 * @param singleSelection whether only one item can be selected; takes effect when the
	 *            controls are created
	 */
	public void setSingleSelection(boolean singleSelection) {
		this.singleSelection = singleSelection;
	}

	@Override
	protected Control createInputControl(Composite parent) {
		list = new List(parent, SWT.BORDER | SWT.V_SCROLL | (singleSelection ? SWT.SINGLE : SWT.MULTI));
		list.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Fills the items first; the owner's controlsCreated, called once this returns, then
		// selects the value held among them.
		inputChanged();
		list.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				valueChanged();
			}
		});
		return list;
	}

	@Override
	protected void inputChanged() {
		PropertyEditor owner = getOwner();
		// Any other value adapter leaves the items as they are, so the list stays empty until such
		// an adapter is set.
		if (owner != null && owner.getInput() instanceof DefaultComboBoxValueAdapter) {
			DefaultComboBoxValueAdapter adapter = (DefaultComboBoxValueAdapter) owner.getInput();
			Object[] elements = adapter.getElements();
			String[] items = new String[elements.length];
			for (int i = 0; i < elements.length; i++) {
				items[i] = adapter.getText(elements[i]);
			}
			list.setItems(items);
		}
	}

	public List getListField() {
		return list;
	}

	@Override
	public Object getValue() {
		// Before the list exists or once it is disposed, the value is an empty array, never null.
		return list == null || list.isDisposed() ? new String[0] : list.getSelection();
	}

	/**
	 * Selects the items given as an array, or the one item given as text; anything else selects
	 * none.
	 */
	@Override
	protected void showValue(Object value) {
		if (value instanceof String[]) {
			// SWT ignores strings that are not items of the list, so such a value selects less
			// than given.
			list.setSelection((String[]) value);
		} else if (value instanceof String && ((String) value).length() > 0) {
			// An empty string selects none instead of looking for an empty item.
			list.setSelection(new String[] { (String) value });
		} else {
			list.deselectAll();
		}
	}
}
