/*
 * Turns a Range node into the text "min-max" using double values, and labels it with the Range
 * data type.
 */
package org.brinorel.qms.expression.engine.adapter;

import org.brinorel.qms.expression.Range;
import org.brinorel.qms.expression.engine.data.AbstractDataAdapter;
import org.brinorel.qms.expression.engine.data.Data;
import org.brinorel.qms.expression.engine.data.DataTypes;
import org.brinorel.qms.expression.engine.data.SingleData;

/**
 * Adapter to Handle Range
 *
 */
public class RangeAdapter extends AbstractDataAdapter {

	@SuppressWarnings("rawtypes")
	public boolean isAdapterForType(Object type) {
		if (type == TermAdapter.class) {
			return true;
		}	
		return false;
	}
	

	@Override
	public Object evaluate(Context context) {
		Range range = (Range)target;
	    logMessage(context,"\t Range : "+range.getMin()+"-"+range.getMax());
		// Both bounds are printed as doubles. Example: min 1 and max 5 give "1.0-5.0".
		return String.valueOf(range.getMin().doubleValue())+"-"+range.getMax().doubleValue();
	}

	
	@Override
	public Data returnData(Context context, Object o) {
		return new SingleData(o, DataTypes.Type.Range);
	}

}
