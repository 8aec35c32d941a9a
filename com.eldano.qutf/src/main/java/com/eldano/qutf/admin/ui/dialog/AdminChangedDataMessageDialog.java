package com.eldano.qutf.admin.ui.dialog;

import java.util.Map;
import java.util.SortedMap;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Asks whether changed resident or facility data should be taken over, listing each changed
 * item with its value before and after.
 */
public class AdminChangedDataMessageDialog extends MessageDialog {

	/**
	 * The rows appear in key order because the map is sorted. It must not be null when the dialog
	 * area is built.
	 */
	private final SortedMap<String, String[]> changes;

	/**
	 * @param changes the changed items: per property the value before, the value after and the
	 *            item label
	 * @see MessageDialog#MessageDialog(Shell, String, Image, String, int, String[], int)
	 */
	public AdminChangedDataMessageDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage,
			String dialogMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex,
			SortedMap<String, String[]> changes) {
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels,
				defaultIndex);
		this.changes = changes;
	}

	@Override
	protected Control createCustomArea(Composite parent) {
		Table table = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData gd = new GridData(GridData.FILL_BOTH);
		// The table asks for 150 pixels of height whatever the number of rows.
		gd.heightHint = 150;
		gd.horizontalSpan = 2;
		table.setLayoutData(gd);
		for (String title : new String[] { "Item", "Previous Value", "New Value" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			new TableColumn(table, SWT.LEFT).setText(title);
		}
		for (Map.Entry<String, String[]> change : changes.entrySet()) {
			String[] values = change.getValue();
			TableItem item = new TableItem(table, SWT.NONE);
			// An array may be shorter than three. A missing or null label shows the key, and
			// missing or null values show as empty cells.
			item.setText(new String[] { values.length > 2 && values[2] != null ? values[2] : change.getKey(),
					values.length > 0 && values[0] != null ? values[0] : "", //$NON-NLS-1$
					values.length > 1 && values[1] != null ? values[1] : "" }); //$NON-NLS-1$
		}
		// The columns are packed after all rows are added, so each column fits its longest text.
		for (TableColumn column : table.getColumns()) {
			column.pack();
		}
		return table;
	}
}
