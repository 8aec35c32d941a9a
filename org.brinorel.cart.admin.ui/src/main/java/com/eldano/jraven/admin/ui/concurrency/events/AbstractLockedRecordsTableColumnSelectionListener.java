/*
 * Sorts a table's rows when a column header is clicked. Subclasses supply the comparator through
 * setComparator in their constructor. Each click flips the direction and points the comparator at
 * the clicked column. It then sorts the current items and rebuilds the rows in sorted order, with
 * redraw turned off while it works.
 */
package com.eldano.jraven.admin.ui.concurrency.events;

import com.eldano.jraven.commons.sorters.AbstractSorter;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public abstract class AbstractLockedRecordsTableColumnSelectionListener implements
Listener {
		private int upDown = 1;
		private AbstractSorter<TableItem> comparator = null;

		@Override
		public void handleEvent(Event event) {
			// upDown starts at 1, so the first click sorts with -1. Later clicks alternate the
			// direction whichever column is clicked.
			upDown = upDown == 1 ? -1:1;
			comparator.setUpDown(upDown);

			TableColumn col = (TableColumn)(Object)event.widget;
			comparator.setTableColumnIndex(this.searchColumnIndex(col));

			Table table = col.getParent();
			table.setRedraw(false);

			TableItem[] items = table.getItems();

			Arrays.sort(items,comparator);
			table.setItemCount(items.length);

			TableItem tblItem = null;
			// Each new row is inserted at index i ahead of the old ones, and each old row is
			// disposed, so only the new rows remain. Only cell text is copied, so checked state is
			// not carried over.
			for (int i = 0; i < items.length; i++) {
				tblItem = new TableItem(table, SWT.NONE, i);
				tblItem.setText(getData(items[i]));
				items[i].dispose();
			}
			table.setRedraw(true);
		}

		protected String[] getData(TableItem t) {
			Table table = t.getParent();

			int colCount = table.getColumnCount();
			String[] s = new String[colCount];

			for (int i = 0; i < colCount; i++)
				s[i] = t.getText(i);

			return s;
		}

		 /**
		  * Returns 0 when the column is not found among the table's columns.
		  */
		 protected int searchColumnIndex(TableColumn currentColumn) {
		    Table table = currentColumn.getParent();

		    int in = 0;
			int colCnt = table.getColumnCount();
			for (int i = 0; i < colCnt; i++)
			  if (table.getColumn(i) == currentColumn) {
			    in = i;
			    break;
			  }
			return in;
		}

		 protected final void setComparator(AbstractSorter<TableItem> comparator) {
			this.comparator = comparator;
		}
}
