package com.eldano.jraven.datatransfer.ui.editors.events;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;

/**
 * Clears/unchecks all items in a checklist table in the given
 * {@link Table}
 *
 */
public class ClearAllButtonSelectionListener implements Listener {

    /**
     * Set once in the constructor. A null table only fails on the first Selection event, not at
     * construction.
     */
    private Table tbl = null;

    /**
     * Precondition: CAN'T BE NULL
     *
     * @param table
     *            CAN'T BE NULL
     */
    public ClearAllButtonSelectionListener(Table table) {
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

        // Only Selection is handled, and other event types pass through. Every row is unchecked,
        // and an empty table leaves the loop with nothing to do.
        case SWT.Selection:
            int count = tbl.getItemCount();
            for (int i = 0; i < count; i++) {
                tbl.getItem(i).setChecked(false);
            }
            break;
        }
    }
}
