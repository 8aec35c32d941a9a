package com.eldano.jraven.datatransfer.ui.editors.mds2.events;

import com.eldano.jraven.datatransfer.ui.editors.mds2.ExportAssessmentsForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * 
 * Experimental listener that allows the content of the previous export list table
 * to be resize properly for all columns. It is needed due to the fact that you have
 * to compute the actual size minus boarders to get the resize methodology to work on
 * the search results table. 
 * 
 */
public class PreviousExportListGroupControlListener extends ControlAdapter {
	
	private ExportAssessmentsForm expAsmtForm = null;
	
	/**
	 * Constructor
	 * 
	 * @param expAsmtFrm - ExportAssessmentForm object
	 */
	public PreviousExportListGroupControlListener(ExportAssessmentsForm expAsmtFrm) {
	
		expAsmtForm = expAsmtFrm;
	}
	
	@Override
	public void controlResized(ControlEvent e) {
		
		Table bottomTbl = expAsmtForm.getBottomTable(),
			prevExpTbl = expAsmtForm.getPreviousExportListTable();
		TableColumn[] prevExpTblClmns = prevExpTbl.getColumns();

		Rectangle area = expAsmtForm.getPrevExpGroup().getClientArea();
	    Point preferredSz = prevExpTbl.computeSize (SWT.DEFAULT, SWT.DEFAULT);
	    // The border is subtracted on both sides; a 500 wide area with a 2 pixel border leaves 496
	    // for the columns.
	    int width = area.width - 2 * prevExpTbl.getBorderWidth();
	    // The bottom table's header height is added to the available height before deciding that a
	    // vertical scrollbar is needed.
	    if (preferredSz.y > area.height + bottomTbl.getHeaderHeight()) {
	      // Subtract the scrollbar width from the total column width
	      // if a vertical scrollbar will be required
	      Point vBarSz = prevExpTbl.getVerticalBar().getSize();
	      width -= vBarSz.x;
	    }
	    Point oldSz = prevExpTbl.getSize();
	    // Widths are reset only when the table width differs from the group's client area.
	    if (oldSz.x != area.width) {
	      
	      // make change column widths
	      for (int i = 0; i < prevExpTblClmns.length; i++) {
	    	  
	    	switch(i){
	    	case 0: // Description
	    		// Shares are 40, 50 and 10 percent less 5 pixels; at 496 wide that gives 198, 248
	    		// and 44.
	    		prevExpTblClmns[i].setWidth((int) (width * 0.4));
	    		break;
	    	case 1: // Export Location
	    		prevExpTblClmns[i].setWidth((int) (width * 0.5));
	    		break;
	    	case 2: // Date Exported
	    		prevExpTblClmns[i].setWidth((int) (width * 0.1) - 5);
	    		break;
	    	case 3: // Batch Id
	    		// The batch id stays in the table for lookups, but a zero width keeps it out of
	    		// view.
	    		prevExpTblClmns[i].setWidth(0); // hide the column
	    		break;
	    	}
	      }
	    }
	}
}
