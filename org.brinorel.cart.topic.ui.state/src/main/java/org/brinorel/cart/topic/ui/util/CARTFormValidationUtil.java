/*
 * Turns a patient or a demographic record into a map of FormData keyed by field name, loads that
 * map into a FormValidationAdapter and runs its validations. The initialize methods create the
 * adapter first and then apply the map. Callers pass the adapter to runValidations and finally to
 * closeValidator. Patient maps carry only a birth date string and a gender code. Demographic maps
 * carry one entry per property, typed for the expression engine.
 */
package org.brinorel.cart.topic.ui.util;

import com.eldano.qutf.admin.model.patient.IPatient;
import com.eldano.qutf.admin.text.birthdate.BirthdateFormat;
import com.eldano.qutf.admin.text.birthdate.BirthdateSubmitCode;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brinorel.qms.edit.engine.data.ValidationError;
import org.brinorel.qms.entity.demographic.Demographic;
import org.brinorel.qms.entity.demographic.Display;
import org.brinorel.qms.entity.demographic.Property;
import org.brinorel.qms.expression.engine.adapter.AdapterUtil;
import org.brinorel.qms.expression.engine.data.DataTypes;
import org.brinorel.qms.expression.engine.data.SingleData;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.form.validation.FormData;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.view.handlers.formvalidation.FormValidationAdapter;

/**
 * A class to contain some utility methods for dealing with FormValidationAdapter
 */
public class CARTFormValidationUtil {
/**
 * One formatter is shared by every static call that formats a patient birth date.
 */
private static final BirthdateFormat bdFormat = new BirthdateFormat();

/**
 * Takes an IPatient POJO and parses it into a data map that the
 * Expression Engine would understand
 *
 * @param patient The patient POJO
 * @return A Map of FormData resulting from the input patient
 */
public static Map<String, FormData> createPatientDataMapFromPatientObject(IPatient patient) {
	Map<String, FormData> patData = new HashMap<String, FormData>();
	// If parsing fails this stays empty, so the birthDate entry still exists but holds an empty
	// string typed as Date.
	String bdateStr = "";

	try {
		// The FULL_DATE submit code selects the full-date display format for the stored birth
		// date.
		bdateStr = bdFormat.getDisplayFormattedDateString(patient.getBirthDate(), BirthdateSubmitCode.FULL_DATE.getValue());
	} catch (ParseException e) {
		// not much else we can do
		LogUtils.log(MessageFormat.format("Unable to parse birth date: {0}.", patient.getBirthDate()),
				CARTFormValidationUtil.class.getName(), e);
	}

	FormData fd = new FormData(new SingleData(bdateStr, DataTypes.Type.Date));
	patData.put("birthDate", fd);

	fd = new FormData(new SingleData(patient.getGenderCode(), DataTypes.Type.String));
	patData.put("genderCode", fd);

	return patData;
}

public static Map<String, FormData> createAbstractionDataMapFromDemographic(Demographic demo) {
	List<Property> demoProps = demo.getProperty();
	Map<String, FormData> demoData = new HashMap<String, FormData>();

	// Properties are copied in list order, so if two properties share a name, the later one
	// replaces the earlier in the HashMap.
	for (Property prop : demoProps) {
		FormData fd = new FormData(new SingleData(AdapterUtil.convertToReqdFormat(prop.getValue()),
				getExpressionEngineType(prop.getType())));
		demoData.put(prop.getName(), fd);
	}

	return demoData;
}

/**
 * Only DATE and NUMBER have their own engine types; every other Display value is treated as
 * String.
 */
public static DataTypes.Type getExpressionEngineType(Display type) {
	if (type.equals(Display.DATE)) {
		return DataTypes.Type.Date;
	} else if (type.equals(Display.NUMBER)) {
		return DataTypes.Type.Number;
	} else {
		return DataTypes.Type.String;
	}
}

/*
 * Runs the validations, returning null if the expression engine fails
 */
public static List<ValidationError> runValidations(FormValidationAdapter fva, Map<String, FormData> demoData) {
	try {
		// Callers get null when the engine throws, which is different from an empty error list.
		return fva.doValidate(demoData);

	} catch (ExpressionEngineException e) {
		e.printStackTrace();

	}

	return null;
}

public static FormValidationAdapter initializePatientExpressionService(IPatient patient) {
	FormValidationAdapter fva = new FormValidationAdapter("Resident");
	Map<String, FormData> patData = CARTFormValidationUtil.createPatientDataMapFromPatientObject(patient);
	fva.applyData(patData);

	return fva;
}

public static FormValidationAdapter initializeDemographicExpressionService(Demographic demo, String version, boolean isSwingBed) {
	// The adapter's assessment name comes from the version together with the swing-bed flag.
	String assessment = DataModelUtil.getAssessmentDeterminationXMLName(version, isSwingBed);
	FormValidationAdapter fva = new FormValidationAdapter(assessment);

	Map<String, FormData> demoData = CARTFormValidationUtil.createAbstractionDataMapFromDemographic(demo);
	fva.applyData(demoData);

	return fva;
}

public static FormValidationAdapter initializeDemographicExpressionService(Demographic demo, String version) {
	return initializeDemographicExpressionService(demo, version, false);
}

public static FormValidationAdapter initializeDemographicExpressionService(Demographic demo) {
	// With no version given, the demographic adapter uses version "3.0" and is not a swing-bed
	// assessment.
	return initializeDemographicExpressionService(demo, "3.0");
}

public static void closeValidator(FormValidationAdapter fva) {
	// A null adapter is ignored, so callers can pass one whose initialization never happened.
	if (fva != null) {
		fva.close();
		fva = null;
	}
}
}
