/*
 * Resizes the locked-records table's columns when the shell is resized. Usable width is the shell
 * client area minus the table border on both sides. When the table's preferred height exceeds the
 * area, the vertical scrollbar width is subtracted too. The first four columns then get fixed
 * shares of that width and the fifth is set to zero width.
 */
package com.eldano.jraven.admin.ui.concurrency.events;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class LockedRecordsShellControlListener extends ControlAdapter {
	private Shell shell = null;
	private Table tblLockedRecords = null;

	public LockedRecordsShellControlListener(Shell shell, Table lockedRecordsTbl) {
		this.shell = shell;
		this.tblLockedRecords = lockedRecordsTbl;
	}

	@Override
	public void controlResized(ControlEvent e) {
        TableColumn[] columns = tblLockedRecords.getColumns();
        Rectangle area = shell.getClientArea();
        Point preferredSz = tblLockedRecords.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        int width = area.width - 2 * tblLockedRecords.getBorderWidth();
        if (preferredSz.y > area.height + tblLockedRecords.getHeaderHeight()) {
            // Subtract the scrollbar width from the total column width
            // if a Vertical scrollbar will be required
            Point vBarSz = tblLockedRecords.getVerticalBar().getSize();
            width -= vBarSz.x;
        }
        Point oldSz = tblLockedRecords.getSize();
        // Columns are recomputed only while the table's current width differs from the client area
        // width.
        if (oldSz.x != area.width) {
            // resize the columns to match the client area width
            for(int i = 0; i < columns.length; i++) {
                switch(i) {
                	case 0:
                		// For a usable width of 1000, the first four columns get 180, 450, 150 and
                		// 238 pixels, with the int casts truncating any fraction.
                		columns[i].setWidth((int)(width * 0.18));
                		break;
            		case 1:
            			columns[i].setWidth((int)(width * 0.45));
            			break;
        			case 2:
        				columns[i].setWidth((int)(width * 0.15));
        				break;
    				case 3:
    					columns[i].setWidth((int)(width * 0.24) - 2);
    					break;
				// Columns past index 4 match no case and keep their current width.
				case 4://Make lock code column invisible to accomodate jaws screenreader
					columns[i].setWidth(0);
					break;
                }
            }
        }
	}
}
