package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultComboBoxValueAdapter;

/**
 * A combo. Its choices come from the value adapter of the property editor when that is a
 * {@link DefaultComboBoxValueAdapter}, else from the answers of the question. Its value is the
 * choice picked, or the text typed into a combo that is not a drop-down list.
 */
public class ComboBoxFieldEditor extends QMSFieldEditor {

	private Combo combo;
	private boolean dropDown;
	private AccessibleListener accessibleListener;
	/**
	 * elements and labels are parallel arrays, and getItems always replaces both together.
	 */
	private Object[] elements = new Object[0];
	private String[] labels = new String[0];
	private int validateStrategy;

	/**
	 * @param dropDown whether the user can only pick from the list; takes effect when the
	 *            controls are created
	 */
	public void setDropDown(boolean dropDown) {
		this.dropDown = dropDown;
	}

	@Override
	protected Control createInputControl(Composite parent) {
		// READ_ONLY applies only if setDropDown was called before this runs.
		combo = createCombo(parent, SWT.DROP_DOWN | (dropDown ? SWT.READ_ONLY : 0));
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		combo.setItems(getItems());
		combo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				valueChanged();
			}
		});
		// A listener set after the controls exist is never added.
		if (accessibleListener != null) {
			combo.getAccessible().addAccessibleListener(accessibleListener);
		}
		return combo;
	}

	/**
	 * @return a new combo
	 */
	protected Combo createCombo(Composite parent, int style) {
		return new Combo(parent, style);
	}

	/**
	 * Reads the choices anew.
	 * @return their labels
	 */
	public String[] getItems() {
		PropertyEditor owner = getOwner();
		String[] items;
		if (owner != null && owner.getInput() instanceof DefaultComboBoxValueAdapter) {
			DefaultComboBoxValueAdapter adapter = (DefaultComboBoxValueAdapter) owner.getInput();
			elements = adapter.getElements();
			items = new String[elements.length];
			for (int i = 0; i < elements.length; i++) {
				// DefaultComboBoxValueAdapter never gives a null label.
				items[i] = adapter.getText(elements[i]);
			}
		} else {
			Question q = getQuestion();
			int n = q == null ? 0 : q.getAnswer().size();
			elements = new Object[n];
			items = new String[n];
			for (int i = 0; i < n; i++) {
				Answer a = q.getAnswer().get(i);
				// The answer's name is the value and its description is the label shown.
				elements[i] = a.getName();
				items[i] = a.getDescription();
			}
		}
		// Replaced together with elements, so index i of one matches index i of the other.
		labels = items;
		return items;
	}

	@Override
	protected void inputChanged() {
		combo.setItems(getItems());
	}

	public Combo getComboField() {
		return combo;
	}

	/**
	 * @param accessibleListener gives the accessible name of the combo
	 */
	public void setAccessibleListener(AccessibleListener accessibleListener) {
		this.accessibleListener = accessibleListener;
	}

	@Override
	public boolean isEditable() {
		// A drop-down list is never editable, whatever the superclass says.
		return super.isEditable() && !dropDown;
	}

	public void setValidateStrategy(int validateStrategy) {
		this.validateStrategy = validateStrategy;
	}

	public int getValidateStrategy() {
		return validateStrategy;
	}

	@Override
	public Object getValue() {
		// "" before the combo exists and after it is disposed.
		if (combo == null || combo.isDisposed()) {
			return ""; //$NON-NLS-1$
		}
		String text = combo.getText();
		// The first matching label wins. Text that matches a label gives that label's element; any
		// other text is returned as typed.
		for (int i = 0; i < labels.length; i++) {
			if (labels[i].equals(text)) {
				return elements[i];
			}
		}
		return text;
	}

	/**
	 * Picks the choice that is the value, or whose label is the value's text; a value that is
	 * neither is typed into a combo that is not a drop-down list.
	 */
	@Override
	protected void showValue(Object value) {
		// If an element equals the value, its label is used in place of the value's text.
		String text = value == null ? "" : value.toString().trim(); //$NON-NLS-1$
		for (int i = 0; i < elements.length; i++) {
			if (elements[i] != null && elements[i].equals(value)) {
				text = labels[i];
				break;
			}
		}
		// indexOf finds the first item with exactly this text.
		int index = combo.indexOf(text);
		if (index >= 0) {
			combo.select(index);
		} else {
			combo.deselectAll();
			// A read-only combo cannot hold text outside its list, so the text is cleared.
			combo.setText(dropDown ? "" : text); //$NON-NLS-1$
		}
	}
}
