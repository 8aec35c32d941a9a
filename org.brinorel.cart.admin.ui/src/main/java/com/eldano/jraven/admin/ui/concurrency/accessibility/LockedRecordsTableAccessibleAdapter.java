/*
 * Builds the accessible name for the locked-records table from its selected row. A generic message
 * is prepared first. When a row can be read, that message is replaced by one formatted fragment
 * per column, pairing the header text with the cell text, or with a blank marker when the cell is
 * empty.
 */
package com.eldano.jraven.admin.ui.concurrency.accessibility;

import java.text.MessageFormat;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.brinorel.cart.admin.ui.Messages;

public class LockedRecordsTableAccessibleAdapter extends AccessibleAdapter {
	private Table tblLockedRecords = null;

	public LockedRecordsTableAccessibleAdapter(Table tbl) {
		tblLockedRecords = tbl;
	}
	@Override
	public void getName(AccessibleEvent e) {
		StringBuilder sb = new StringBuilder();

		sb.append(Messages.getString("LockedRecordsTableAccessibleAdapter.lockedRecordsList.accessibility.message"));

		try {
			super.getName(e);

			if(tblLockedRecords.getSelection() != null) {
				try {
					// getSelectionIndex returns -1 when no row is selected, so getItem throws and
					// the inner catch runs without ever setting e.result.
					TableItem item = tblLockedRecords.getItem(tblLockedRecords.getSelectionIndex());

					int tblColumnCnt = tblLockedRecords.getColumnCount();
					// With no columns the generic message is kept. For a table with five columns
					// it is cleared, and the result is five concatenated fragments, zero-width
					// columns included.
					if(tblColumnCnt != 0)
						sb.delete(0, sb.length());

					for(int i = 0; i < tblColumnCnt; i++) {
						sb.append(
								MessageFormat.format(
										Messages.getString("LockedRecordsTableAccessibleAdapter.lockedRecordsListComplete.accessibility.message"),
										tblLockedRecords.getColumn(i).getText(),
										StringUtils.length(item.getText(i)) == 0 ? Messages.getString("LockedRecordsTableAccessibleAdapter.tableItemIsBlank.message.fragment") : item.getText(i)
								)
							);
					}
					e.result = sb.toString();
				}
				catch(Exception ex) {
					sb.delete(0, sb.length());
					sb.append(Messages.getString("LockedRecordsTableAccessibleAdapter.lockedRecordsList.accessibility.message"));
				}
			}
		}
		catch (Exception ei) {
		}
	}
}
