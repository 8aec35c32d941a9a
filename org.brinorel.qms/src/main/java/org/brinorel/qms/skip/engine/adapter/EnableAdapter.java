/*
 * Adapts a skip Enable element so the expression engine can evaluate it to the question code it
 * names.
 */
package org.brinorel.qms.skip.engine.adapter;

import org.brinorel.qms.expression.engine.adapter.AbstractExpressionEngineAdapter;
import org.brinorel.qms.expression.engine.adapter.Command;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.skip.Enable;

public class EnableAdapter extends AbstractExpressionEngineAdapter
        implements Command {

    /**
     * Matches only when given exactly the EnableAdapter class object.
     */
    public boolean isAdapterForType(Object type) {
        if (type == EnableAdapter.class)
            return true;
        return false;
    }

    public Object evaluate(Context ctx) {
        Enable enable = (Enable)target;
        String value = enable.getValue();
        return value;
    }

}
