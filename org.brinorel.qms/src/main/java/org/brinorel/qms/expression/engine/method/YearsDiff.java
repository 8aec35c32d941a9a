/*
 * Specializes the inherited DateDiff method so that the difference between two date answers is
 * measured in years, by storing Calendar.YEAR as the unit.
 */
package org.brinorel.qms.expression.engine.method;

import java.util.Calendar;

import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;

/**
 * Calculates and returns the difference in terms of years between the two dates. The returned
 * difference is always non-negative integer.
 */
@Metainfo(name = "YearsDiff", core = true, result = Metainfo.Type.NUMBER,
    methodType = Metainfo.MethodType.ALL,
    description = "Calculates and returns the difference in terms of years between the two dates."
        + "The returned difference is always a non-negative integer.",
    arguments = {
        @Argument(mask = "MM-dd-yyyy", description = "A date question code", type = Metainfo.Type.DATE),
        @Argument(mask = "MM-dd-yyyy", description = "Another date question code to compare.", type = Metainfo.Type.DATE),
        @Argument(mask = "", description = "The date format.", type = Metainfo.Type.STRING)
    }, usage = "YearsDiff(ADMIT_DATE = 01-01-2006, BIRTHDATE= 01-01-1966, format= MM-dd-yyyy)"
          + "Result = 40")
public class YearsDiff extends DateDiff {

    @Override
    protected void setDiffType() {
        // setDiffType is the hook where each subclass picks its unit; Calendar.YEAR is the
        // standard calendar field constant for years.
        diffType = Calendar.YEAR;
    }
    
    @Override
    protected void setGridDataPositions(int[] pos) {
        // pos is ignored, and a one-element gridDataPos array is allocated, as in the sibling
        // methods.
        gridDataPos = new int[1];
    }
}
