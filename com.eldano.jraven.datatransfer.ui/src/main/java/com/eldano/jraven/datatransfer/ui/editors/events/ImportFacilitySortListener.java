package com.eldano.jraven.datatransfer.ui.editors.events;

import com.eldano.jraven.datatransfer.ui.Messages;
import com.eldano.jraven.datatransfer.ui.editors.ImportFacilitySortComparator;

import java.text.MessageFormat;
import java.util.Arrays;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Sorts the Facility Table when the {@link TableColumn} is clicked on
 * the corresponding {@link Table}
 *
 */
public class ImportFacilitySortListener implements Listener {

    /**
     * Its title is rewritten after each sort to name the selected facility.
     */
    private Group grpFacilityTable = null;

    /**
     * Set by the table selection listener and compared against column 1 when that column is
     * sorted.
     */
    private String facId = null;

    private String facName = null;

    private String facSt = null;

    private int colIndex = 0;

    private int lastColIndex = -1;

    /**
     * Sort direction, always 1 or -1. It flips on every click and goes back to 1 when a different
     * column is clicked.
     */
    private int updown = 1;

    private final ImportFacilitySortComparator ifsc = new ImportFacilitySortComparator();

    /**
     * Precondition: {@link Group} MUST NOT BE NULL
     *
     * @param facilityTableGrp
     *            {@link Group} MUST NOT BE NULL
     */
    public ImportFacilitySortListener(Group facilityTableGrp) {
        grpFacilityTable = facilityTableGrp;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
     */
    @SuppressWarnings("deprecation")
    public void handleEvent(Event event) {
        updown = updown == 1 ? -1 : 1;
        ifsc.setUpdown(updown);

        TableColumn currentColumn = (TableColumn) event.widget;
        Table table = currentColumn.getParent();

        colIndex = searchColumnIndex(currentColumn);
        ifsc.setColIndex(colIndex);

        // On the first click, the clicked column becomes the last column, so the flipped direction
        // is kept.
        if (lastColIndex == -1) {
            lastColIndex = colIndex;
        }

        if (colIndex != lastColIndex) {
            lastColIndex = colIndex;
            updown = 1;
            ifsc.setUpdown(updown);
        }

        // Redraw is off while every row is rebuilt and turned back on at the end, so the table
        // does not repaint row by row.
        table.setRedraw(false);
        TableItem[] items = table.getItems();
        Arrays.sort(items, ifsc);
        table.setItemCount(items.length);

        TableItem item = null;
        for (int i = 0; i < items.length; i++) {
            // Each new item is inserted at i, ahead of the old items not yet handled. The old
            // item's text is read before it is disposed, so getData must stay before dispose.
            item = new TableItem(table, SWT.NONE, i);
            item.setText(getData(items[i]));
            items[i].dispose();
        }

        String sortField = "";
        // Column 1 is matched against the id and column 2 against the name. Any other index,
        // including 0 from an unmatched column, is matched against the state.
        if (colIndex == 1) {
            sortField = facId;
        } else if (colIndex == 2) {
            sortField = facName;
        } else {
            sortField = facSt;
        }

        String compareColumn = null;
        int tableItemCnt = table.getItemCount();
        for (int i = 0; i < tableItemCnt; i++) {
            item = table.getItem(i);
            compareColumn = StringUtils.stripToEmpty(item.getText(colIndex));

            // Reselects the row whose sorted-column text equals the remembered value, ignoring
            // case. A null remembered value never matches, so nothing is selected.
            if (StringUtils.equalsIgnoreCase(compareColumn, sortField)) {
                table.select(i);
                // Refreshes the remembered name from the matched row, so a later name sort can
                // find the same row.
                facName = item.getText(2);
                grpFacilityTable.setText(MessageFormat.format(
                        Messages
                                .getString("ImportAssessmentsForm.blankProviderId.Group.label"),
                                item.getText(2)));
            }
        }

        table.setRedraw(true);
    }

    public void setFacId(String facId) {
        this.facId = facId;
    }

    public void setFacName(String facName) {
        this.facName = facName;
    }

    public void setFacSt(String facSt) {
        this.facSt = facSt;
    }

    /**
     * Returns the items in a given {@link TableItem}
     *
     * @param t
     *            MUST NOT BE NULL
     * @return an array of {@link String}s of the {@link TableItem}
     *         in a given {@link TableItem}
     */
    private String[] getData(TableItem t) {
        Table table = t.getParent();
        final int colCount = table.getColumnCount();
        String[] s = new String[colCount];
        for (int i = 0; i < colCount; i++) {
            s[i] = t.getText(i);
        }

        return s;
    }

    /**
     * Searches for a {@link TableColumn} in a {@link Table}
     *
     * @param currentColumn
     *            the {@link TableColumn} to look for
     * @return the index of the {@link TableColumn} in its {@link Table},
     *         or 0 if it is not found
     */
    private int searchColumnIndex(TableColumn currentColumn) {
        Table table = currentColumn.getParent();
        int in = 0;

        final int colCnt = table.getColumnCount();
        for (int i = 0; i < colCnt; i++) {
            if (table.getColumn(i) == currentColumn) {
                in = i;
                break;
            }
        }

        return in;
    }
}
