/*
 * Supplies demographic field values to the expression engine. It reads the named property from the
 * demographic of the current topic manager's model, picks a Date, Number or String type, and wraps
 * the converted value in a SingleData.
 */
package org.brinorel.cart.expression.engine.adapter;

import java.util.Date;

import org.brinorel.qms.entity.demographic.Demographic;
import org.brinorel.qms.expression.engine.adapter.AdapterUtil;
import org.brinorel.qms.expression.engine.adapter.IDemographic;
import org.brinorel.qms.expression.engine.data.Data;
import org.brinorel.qms.expression.engine.data.DataTypes;
import org.brinorel.qms.expression.engine.data.SingleData;
import org.brinorel.qms.module.util.ModuleUtil;
import org.brinorel.qms.topic.util.DemographicModelUtil;

public class DemographicAdapter implements IDemographic {
	
	public Data getFieldValue(String field) {
		DataTypes.Type type = null;
		Demographic demographic = ModuleUtil.getCurrentTopicManager().getModel().getDemographic();
		Object obj = new DemographicModelUtil().getDemographicProperty(demographic, field);
		// The type is chosen from the raw property before conversion. A null property, or any
		// value that is neither a Date nor a Number, is typed as String.
		if (obj instanceof Date)
			type = DataTypes.Type.Date;
		else if (obj instanceof Number)
			type=DataTypes.Type.Number;
		else
			type=DataTypes.Type.String;
		return new SingleData(AdapterUtil.convertToReqdFormat(obj), type);
	}

}
