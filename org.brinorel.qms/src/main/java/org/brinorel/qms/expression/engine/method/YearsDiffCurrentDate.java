/*
 * Specializes the inherited DateDiffCurrentYear method to measure its result in years. Per the
 * annotation, it takes a single date question and a format string.
 */
package org.brinorel.qms.expression.engine.method;

import java.util.Calendar;

import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;

/**
 * Calculates and returns the difference in terms of years between the two dates. The returned
 * difference is always non-negative integer.
 */
@Metainfo(name = "YearsDiffCurrentDate", core = true, result = Metainfo.Type.NUMBER,
    methodType = Metainfo.MethodType.ALL,
    description = "Calculates and returns the difference in terms of years between the two dates."
        + "The returned difference is always a non-negative integer.",
    arguments = {
        @Argument(mask = "MM-dd-yyyy", description = "A date question code", type = Metainfo.Type.DATE),
        @Argument(mask = "", description = "The date format.", type = Metainfo.Type.STRING)
    }, usage = "YearsDiffCurrentDate(BIRTH_DATE = 01-01-2006, format= MM-dd-yyyy)"
          + "Result = 40")
public class YearsDiffCurrentDate extends DateDiffCurrentYear {

    @Override
    protected void setDiffType() {
        // Calendar.YEAR is the standard calendar field constant for years, stored as the unit the
        // base class works in.
        diffType = Calendar.YEAR;
    }
    
    @Override
    protected void setGridDataPositions(int[] pos) {
        // pos is ignored, and a one-element gridDataPos array is allocated, as in the sibling
        // methods.
        gridDataPos = new int[1];
    }
}
