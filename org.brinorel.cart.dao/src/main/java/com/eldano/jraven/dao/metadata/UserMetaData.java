/*
 * Maps twelve user form field codes to user pojo property names in both directions and reports
 * changed data only when property editors exist. The constructor fills the two inherited maps from
 * two index-aligned arrays, and getChangedData hands off to the superclass once editors are
 * present.
 */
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
public class UserMetaData
	extends AbstractAdminDataPojoMetaData {
		
	/**
	 * Entry i pairs with entry i of pojoMethodNames, so reordering only one array links fields to
	 * the wrong properties.
	 */
	private final String[] formFieldNames = {
		"USER_ID",
		"USER_1ST_NAME",
		"USER_MDL_NAME",
		"USER_LAST_NAME",
		"USER_EMAIL_ADR_TXT",
		"USER_PHNE_NUM",
		"USER_PHNE_EXTNS_NUM",
		"USER_ACTVTN_DT",
		"USER_TRMNTN_DT",
		"MDS20SUPPORT",
		"USER_PROVIDER",
		"USER_ROLE_ID"
	};
		
	private final String[] pojoMethodNames = {
		"Id",
		"FirstName",
		"MiddleName",
		"LastName",
		"Email",
		"PhoneNumber",
		"PhoneExtension",
		"ActivationDate",
		"TerminationDate",
		"Mds20Support",
		"Provider",
		"SecurityRole"
	};
	
	public UserMetaData(Model model, Map<String, PropertyEditor> propertyEditors) {
		super(model, propertyEditors);
		
		// The loop is bounded by formFieldNames, and both arrays hold twelve entries; for example,
		// i = 1 links "FirstName" and "USER_1ST_NAME" in both maps.
		for (int i=0; i<formFieldNames.length; i++){
			int index = i;
			this.pojoPropertyToFormFieldMapping.put(UserMetaData.this.pojoMethodNames[index], formFieldNames[index]);
			this.formFieldToPojoPropertyMapping.put(formFieldNames[index], pojoMethodNames[index]);
		}

	}

	@Override
	public SortedMap<String, String[]> getChangedData(Object objPojo)
			throws HibernateException {
		Assert.isNotNull(this.propertyEditors);
		// With no editors the result is a new empty map and the superclass is never consulted.
		if (this.propertyEditors.isEmpty()) return new TreeMap<String, String[]>();
		return super.getChangedData(objPojo);
	}

}
