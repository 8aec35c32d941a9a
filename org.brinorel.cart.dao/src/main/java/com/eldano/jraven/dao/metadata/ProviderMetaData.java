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
public class ProviderMetaData extends AbstractAdminDataPojoMetaData {

	/**
	 * Index-aligned with pojoMethodNames.
	 */
	public static final String[] formFieldNames = { "FAC_NAME", // "FacilityName",
			"FAC_ADR_TXT", // "FacilityAddress1",
			"ADDRESS2", // "FacilityAddress2"
			"FAC_CITY_TXT", // "FacilityCity",
			"STATE_CD", // "FacilityStateCode",
			"FACZIP", // "FacilityZipCode",
			"TERM_DT", // "TerminationDate",
			"FAC_ID", // "FacilityId",
			"A0100A", // "FacilityNationalProviderId"
			"A0100B", // "FacilityCmsCertificationNumber", // CCN
			"A0100C", // "FacilityStateProviderNumber", // SPNM
			"A0200",// "ProviderType",
			"A0410", // "SubmissionRequirement",
			"FAC_CONTACT", // "FacilityContactPersonName",
			"FAC_CONTACT_PHN", // "FacilityContactPersonPhoneNumber",
			"FAC_CONTACT_PHNE_EXTNS_NUM", // "FacilityContactPersonPhoneExtension",
			"AGNTTXID", // "AgentFederalTaxId",
			"AGNTNM", // "AgentContactPersonName",
			"AGNTADRS", // "AgentAddress1",
			"AGNTZIP", // "AgentZipCode",
			"AGNTCITY", // "AgentCity",
			"AGNTST", // "AgentStateCode",
			"AGNTCONTACT_PHN" // "AgentContactPersonPhoneNumber"
	};

	/**
	 * Same length and order as formFieldNames are required.
	 */
	public static final String[] pojoMethodNames = { "FacilityName",
			"FacilityAddress1", "FacilityAddress2", "FacilityCity",
			"FacilityStateCode", "FacilityZipCode", "TerminationDate",
			"FacilityId", "FacilityNationalProviderId",
			"FacilityCmsCertificationNumber", "FacilityStateProviderNumber",
			"ProviderType", "SubmissionRequirement", 
			"FacilityContactPersonName", "FacilityContactPersonPhoneNumber",
			"FacilityContactPersonPhoneExtension", "AgentFederalTaxId", 
			"AgentContactPersonName", "AgentAddress1", "AgentZipCode",
			"AgentCity", "AgentStateCode", "AgentContactPersonPhoneNumber" };

	/**
	 * Builds both directions of the mapping from the parallel arrays; a duplicate key keeps the
	 * last value put.
	 */
	public ProviderMetaData(Model model,
			Map<String, PropertyEditor> propertyEditors) {
		super(model, propertyEditors);
		
		for (int i=0; i<formFieldNames.length; i++){
			int index = i;
			this.pojoPropertyToFormFieldMapping.put(ProviderMetaData.pojoMethodNames[index], formFieldNames[index]);
			this.formFieldToPojoPropertyMapping.put(formFieldNames[index], pojoMethodNames[index]);
		}

	}

	/**
	 * Returns an empty map when there are no property editors; a null editors map fails the
	 * assertion.
	 */
	@Override
	public SortedMap<String, String[]> getChangedData(Object objPojo)throws HibernateException {
		Assert.isNotNull(this.propertyEditors);
		if (this.propertyEditors.isEmpty()) return new TreeMap<String, String[]>();
	
	return super.getChangedData(objPojo);
	}

}
