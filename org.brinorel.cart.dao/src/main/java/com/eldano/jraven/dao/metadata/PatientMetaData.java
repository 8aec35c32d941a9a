package com.eldano.jraven.dao.metadata;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.core.runtime.Assert;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;

/**
 * This class provides the meta data needed by the cart code to map
 * property names from the form to the pojo.
 */
public class PatientMetaData extends AbstractAdminDataPojoMetaData {
	
	/**
	 * Each entry pairs by index with formFieldNames; both arrays must stay the same length and
	 * order, or the constructor maps the wrong field or runs past the end of this array.
	 */
	public static final String[] pojoMethodNames = {
		"LastName", // A0500C 
		"FirstName", // A0500A
		"MiddleInitial", // A0500B
		"Suffix", // A0500D 
		"SocialSecurityNumber", // A0600A
		"MedicareNumber", // A0600B 
		"MedicaidNumber", // A0700 
		"BirthDate", // A0900 
		"EthnicityCode", // A1000
		"GenderCode", // A0800
		"InterpreterNeeded", // A1100A 
		"PreferredLanguage", // A1100B 
		"HideResident",
		"MaritalStatusCode", // A1200 
		"StateProvidedPatientIdentifier", // URESID 
		"FacilitySpecificPatientIdentifier", // FACSPECID 
		"Unit", // UNIT 
		"MedicalRecordNumber", // A1300A 
		"RoomNumber", // A1300B 
		"PreferredName", // A1300C 
		"LifetimeOccupation", // A1300D 
		"FacilityDocumentIdentifier", // DOCIDCD
		"Provider" // RSDNT_FACILITY_ID
	};
	
	/**
	 * Form field codes, index-aligned with pojoMethodNames. The constructor loops over this
	 * array's length, so an extra entry here throws ArrayIndexOutOfBoundsException.
	 */
	public static final String[] formFieldNames = {
		"A0500C", // "LastName", 
		"A0500A", // "FirstName",
		"A0500B", // "MiddleInitial",
		"A0500D", // "Suffix", 
		"A0600A", // "SocialSecurityNumber",
		"A0600B", // "MedicareNumber", 
		"A0700", // "MedicaidNumber", 
		"A0900", // "BirthDate", 
		"A1000", // "EthnicityCode", 
		"A0800", // "GenderCode",
		"A1100A", // "InterpreterNeeded", 
		"A1100B", // "PreferredLanguage", 
		"Hide_Resident", // "HideResident",
		"A1200", // "MaritalStatusCode", 
		"URESID", // "StateProvidedPatientIdentifier", 
		"FACSPECID", // "FacilitySpecificPatientIdentifier", 
		"UNIT", // "Unit", 
		"A1300A", // "MedicalRecordNumber", 
		"A1300B", // "RoomNumber", 
		"A1300C", // "PreferredName", 
		"A1300D", // "LifetimeOccupation", 
		"DOCIDCD", // "FacilityDocumentIdentifier", 
		"RSDNT_FACILITY_ID" // "Provider"
	};	
	
	/**
	 * Fills both lookup maps from the two parallel arrays; a later duplicate key overwrites an
	 * earlier entry in that map.
	 */
	public PatientMetaData(Model model,
			Map<String, PropertyEditor> propertyEditors) {
		super(model, propertyEditors);
		
		for (int i=0; i<formFieldNames.length; i++){
			int index = i;
			this.pojoPropertyToFormFieldMapping.put(PatientMetaData.pojoMethodNames[index], formFieldNames[index]);
			this.formFieldToPojoPropertyMapping.put(formFieldNames[index], pojoMethodNames[index]);
		}

	}

	/**
	 * With no property editors there is nothing to compare, so an empty sorted map is returned
	 * without calling the superclass. A null editors map fails the assertion.
	 */
	@Override
	public SortedMap<String, String[]> getChangedData(Object objPojo) throws HibernateException {
		Assert.isNotNull(this.propertyEditors);
		if (this.propertyEditors.isEmpty()) return new TreeMap<String, String[]>();
		
		return super.getChangedData(objPojo);
	}

}
