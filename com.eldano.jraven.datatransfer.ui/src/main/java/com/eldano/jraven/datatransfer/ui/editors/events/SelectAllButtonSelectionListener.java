package com.eldano.jraven.datatransfer.ui.editors.events;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;

/**
 * Checks all items in a checklist table in the given
 * {@link Table}
 *
 */
public class SelectAllButtonSelectionListener implements Listener {

    /**
     * Set once in the constructor. A null table only fails on the first Selection event.
     */
    private Table tbl = null;

    /**
     * Precondition: CAN'T BE NULL
     * 
     * @param table
     *            CAN'T BE NULL
     */
    public SelectAllButtonSelectionListener(Table table) {
        tbl = table;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets
     * .Event)
     */
    public void handleEvent(Event event) {
        switch (event.type) {

        // Only Selection is handled. Every row is checked, including ones already checked, and an
        // empty table does nothing.
        case SWT.Selection:
            final int count = tbl.getItemCount();
            for (int i = 0; i < count; i++) {
                tbl.getItem(i).setChecked(true);
            }
            break;
        }
    }
}
