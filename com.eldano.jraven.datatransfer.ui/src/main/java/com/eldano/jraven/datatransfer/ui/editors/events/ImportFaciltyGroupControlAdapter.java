/*
 * Resizes the facility table's id, name and state columns to 25, 60 and 15 percent of the usable
 * width whenever the enclosing group is resized.
 */
package com.eldano.jraven.datatransfer.ui.editors.events;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Resize's the facilities list table columns.
 *
 */
public class ImportFaciltyGroupControlAdapter extends ControlAdapter {

    private Table tblFacility = null;

    private TableColumn tblColFacName = null;

    private TableColumn tblColFacId = null;

    private TableColumn tblColFacSt = null;

    /**
     * Precondition: facilityTbl != null
     *
     * @param facilityTbl
     *            Must not be <code>null</code>
     * @param facNameTblCol
     * @param facIdTblCol
     * @param facStTblCol
     */
    public ImportFaciltyGroupControlAdapter(Table facilityTbl,
            TableColumn facNameTblCol, TableColumn facIdTblCol,
            TableColumn facStTblCol) {
        tblFacility = facilityTbl;
        tblColFacId = facIdTblCol;
        tblColFacName = facNameTblCol;
        tblColFacSt = facStTblCol;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.events.ControlAdapter#controlResized(org.eclipse.swt.events.ControlEvent)
     */
    public void controlResized(ControlEvent event) {
        // The listener must be registered on a Group, since event.widget is cast to one.
        Group grpFacilityInfo = (Group) event.widget;
        Rectangle area = grpFacilityInfo.getClientArea();
        Point preferredSize = tblFacility.computeSize(SWT.DEFAULT,
                SWT.DEFAULT);
        // The usable width is the client width less 13 border widths; the scroll bar's width is
        // taken off further down when needed.
        int width = area.width - 13
                * tblFacility.getBorderWidth();

        // When the table's preferred height exceeds the client height plus the header height, rows
        // overflow and a vertical scroll bar takes up room.
        if (preferredSize.y > area.height
                + tblFacility.getHeaderHeight()) {
            Point vBarSize = tblFacility.getVerticalBar()
                    .getSize();
            width -= vBarSize.x;
        }
        Point oldSize = tblFacility.getSize();
        // Columns are set only when the table's width differs from the client width. Example:
        // client width 400, border 1 and no scroll bar give a width of 387, so id gets 96, name
        // 232 and state 58 after the casts truncate.
        if (oldSize.x != area.width) {
            tblColFacId.setWidth((int) (width * 0.25));
            tblColFacName.setWidth((int) (width * 0.6));
            tblColFacSt.setWidth((int) (width * 0.15));
        }
    }
}
