package org.brinorel.qms.expression.engine.adapter;

import org.brinorel.qms.expression.Resident;
import org.brinorel.qms.expression.engine.data.AbstractDataAdapter;
import org.brinorel.qms.expression.engine.data.Data;
import org.brinorel.qms.expression.engine.data.DataTypes;
import org.brinorel.qms.expression.engine.data.SingleData;

/**
 * Adapter to handle Resident which returns Value of resident field.
 *
 */
public class ResidentAdapter extends AbstractDataAdapter {

    /**
     * The type is set by evaluate and read by returnData, so evaluate must run first on the same
     * instance.
     */
    private DataTypes.Type type = null;
    /*
     * Extracts the resident field name and gets value of corresponding field by
     * calling Configuration getRegisteredResidentResource()
     * getFieldValue() method
     */
	@Override
	public Object evaluate(Context context) {
		
		Resident res = (Resident)target;
		String resField = res.getField();
		Data data = context.getConfiguration().getRegisteredResidentResource().getFieldValue(resField);
        // The resident resource has to return a non-null Data, since its value and type are read
        // here without a check.
        logMessage(context,"\t\tPatient Field Name : "+resField+" , Value : "+data.getValue());
        type = data.getType();
     
		return data.getValue();
	}
	
	@Override
	public Data returnData(Context context, Object oo) {
		logMessage(context,(oo!=null?oo.toString():null));
		return new SingleData(oo,type);
	}

}
