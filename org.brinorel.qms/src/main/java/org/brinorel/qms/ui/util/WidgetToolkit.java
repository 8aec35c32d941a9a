package org.brinorel.qms.ui.util;

import java.util.ArrayList;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * Creates the controls of the forms, each laid out in a grid.
 */
public final class WidgetToolkit {

	private WidgetToolkit() {
	}

	/**
	 * @param parent the parent
	 * @param margin the margin around the children
	 * @param numColumns the number of grid columns
	 * @return a composite filling its cell
	 */
	public static Composite createComposite(Composite parent, int margin, int numColumns) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(numColumns, false);
		layout.marginWidth = margin;
		layout.marginHeight = margin;
		comp.setLayout(layout);
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		return comp;
	}

	/**
	 * @param parent the parent
	 * @param text the title of the group
	 * @param numColumns the number of grid columns
	 * @param horizontalAlignment the horizontal alignment of the group in its cell
	 * @return a titled group with {@link GridData}
	 */
	public static Group createGroup(Composite parent, String text, int numColumns, int horizontalAlignment) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(text);
		group.setLayout(new GridLayout(numColumns, false));
		group.setLayoutData(new GridData(horizontalAlignment, SWT.TOP, true, false));
		return group;
	}

	public static Label createLabel(Composite parent, String text) {
		return createLabel(parent, text, 1);
	}

	/**
	 * @param parent the parent
	 * @param text the text
	 * @param horizontalSpan the number of grid columns taken
	 * @return a label with {@link GridData}
	 */
	public static Label createLabel(Composite parent, String text, int horizontalSpan) {
		Label label = new Label(parent, SWT.NONE);
		// A null text shows as an empty label, since Label.setText rejects null.
		label.setText(text == null ? "" : text); //$NON-NLS-1$
		GridData gd = new GridData();
		gd.horizontalSpan = horizontalSpan;
		label.setLayoutData(gd);
		return label;
	}

	/**
	 * @param parent the parent
	 * @param style extra style bits of the text
	 * @param text the first text; null gives none
	 * @param textLimit the most characters, 0 for no limit
	 * @param listener told of every change; may be null
	 * @param horizontalSpan the number of grid columns taken, 0 for one
	 * @return a bordered text field
	 */
	public static Text createTextField(Composite parent, int style, String text, int textLimit,
			ModifyListener listener, int horizontalSpan) {
		Text field = new Text(parent, SWT.BORDER | SWT.SINGLE | style);
		field.setText(text == null ? "" : text); //$NON-NLS-1$
		// Zero or a negative limit leaves the platform's own limit in place.
		if (textLimit > 0) {
			field.setTextLimit(textLimit);
		}
		if (listener != null) {
			field.addModifyListener(listener);
		}
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// A span below one, 0 included, is raised to one.
		gd.horizontalSpan = Math.max(1, horizontalSpan);
		field.setLayoutData(gd);
		return field;
	}

	/**
	 * @param parent the parent
	 * @param id the id of the button, kept as its data, by which its listener tells it from others
	 * @param text the label
	 * @param listener told when the button is pressed; may be null
	 * @param horizontalAlignment the horizontal alignment in its cell
	 * @param settings the look of the button
	 * @return a push button
	 */
	public static Button createButton(Composite parent, int id, String text, SelectionListener listener,
			int horizontalAlignment, IWidgetSettings settings) {
		// -1 means the settings have no button style, so a plain push button is made.
		int buttonStyle = settings.getStyle("Button.Style"); //$NON-NLS-1$
		Button button = new Button(parent, buttonStyle == -1 ? SWT.PUSH : buttonStyle);
		// Kept as an Integer so that one listener shared by many buttons can read the id back with
		// getData().
		button.setData(Integer.valueOf(id));
		// DefaultSettings gives push buttons the composite background and leaves check and radio
		// buttons alone.
		settings.setupControl(button);
		button.setText(text);
		if (listener != null) {
			button.addSelectionListener(listener);
		}
		// Grabbing no space keeps the button at its preferred size.
		button.setLayoutData(new GridData(horizontalAlignment, SWT.CENTER, false, false));
		return button;
	}

	/**
	 * @param parent the parent
	 * @param id the id of the box, kept as its data, as its listener reads it
	 * @param text the label
	 * @param horizontalAlignment the horizontal alignment in its cell
	 * @return a check box
	 */
	public static Button createCheckBox(Composite parent, int id, String text, int horizontalAlignment) {
		Button button = new Button(parent, SWT.CHECK);
		button.setData(Integer.valueOf(id));
		button.setText(text);
		button.setLayoutData(new GridData(horizontalAlignment, SWT.CENTER, false, false));
		return button;
	}

	/**
	 * Creates a table viewer with a column for each name.
	 * @param parent the parent
	 * @param columns the column names
	 * @param style the style of the table
	 * @param columnWidth the width of each column, or a value below 1 to fit the names
	 * @param sortable whether a click on a column header sorts the rows by that column
	 * @return the viewer
	 */
	public static TableViewer createTableViewer(Composite parent, String[] columns, int style, int columnWidth,
			boolean sortable) {
		final TableViewer viewer = new TableViewer(parent, style);
		Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		for (int i = 0; i < columns.length; i++) {
			final TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(columns[i] == null ? "" : columns[i]); //$NON-NLS-1$
			if (columnWidth > 0) {
				column.setWidth(columnWidth);
			} else {
				// The table has no rows yet, so pack() fits the column to its name only.
				column.pack();
			}
			if (sortable) {
				// The listener runs later and needs a final copy, because i keeps changing and
				// can't be captured.
				final int index = i;
				column.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						sortByColumn(viewer, column, index);
					}
				});
			}
		}
		return viewer;
	}

	/**
	 * Sorts the rows by the column; a second click on the same column turns the order around.
	 */
	@SuppressWarnings("deprecation")
	static void sortByColumn(TableViewer viewer, TableColumn column, int index) {
		// Any other sorter, or none, is replaced by a TableSorter, so the cast below holds.
		if (!(viewer.getSorter() instanceof TableSorter)) {
			viewer.setSorter(new TableSorter());
		}
		TableSorter sorter = (TableSorter) viewer.getSorter();
		int direction = TableSorter.ASCENDING;
		// Only a click on the column already sorted ascending turns it descending. Clicks on one
		// column go ascending, descending, ascending. A click on another column always starts
		// ascending.
		if (sorter.getColumn() == index && sorter.getDirection() == TableSorter.ASCENDING) {
			direction = TableSorter.DESCENDING;
		}
		ArrayList<Integer> columns = new ArrayList<Integer>();
		columns.add(index);
		sorter.doSort(columns, direction);
		viewer.getTable().setSortColumn(column);
		// The header arrow follows the direction.
		viewer.getTable().setSortDirection(direction == TableSorter.ASCENDING ? SWT.UP : SWT.DOWN);
		// The sorter changed without the viewer knowing, so the rows are laid out again.
		viewer.refresh();
	}

	/**
	 * Widens each column so that its name and its rows show whole.
	 * @param viewer the viewer
	 */
	public static void setTableColumnWidth(TableViewer viewer) {
		for (TableColumn column : viewer.getTable().getColumns()) {
			// The width from before pack() wins when it is larger, so columns only ever grow. For
			// example, a column 120 wide whose content needs 80 stays 120, and one needing 150
			// becomes 150.
			int width = column.getWidth();
			column.pack();
			if (column.getWidth() < width) {
				column.setWidth(width);
			}
		}
	}

	/**
	 * Fits each column to its name and its rows.
	 * @param viewer the viewer
	 */
	public static void resizeColumnsToData(TableViewer viewer) {
		for (TableColumn column : viewer.getTable().getColumns()) {
			// Unlike setTableColumnWidth, this can also narrow a column.
			column.pack();
		}
	}
}
