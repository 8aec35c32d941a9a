/*
 * Declares the DaysDiff expression method, which reuses DateDiff's two-date comparison with days
 * as the unit. The annotation gives the engine its name, its list result and its three arguments:
 * two date question codes and a date format.
 */
package org.brinorel.qms.expression.engine.method;

import java.util.Calendar;

import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.annotation.Metainfo.Type;

/**
 * Class representing a DaysDiff method that computes the difference
 * between two dates in terms of days.
 * 
 */
@Metainfo(name = "DaysDiff", core = true, result = Type.LIST, methodType = Metainfo.MethodType.ALL,
		description = "Calculates the difference in days between date1 and date2. Returns either a list of integers or an " +
				"integer depending upon the mode set at the statement level. i.e." +
				"Returns an integer if the mode is Single or a list of integers for Grid mode.  Returns +ve or -ve values depending upon the actual dates." +
				"If N is an integer, then return N or List<N> by invoking (date1- date2) ",
        arguments = {
                @Argument(mask = "", description = "Enter a date question code(date1).", type = Type.DATE),
                @Argument(mask = "", description = "Enter a date question code(date2).", type = Type.DATE),
                @Argument(mask = "", description = "The date format", type = Type.STRING)},
        usage = "Example: DaysDiff(DTABX, ARRVLDATE,MM-dd-yyyy)or DaysDiff(ARRVLDATE, DTABX, MM-dd-yyyy)."
)
public class DaysDiff extends DateDiff {
	
	@Override
	protected void setDiffType() {
		// Calendar.DAY_OF_YEAR is stored in the inherited diffType field, selecting days as the
		// unit of the difference.
		diffType = Calendar.DAY_OF_YEAR;
	}
	
	protected void setGridDataPositions(int[] pos)
	{
		// Replaces gridDataPos with a new one-element array; pos is not read.
		gridDataPos = new int[1];
	}
	
}
