/*
 * Finds the smallest number in the list passed as the first argument and returns it as a double,
 * or null when that list is empty. The inherited execute checks the arguments before this runs and
 * then stores the result in the context.
 */
package org.brinorel.qms.expression.engine.method;

import java.util.List;

import org.apache.commons.lang.math.NumberUtils;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

/**
 * Returns the minimum value.
 */

@Metainfo(name = "Min", core = false, result = Metainfo.Type.NUMBER, methodType = Metainfo.MethodType.ALL, description = "Returns the minimum number from a set of numbers.", arguments = {@Argument(mask = "(9)*", description = "A number", type = Metainfo.Type.STRING)}, usage = "{1,2,3,4} or {1.2, 3.5} result: 1 or 1.2")
public class Min extends Method {

    /**
     * Implements the method logic.
     *
     * @param ctx
     *        The context
     * @return A number representing the minimum number in the list.
     */
    @Override
    protected Number internalExecute(final Context ctx) throws ExpressionEngineException {

        // Only the first argument is read, and each element must be a Number or the loop fails
        // with ClassCastException.
        List<Number> numbers = (List<Number>) this.getArguments().get(0);

        if (!numbers.isEmpty()) {
            double[] temp = new double[numbers.size()];
            int i = 0;
            for (Number n : numbers) {
                temp[i++] = n.doubleValue();
            }

            // Integers are widened to double, so {1, 2, 3} gives 1.0 rather than 1, and {1.2, 3.5}
            // gives 1.2.
            return NumberUtils.min(temp);
        }

        return null;
    }
}
