package com.eldano.importexport.code;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang.time.DateUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Makes the listeners that sort a table by the column clicked; a second click on the same column
 * reverses the order.
 */
public class SortListenerFactory {

	/** Patterns of the dates shown in the tables. */
	private static final String[] DATE_PATTERNS = { "MM-dd-yyyy", "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss" };

	/**
	 * Returns a listener for the {@link SWT#Selection} event of a table column.
	 *
	 * @param sortType 0 sorts the column as numbers, 2 and 5 as dates, any other type as text
	 * @return the listener
	 */
	public static Listener getListener(final int sortType) {
		return new Listener() {
			public void handleEvent(Event e) {
				TableColumn column = (TableColumn) e.widget;
				Table table = column.getParent();
				final int index = table.indexOf(column);
				// A new column, or one now sorted down, is sorted up.
				int direction = table.getSortColumn() == column && table.getSortDirection() == SWT.UP ? SWT.DOWN : SWT.UP;
				Comparator<String> order = comparator(sortType);
				if (direction == SWT.DOWN) {
					// Reversing also reverses nullsLast, so in descending order cells that are no
					// number or date come first.
					order = order.reversed();
				}
				final Comparator<String> byCell = order;
				TableItem[] items = table.getItems();
				List<Object[]> rows = new ArrayList<Object[]>();
				for (TableItem item : items) {
					// A table with no columns still shows the text at index 0, so at least one
					// cell is copied.
					String[] texts = new String[Math.max(1, table.getColumnCount())];
					for (int i = 0; i < texts.length; i++) {
						texts[i] = item.getText(i);
					}
					// Items are rewritten in place rather than moved, so the check state and data
					// must travel with the texts.
					rows.add(new Object[] { texts, item.getChecked(), item.getData() });
				}
				// List.sort is stable, so rows with equal cells keep the order of the previous
				// sort.
				rows.sort(new Comparator<Object[]>() {
					public int compare(Object[] a, Object[] b) {
						return byCell.compare(((String[]) a[0])[index], ((String[]) b[0])[index]);
					}
				});
				for (int i = 0; i < items.length; i++) {
					items[i].setText((String[]) rows.get(i)[0]);
					items[i].setChecked((Boolean) rows.get(i)[1]);
					items[i].setData(rows.get(i)[2]);
				}
				// The next click reads this column and direction to decide whether to reverse.
				table.setSortColumn(column);
				table.setSortDirection(direction);
			}
		};
	}

	/**
	 * @param sortType the type of the column
	 * @return the order of its cells; cells that are no number or date come last
	 */
	private static Comparator<String> comparator(int sortType) {
		if (sortType == 0) {
			return Comparator.comparing((String s) -> NumberUtils.isNumber(s.trim()) ? NumberUtils.createDouble(s.trim()) : null,
					Comparator.nullsLast(Comparator.naturalOrder()));
		}
		if (sortType == 2 || sortType == 5) {
			return Comparator.comparing((String s) -> {
				try {
					return DateUtils.parseDateStrictly(s.trim(), DATE_PATTERNS);
				} catch (ParseException | IllegalArgumentException ex) {
					return null;
				}
			}, Comparator.nullsLast(Comparator.naturalOrder()));
		}
		return String.CASE_INSENSITIVE_ORDER;
	}
}
