/*
 * Opens an in-place editor on column 1 of the row selected in the shared CMI table, and only when
 * the group combo shows "Custom". Keystrokes are checked with the same numeric rules as the click
 * listener, and accepted edits set CMI.changesMade. Focus loss, Return and Escape all write the
 * typed text back without rounding.
 */
package com.eldano.grouper.code;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

class CmiEditFirstCellAdapter extends SelectionAdapter {
	private final TableEditor editor;

	CmiEditFirstCellAdapter(TableEditor editor) {
		super();
		this.editor = editor;
	}// END CONSTRUCTOR

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Identify the selected row
		boolean visible = false;
		// Starts from the selected row rather than the top visible row.
		int index = CMI.cmiTable.getSelectionIndex();
		while (index < CMI.cmiTable.getItemCount()) {
			visible = false;
			final TableItem item = CMI.cmiTable.getItem(index);
			// The method returns at the end of the first pass, so only column 1 of the starting
			// row is ever handled.
			for (int i = 1; i < CMI.cmiTable.getColumnCount(); i++) {
				// This is the selected row index
				final int column = i;
				final Text text = new Text(CMI.cmiTable, SWT.NONE);
				text.setTextLimit(10);
				
				if (CMI.cmbGroup.getItem(CMI.cmbGroup.getSelectionIndex()).toString().equalsIgnoreCase("Custom"))
				{
					
					Listener textListener = new Listener() {
						public void handleEvent(final Event e) {
							switch (e.type) {
							case SWT.FocusOut:
								item.setText(column, text.getText());
								text.dispose();
								break;
							case SWT.Verify:
								KeyEvent key = new KeyEvent(e);
								// Delete, backspace and the first "." pass; a second "." is
								// vetoed, and any other insertion must parse as a double.
								if (key.keyCode == SWT.DEL
										|| key.keyCode == SWT.BS
										|| key.keyCode == SWT.KEYPAD_DECIMAL
										|| key.keyCode == '.') {
									if ((key.keyCode == SWT.KEYPAD_DECIMAL || key.keyCode == '.')
											&& text.getText().contains(".")) {
										e.doit = false;
									} else {
										e.doit = true;
										CMI.changesMade = true;
									}
									break;
								}
								try {
									Double.parseDouble(e.text);
									CMI.changesMade = true;
								} catch (NumberFormatException e1) {
									e.doit = false;
								}
								break;
							case SWT.Traverse:
								switch (e.detail) {
								case SWT.TRAVERSE_RETURN:
									// Return commits the raw text as typed, so "1.234567" stays as
									// it is.
									item.setText(column, text.getText());
									text.dispose();
									break;
								case SWT.TRAVERSE_ESCAPE:
									// Escape commits the typed text too, so it does not undo the
									// edit.
									item.setText(column, text.getText());
									text.dispose();
									break;
								}
								break;
							}
						}
					};
					text.addListener(SWT.FocusOut, textListener);
					text.addListener(SWT.Traverse, textListener);
					text.addListener(SWT.Verify, textListener);
					// The editor is bound to the cell before its text is seeded and selected, so
					// typing replaces the old value.
					editor.setEditor(text, item, i);
					text.setText(item.getText(i));
					text.selectAll();
					text.setFocus();
					
				}
				return;

			}
			if (!visible) {
				return;
			}
			index++;
		}
	}

}// ENDCLASS
