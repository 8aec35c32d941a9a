/*
 * Specializes the DateDiff date difference for months by overriding two hooks: the difference type
 * and the grid position array; everything else is inherited.
 */
package org.brinorel.qms.expression.engine.method;

import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;

/**
 * Returns a difference in months between two dates.
 */

@Metainfo(name = "MonthsDiff", core = true, result = Metainfo.Type.LIST, methodType = Metainfo.MethodType.ALL, description = "Calculates the difference in months between date1 and date2, " +
        "Returns a list of negative and/or positive integers", 
        arguments = {
            @Argument(type = Metainfo.Type.DATE, mask = "", 
                    description = "Enter a date question code contained in a grid."),
            @Argument(type = Metainfo.Type.DATE, mask = "", 
                    description = "Enter other date question code."),
            @Argument(type = Metainfo.Type.STRING, mask = "", 
                    description = "A format of the dates.")
        }, 
        usage = "HoursDiff(DTABX,ARRVLDATE,MM-dd-yyyy)")
public class MonthsDiff extends DateDiff {

    @Override
    protected void setDiffType() {
        // Stores 2 in the inherited diffType field; this hook is where this subclass picks the
        // kind of difference the inherited code computes.
        diffType = 2;
    }
    
    /* (non-Javadoc)
     * @see org.brinorel.qms.expression.engine.method.GridMethod#setGridDataPositions(int[])
     */
    @Override
    protected void setGridDataPositions(int[] pos) {
        // The pos parameter is ignored; the result is a one-element array holding 0, so
        // gridDataPos lists only argument position 0.
        gridDataPos = new int[1];
    }

}
