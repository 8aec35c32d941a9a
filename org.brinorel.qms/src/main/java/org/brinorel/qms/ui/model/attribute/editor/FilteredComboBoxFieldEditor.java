/*
 * Narrows a combo's drop-down to the items that begin with the typed text, ignoring case. Each key
 * release rebuilds the shown list from getItems(), not from what the combo already shows, so
 * earlier filtering never loses items.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * A combo whose list shows only the choices that start with the text typed.
 */
public class FilteredComboBoxFieldEditor extends ComboBoxFieldEditor {

	@Override
	protected Combo createCombo(Composite parent, int style) {
		// Read-only is removed so the user can type the filter text.
		final Combo combo = new Combo(parent, style & ~SWT.READ_ONLY);
		combo.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.character == 0 || e.keyCode == SWT.CR) {
					return;
				}
				String typed = combo.getText();
				java.util.List<String> shown = new java.util.ArrayList<String>();
				for (String item : getItems()) {
					if (item.toLowerCase().startsWith(typed.toLowerCase())) {
						shown.add(item);
					}
				}
				combo.setItems(shown.toArray(new String[shown.size()]));
				combo.setText(typed);
				combo.setSelection(new org.eclipse.swt.graphics.Point(typed.length(), typed.length()));
				// The list opens only for non-empty text with a match: typing "ne" against "New"
				// and "Open" shows just "New".
				combo.setListVisible(!shown.isEmpty() && typed.length() > 0);
			}
		});
		return combo;
	}

	/**
	 * @return the combo
	 */
	public Combo getFilteredComboField() {
		return getComboField();
	}
}
