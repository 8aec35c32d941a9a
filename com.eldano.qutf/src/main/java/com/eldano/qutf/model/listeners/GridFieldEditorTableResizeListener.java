package com.eldano.qutf.model.listeners;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Keeps the columns of a grid table filling its width when the table is resized, each column
 * keeping its share of the width.
 */
public class GridFieldEditorTableResizeListener implements Listener {

	@Override
	public void handleEvent(Event event) {
		if (!(event.widget instanceof Table)) {
			return;
		}
		Table table = (Table) event.widget;
		TableColumn[] columns = table.getColumns();
		int width = table.getClientArea().width;
		// With no columns or no visible width, the widths are left as they are.
		if (columns.length == 0 || width <= 0) {
			return;
		}
		int total = 0;
		for (TableColumn column : columns) {
			total += column.getWidth();
		}
		int used = 0;
		for (int i = 0; i < columns.length; i++) {
			// The last column takes what is left, so rounding loses no pixels. For example, three
			// columns of 100 in a width of 200 get 66, 66 and 68.
			int w = i == columns.length - 1 ? width - used
					: total > 0 ? columns[i].getWidth() * width / total : width / columns.length;
			columns[i].setWidth(Math.max(0, w));
			used += w;
		}
	}
}
