package org.brinorel.qms.ui.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.math.NumberUtils;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Sorts the rows of a table by the text of one or more columns. Texts that are dates
 * (MM-dd-yyyy) or numbers compare as such, others alphabetically without case.
 */
@SuppressWarnings("deprecation")
public class TableSorter extends ViewerSorter {

	/** Sort direction: smallest first. */
	public static final int ASCENDING = 0;
	/** Sort direction: largest first. */
	public static final int DESCENDING = 1;

	private List<Integer> columns = new ArrayList<Integer>();
	private int direction = ASCENDING;
	private StructuredViewer viewer;

	/**
	 * Sorts the rows by the given columns, the first column deciding first, and refreshes the
	 * viewer that last used this sorter.
	 * @param columns the column indexes
	 * @param direction {@link #ASCENDING} or {@link #DESCENDING}
	 */
	public void doSort(ArrayList<Integer> columns, int direction) {
		// A copy, so later changes to the caller's list do not change the sort.
		this.columns = new ArrayList<Integer>(columns);
		this.direction = direction;
		// The viewer is known only once compare has run; before that nothing is refreshed.
		if (viewer != null && viewer.getControl() != null && !viewer.getControl().isDisposed()) {
			viewer.refresh();
		}
	}

	/**
	 * @return the first column sorted by, or -1
	 */
	public int getColumn() {
		return columns.isEmpty() ? -1 : columns.get(0);
	}

	/**
	 * @return the sort direction
	 */
	public int getDirection() {
		return direction;
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		if (viewer instanceof StructuredViewer) {
			this.viewer = (StructuredViewer) viewer;
		}
		IBaseLabelProvider lp = ((StructuredViewer) viewer).getLabelProvider();
		if (!(lp instanceof ITableLabelProvider)) {
			return 0;
		}
		ITableLabelProvider tlp = (ITableLabelProvider) lp;
		for (int column : columns) {
			int result = compareText(tlp.getColumnText(e1, column), tlp.getColumnText(e2, column));
			if (result != 0) {
				// The direction applies to the first column that differs; ties go on to the next
				// column.
				return direction == DESCENDING ? -result : result;
			}
		}
		return 0;
	}

	private int compareText(String t1, String t2) {
		String s1 = t1 == null ? "" : t1.trim(); //$NON-NLS-1$
		String s2 = t2 == null ? "" : t2.trim(); //$NON-NLS-1$
		Date d1 = parseDate(s1);
		Date d2 = parseDate(s2);
		// Only two dates compare as dates; a date against other text falls through to number or
		// text.
		if (d1 != null && d2 != null) {
			return d1.compareTo(d2);
		}
		// Numbers compare by value, so "9" comes before "10", which as text it would not.
		if (NumberUtils.isNumber(s1) && NumberUtils.isNumber(s2)) {
			return Double.compare(NumberUtils.toDouble(s1), NumberUtils.toDouble(s2));
		}
		// Otherwise text order ignoring case, with null and blank cells as "".
		return s1.compareToIgnoreCase(s2);
	}

	private Date parseDate(String s) {
		// Only the 10 characters of MM-dd-yyyy can parse; other lengths are rejected at once.
		if (s.length() != 10) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy"); //$NON-NLS-1$
		// Not lenient, so a month of 13 or a 30th of February is not a date.
		format.setLenient(false);
		try {
			return format.parse(s);
		} catch (ParseException e) {
			return null;
		}
	}
}
