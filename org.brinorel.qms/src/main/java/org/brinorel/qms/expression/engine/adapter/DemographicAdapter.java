/*
 * Evaluates a Demographic term by asking the configuration's registered demographic resource for
 * the named field, then wraps the value as SingleData. evaluate must run before returnData on the
 * same instance, because it stores the value's type in a field that returnData reads.
 */
package org.brinorel.qms.expression.engine.adapter;

import org.brinorel.qms.expression.Demographic;
import org.brinorel.qms.expression.engine.data.AbstractDataAdapter;
import org.brinorel.qms.expression.engine.data.Data;
import org.brinorel.qms.expression.engine.data.DataTypes;
import org.brinorel.qms.expression.engine.data.SingleData;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

public class DemographicAdapter extends AbstractDataAdapter {

    /**
     * Set by evaluate; null until then.
     */
    private DataTypes.Type type = null;

    @Override
    public Object evaluate(Context context) throws ExpressionEngineException {
        Demographic dmo = (Demographic) target;
        String demoField = dmo.getField();

        Data data = context.getConfiguration().getRegisteredDemographicResource().getFieldValue(demoField);
        logMessage(context, new StringBuilder("\t\tDemographic Field Name : ").append(demoField).append(" , Value : [").append(data.getValue()).append("]").toString());

        type = data.getType();
        return data.getValue();
    }

    @Override
    public Data returnData(Context context, Object oo) {
        logMessage(context, (oo == null) ? null : oo.toString());
        return new SingleData(oo, type);
    }

}
