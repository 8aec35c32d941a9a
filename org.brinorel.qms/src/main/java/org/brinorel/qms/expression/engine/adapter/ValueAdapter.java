package org.brinorel.qms.expression.engine.adapter;

import org.brinorel.qms.expression.Value;
import org.brinorel.qms.expression.engine.data.AbstractDataAdapter;
import org.brinorel.qms.expression.engine.data.Data;
import org.brinorel.qms.expression.engine.data.DataTypes;
import org.brinorel.qms.expression.engine.data.SingleData;

/**
 * Adapter to handle Value return value of a value.
 *
 */
public class ValueAdapter extends AbstractDataAdapter {

	@SuppressWarnings("rawtypes")
    public boolean isAdapterForType(Object type) {
		if (type == ValueAdapter.class) {
			return true;
		}	
		return false;
	}

	@Override
	public Object evaluate(Context context) {
		Value value = (Value)target;
        logMessage(context,"\t\tValue : "+value.getValue());
		return value.getValue();
	}

	/**
	 * As the values returned are always String hence we are using Type as String.
	 */
	@Override
	public Data returnData(Context context, Object retObj) {
		// The result is always typed String, whatever value the model holds.
		return new SingleData(retObj,DataTypes.Type.String);
	}
	
}
