/*
 * Turns a mouse event on the shared CMI table into an in-place cell editor. It finds the cell
 * under the pointer, from column 1 onward so column 0 is never edited. It acts only when the
 * shared group combo shows "Custom", and then lays a Text over that cell through the supplied
 * TableEditor. Key checks allow only numeric input and set the shared CMI.changesMade flag. Focus
 * loss and Return write the value back to the row; Escape drops it.
 */
package com.eldano.grouper.code;

import java.text.DecimalFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

class CmiCellClickListener implements Listener {
	private final TableEditor editor;

	CmiCellClickListener(TableEditor editor) {
		super();
		this.editor = editor;
	}// END CONSTRUCTOR

	public void handleEvent(Event event) {
		// Identify the selected row
		boolean visible = false;
		final Rectangle clientArea = CMI.cmiTable.getClientArea();
		final Point pt = new Point(event.x, event.y);
		// The scan starts at the first visible row and ends at the first row that has no cell in
		// the client area.
		int index = CMI.cmiTable.getTopIndex();
		while (index < CMI.cmiTable.getItemCount()) {
			visible = false;
			final TableItem item = CMI.cmiTable.getItem(index);
			for (int i = 1; i < CMI.cmiTable.getColumnCount(); i++) {
				final Rectangle rect = item.getBounds(i);
				if (rect.contains(pt)) {
					// This is the selected row index
					final int column = i;
					final Text text = new Text(CMI.cmiTable, SWT.NONE);
					// Caps the entry at 10 characters, for example "12345.6789".
					text.setTextLimit(10);
					
					// For any group other than "Custom", the click is consumed and no editor is
					// attached.
					if (CMI.cmbGroup.getItem(CMI.cmbGroup.getSelectionIndex()).toString().equalsIgnoreCase("Custom"))
					{
						Listener textListener = new Listener() {
							public void handleEvent(final Event e) {
								switch (e.type) {
								case SWT.FocusOut:
									// Focus loss writes the raw typed text without the rounding
									// that Return applies.
									item.setText(column, text.getText());
									text.dispose();
									break;
								case SWT.Verify:
									KeyEvent key = new KeyEvent(e);
									// Delete, backspace and the decimal keys pass straight
									// through, but a second "." is rejected: with "1.5" in the
									// field, typing "." is vetoed.
									if (key.keyCode == SWT.DEL
											|| key.keyCode == SWT.BS
											|| key.keyCode == SWT.KEYPAD_DECIMAL
											|| key.keyCode == '.') {
										if ((key.keyCode == SWT.KEYPAD_DECIMAL || key.keyCode == '.')
												&& text.getText().contains(".")) {
											e.doit = false;
										} else
											{
											e.doit = true;
											CMI.changesMade = true;
										}
										break;
									}
									try {
										// Any other insertion must parse as a double: "7" passes,
										// while "a" throws and is vetoed.
										Double.parseDouble(e.text);
										CMI.changesMade = true;
									} catch (NumberFormatException e1) {
										e.doit = false;
									}
									break;
								case SWT.Traverse:
									switch (e.detail) {
									case SWT.TRAVERSE_RETURN:
										final DecimalFormat twoDForm = new DecimalFormat(
												"####.####");
										// Return rounds to at most four decimals, so "1.234567" is
										// stored as "1.2346"; an empty or lone "." field is
										// stored as typed.
										try {
											Double ret = Double.valueOf(twoDForm.format(Double.parseDouble(text.getText())));
											item.setText(column, Double.toString(ret));
										} catch (NumberFormatException e1) {
											item.setText(column, text.getText());
										}
										text.dispose();
										// Clearing doit stops Return from also moving focus on to
										// another control.
										e.doit = false;
										break;
									case SWT.TRAVERSE_ESCAPE:
										// Escape disposes the editor without writing, so the cell
										// keeps its earlier value.
										text.dispose();
										e.doit = false;
										break;
									}
									break;
								}
							}
						};
						text.addListener(SWT.FocusOut, textListener);
						text.addListener(SWT.Traverse, textListener);
						text.addListener(SWT.Verify, textListener);
						// Seeding with the cell's current text and selecting all lets the first
						// keystroke replace the value.
						editor.setEditor(text, item, i);
						text.setText(item.getText(i));
						text.selectAll();
						text.setFocus();
						
					}
					
					
					return;
				}
				// A row counts as visible once any of its cells overlaps the client area.
				if (!visible && rect.intersects(clientArea)) {
					visible = true;
				}
			}
			if (!visible) {
				return;
			}
			index++;
		}
	}
}// ENDCLASS
