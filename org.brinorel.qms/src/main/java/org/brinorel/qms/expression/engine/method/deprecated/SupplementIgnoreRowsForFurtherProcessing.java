/*
 * Marks grid rows as inactive for further processing, based on a list of booleans produced earlier
 * in a method pipe. The list is matched only against rows that are still active, in row order, and
 * each true entry inactivates its row through the context. The method itself always returns true.
 */
package org.brinorel.qms.expression.engine.method.deprecated;

import java.util.List;

import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.method.GridMethod;

@Metainfo(result = Metainfo.Type.LIST, name = "SupplementIgnoreRowsForFurtherProcessing", core = true,
        methodType = Metainfo.MethodType.ALL, description = "Inactivates the grid row if the result inside the list is true. Works in conjunction"
        + "with other methods in a method pipe for passing the list of results. Works with the GRID Mode."
        + "This method is aware of the grid rows that are already inactivated. When this method processes the list of booleans, it assumes that the result correspond only to the active rows and are in the order of active rows. It uses this assumption for inactivating the active rows. Say, for example, If for a certain grid with 4 rows, rows 1 and 3 are inactive and the input list contains two results {true, false}. Then, this method shall inactivate row no 2 and keep 4 active.",
        arguments = {
                @Argument(mask = "", description = "Represent a true or false result of another method.", type = Metainfo.Type.STRING),
                @Argument(mask = "", description = "The name of the grid parent.", type = Metainfo.Type.STRING)
        },
        usage = "Grid Row Inactivation.")
public class SupplementIgnoreRowsForFurtherProcessing extends GridMethod {

    @Override
    public Object internalExecute(Context ctx) throws ExpressionEngineException {
        int paramIndex = 0;
        int gridParentIndex = 1;        

        // The first argument is taken as the raw list rather than parsed, so it must already be a
        // List of Boolean objects.
        List<Boolean> params = (List<Boolean>) this.getArguments().get(paramIndex);
        String gridParent = parseSingleValueArgument(gridParentIndex);               

        inactivateGridRow(params, gridParent, ctx);

        return true;
    }

    private void inactivateGridRow(List<Boolean> results, String gridParent, Context ctx) {
        // Precondition: results must hold at least one entry per active row, or get throws
        // IndexOutOfBoundsException. resultIndex advances only on active rows. For example, four
        // rows with indexes 0 and 2 already inactive and results {true, false} inactivate index 1
        // and keep index 3 active.
        int gridSize = ctx.getEnteredGridRows(gridParent);
        int resultIndex = 0;

        for (int i = 0; i < gridSize; i++) {
            if (!ctx.isGridRowInactivated(gridParent, i)) {
                if (results.get(resultIndex)) {
                    ctx.inactivateRowForFurtherProcessing(gridParent, i);
                }

                resultIndex++;
            }
        }
    }

    @Override
    protected void setGridDataPositions(int[] positions) {
        // The positions passed in are ignored; a one-element array, whose value defaults to zero,
        // is stored instead.
        this.gridDataPos = new int[1];
    }
}
