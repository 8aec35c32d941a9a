/*
 * Declares DaysSpecificDiffCurrentDate, which counts the days between a date argument and today.
 * It does this by setting Calendar.DAY_OF_YEAR as the unit inherited by
 * DateSpecificDiffCurrentYear. In single mode that unit routes to getSpecificDaysDiff, whose count
 * is never negative; in GRID mode the parent computes its year count for each row.
 */
package org.brinorel.qms.expression.engine.method;

import java.util.Calendar;

import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.annotation.Metainfo.Type;

/**
 * Class representing a DaysSpecificDiff method that computes the difference
 * between a date and the current date in terms of days.
 * 
 */
@Metainfo(name = "DaysSpecificDiffCurrentDate", core = true, result = Type.NUMBER, methodType = Metainfo.MethodType.ALL, 
		description = "Calculates and returns the difference in terms of days between a date and current date.The returned" +
				      " difference is always a non-negative integer.",
		arguments = {
                @Argument(mask = "MM-dd-yyyy", description = "A date question code", type = Type.DATE),
                @Argument(mask = "", description = "The date format.", type = Type.STRING)},
        usage = "DaysSpecificDiffCurrentDate(BIRTH_DATE = 01-01-2006, format= MM-dd-yyyy)" +
        		"Result = 40"
)
public class DaysSpecificDiffCurrentDate extends DateSpecificDiffCurrentYear {

	
	@Override
	protected void setDiffType() {
		// The parent compares diffType with Calendar.DAY_OF_YEAR by equality, and that match
		// selects the day-count routine in single mode.
		diffType = Calendar.DAY_OF_YEAR;
		
	}
	
	protected void setGridDataPositions(int[] pos)
	{
		gridDataPos = new int[1];
	}
}
