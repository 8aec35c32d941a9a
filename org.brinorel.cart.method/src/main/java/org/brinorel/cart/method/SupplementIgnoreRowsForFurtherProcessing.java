/*
 * Marks grid rows inactive for further processing, using a list of booleans that lines up with the
 * rows still active. internalExecute reads the list and the grid parent name, then
 * inactivateGridRow walks every row index while a separate counter advances only over active rows,
 * so each boolean is matched to the next active row.
 */
package org.brinorel.cart.method;

import java.util.List;

import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.method.GridMethod;

/**
 * This class essentially inactivates rows. Considers only those not already
 * inactivated and uses the list of boolean results as positional metadata for
 * further inactivation of rows.
 *
 */
@Metainfo( name = "SupplementIgnoreRowsForFurtherProcessing" ,
           core = true ,
           result = Metainfo . Type . LIST ,
           methodType = Metainfo . MethodType . ALL ,
           description = "Inactivates the grid row if the result inside the list is true. "
                  + "Works in conjunctionwith other methods in a method pipe for passing the list of results. "
                  + "Works with the GRID Mode."
                  + "This method is aware of the grid rows that are already inactivated. "
                  + "When this method processes the list of booleans, it assumes that the result correspond "
                  + "only to the active rows and are in the order of active rows. It uses this assumption for inactivating the "
                  + "active rows. Say, for example, If for a certain grid with 4 rows, rows 1 and 3 are inactive and the "
                  + "input list contains two results {true, false}. Then, this method shall inactivate row no 2 and keep 4 active." ,
           arguments = { @Argument( type = Metainfo . Type. STRING , mask = "" ,
                                    description = "Represent a true or false result of another method." ) ,
                         @Argument( type = Metainfo . Type. STRING , mask = "" ,
                                  description = "The name of the grid parent." )} ,
           usage = "Grid Row Inactivation." )
public class SupplementIgnoreRowsForFurtherProcessing extends GridMethod {

    // This method handles grid process
    public Object internalExecute(Context ctx) throws ExpressionEngineException
    {
        int _paramIndex = 0;
        int _gridParentIndex = 1;
        // Argument 0 is cast straight to a list of booleans, so the value passed in must already
        // be such a list rather than a string.
        List<Boolean> params = ( List <Boolean> )getArguments().get(_paramIndex);
        String gridParent = parseSingleValueArgument(_gridParentIndex);
        inactivateGridRow(params, gridParent, ctx);
        // Always returns true, however many rows were inactivated.
        return true;
    }

    private void inactivateGridRow(List<Boolean> results, String gridParent, Context ctx)
    {
        int gridSize = ctx.getEnteredGridRows(gridParent);
        // j indexes the results list and moves only on active rows; the list needs at least as
        // many entries as there are active rows, or results.get throws.
        int j = 0;
        for (int i = 0; i < gridSize; i++)
        {
            // Example with four rows where rows 0 and 2 are inactive and results {true, false}:
            // i=1 uses j=0 and is inactivated, and i=3 uses j=1 and stays active.
            if (!ctx.isGridRowInactivated(gridParent, i))
            {
                if (results.get(j))
                {
                    ctx.inactivateRowForFurtherProcessing(gridParent, i);
                }
                j++;
            }
        }
    }

    protected void setGridDataPositions(int[] pos)
    {
        // Ignores pos and sets gridDataPos to a one-element array, whose single entry defaults to
        // 0.
        gridDataPos = new int[1];
    }

}
