/*
 * Supplies resident field values to the expression engine from the patient on the current module
 * request. It converts the looked-up value and types it as Date, Number or String.
 */
package org.brinorel.cart.expression.engine.adapter;

import com.eldano.jraven.topic.JRAVENTopicRequest;
import com.eldano.qutf.admin.model.patient.IPatient;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.brinorel.qms.expression.engine.adapter.AdapterUtil;
import org.brinorel.qms.expression.engine.adapter.IResident;
import org.brinorel.qms.expression.engine.data.Data;
import org.brinorel.qms.expression.engine.data.DataTypes;
import org.brinorel.qms.expression.engine.data.SingleData;
import org.brinorel.qms.module.TopicManager;
import org.brinorel.qms.module.util.ModuleUtil;

public class ResidentAdapter implements IResident {

	public Data getFieldValue(String field) {
		DataTypes.Type type = null;
		// Here the type is chosen from the converted value, so the result of convertToReqdFormat
		// decides the type. A null from getPatientField falls through to String.
		Object obj = AdapterUtil.convertToReqdFormat(getPatientField(field));
		if (obj instanceof Date)
			type = DataTypes.Type.Date;
		else if (obj instanceof Number)
			type=DataTypes.Type.Number;
		else
			type=DataTypes.Type.String;
		return new SingleData(obj, type);
	}
	
	
	/**
	 * Only "birthDate" yields a value. "genderCode", "ethnicityCode" and any other field name
	 * return null.
	 */
	private Object getPatientField(String resField){
		TopicManager topicManager = ModuleUtil.getCurrentTopicManager();
		// The cast requires the module request to be a JRAVENTopicRequest; any other request type
		// throws ClassCastException.
		IPatient patient = ((JRAVENTopicRequest)topicManager.getModuleRequest()).getPatient();
		if (StringUtils.equals(resField, "birthDate"))
			return patient.getBirthDate();
		else if (StringUtils.equals(resField, "genderCode")){
			// gender is not provided
		}
		else if (StringUtils.equals(resField, "ethnicityCode")){
			// ethnicity is not provided
		}
		return null;
	}

}
