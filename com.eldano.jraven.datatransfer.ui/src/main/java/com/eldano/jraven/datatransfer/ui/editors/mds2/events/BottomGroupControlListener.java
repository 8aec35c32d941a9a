package com.eldano.jraven.datatransfer.ui.editors.mds2.events;

import com.eldano.jraven.datatransfer.ui.editors.mds2.ExportAssessmentsForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Spreads the width of the export form's bottom table across its columns at fixed percentages
 * whenever a resize event arrives. On each event it reads the group's client area, subtracts the
 * table borders and, if the rows will not fit vertically, the scroll bar width, then sets column
 * widths by index. Column 6 is set to zero width, which hides it without removing its text.
 */
public class BottomGroupControlListener extends ControlAdapter {

    private ExportAssessmentsForm expAsmtForm = null;

    public BottomGroupControlListener(ExportAssessmentsForm expAsmtFrm) {
        this.expAsmtForm = expAsmtFrm;
    }

    @Override
    public void controlResized(ControlEvent e) {
        Group bottomGrp = expAsmtForm.getBottomGroup();
        Table bottomTbl = expAsmtForm.getBottomTable();
        TableColumn[] bttmTblClmns = bottomTbl.getColumns();

        Rectangle area = bottomGrp.getClientArea();
        Point preferredSz = bottomTbl.computeSize(SWT.DEFAULT, SWT.DEFAULT);

        // Both borders are removed from the client width; for example an 800 pixel area with a 1
        // pixel border leaves 798.
        int width = area.width - 2 * bottomTbl.getBorderWidth();
        // A preferred height larger than the client height plus the header height means a vertical
        // scroll bar will appear, so its width cannot go to the columns.
        if (preferredSz.y > area.height + bottomTbl.getHeaderHeight()) {
            // Subtract the scrollbar width from the total column width
            // if a vertical scrollbar will be required
            Point vBarSz = bottomTbl.getVerticalBar().getSize();
            width -= vBarSz.x;
        }
        Point oldSz = bottomTbl.getSize();
        // Columns are only redistributed when the table's current width differs from the group's
        // client width, comparing against area.width rather than the border-adjusted width.
        if (oldSz.x != area.width) {
            // The six visible shares add up to 100 percent; with a width of 798 the columns become
            // 199, 119, 79, 103, 135 and 155 after the cast truncates each product. Columns past
            // index 6 keep their width.
            for (int i = 0; i < bttmTblClmns.length; i++) {

                switch (i) {
                case 0:
                    bttmTblClmns[i].setWidth((int) (width * .25));
                    break;
                case 1:
                    bttmTblClmns[i].setWidth((int) (width * .15));
                    break;
                case 2:
                    bttmTblClmns[i].setWidth((int) (width * .10));
                    break;
                case 3:
                    bttmTblClmns[i].setWidth((int) (width * .13));
                    break;
                case 4:
                    bttmTblClmns[i].setWidth((int) (width * .17));
                    break;
                case 5:
                    // The last visible column loses 4 more pixels, so the total stays a little
                    // under the available width.
                    bttmTblClmns[i].setWidth((int) (width * .20) - 4);
                    break;
                case 6:
                    bttmTblClmns[i].setWidth(0);
                    break;

                }

            }
        }
    }

}
