/*
 * Adapts a skip Disable element so the expression engine can evaluate it to the question code it
 * names.
 */
package org.brinorel.qms.skip.engine.adapter;

import org.brinorel.qms.expression.engine.adapter.AbstractExpressionEngineAdapter;
import org.brinorel.qms.expression.engine.adapter.Command;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.skip.Disable;

public class DisableAdapter extends AbstractExpressionEngineAdapter
        implements Command {

    /**
     * Matches only when given exactly the DisableAdapter class object.
     */
    public boolean isAdapterForType(Object type) {
        if (type == DisableAdapter.class)
            return true;
        return false;
    }

    public Object evaluate(Context ctx) {
        Disable disable = (Disable)target;
        String value = disable.getValue();
        return value;
    }

}
