/*
 * Orders table rows by parsing the selected column's trimmed text with the fixed pattern
 * MM-dd-yyyy. The sign of the ordering comes from upDown.
 */
package com.eldano.jraven.commons.sorters;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.widgets.TableItem;

public class DateComparator extends AbstractSorter<TableItem> {

	@Override
	public int compare(TableItem lhs, TableItem rhs) {
	    
		String lhsValue = StringUtils.stripToEmpty(lhs.getText(this.getTableColumnIndex()));
        String rhsValue = StringUtils.stripToEmpty(rhs.getText(this.getTableColumnIndex()));
        
        SimpleDateFormat displayDateFormatter  = new SimpleDateFormat("MM-dd-yyyy");
        Date lhsDt = null;
        Date rhsDt = null;
        try
        {
        	lhsDt = displayDateFormatter.parse(lhsValue);
        } 
        catch (ParseException e) {
        	// Blank or unparseable cells become the epoch, so they tie with each other and sort as
        	// the oldest dates.
        	lhsDt = new Date(0);
        }
        try
        {
        	rhsDt = displayDateFormatter.parse(rhsValue);
        } 
        catch (ParseException e) {
        	rhsDt = new Date(0);
        }
        
        if (lhsDt.equals(rhsDt)) {
        	return 0;
        }
        
        // An earlier left date yields 1 * upDown. With upDown 1, newer dates come first; with -1,
        // older dates come first.
        return (lhsDt.before(rhsDt) ? 1 : -1) * this.getUpDown();

	}
	
}
