package com.eldano.jraven.search.engine;

import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.qms.hibernate.dao.IQuery;
import org.brinorel.qms.search.util.Operator;
import org.brinorel.qms.search.util.SearchCriteria;
import org.brinorel.qms.search.util.SearchException;

/**
 * Builds queries that find a resident already recorded under a different provider.
 */
public class PatientMoveQueryBuilder extends AbstractPatientQueryBuilder {


    public PatientMoveQueryBuilder() {
		super();
	}

	/**
	 * 
	 * Builds a query for residents with the given resident's birthdate,
	 * ethnicity, gender, SSN and id whose provider differs from the given
	 * resident's provider.
	 * 
	 * @param newResident
	 *            the resident to match against
	 * @return a query that can be used to move to residents
	 * @throws SearchException
	 */
	public IQuery residentMatchedFacilityChanged(Patient newResident) throws SearchException {
		
		SearchCriteria bdCriteria = new SearchCriteria();
		// Birthdate, ethnicity and gender pass through populateQuery validation, so null values
		// from newResident will fail there.
		bdCriteria.setFieldName(BIRTHDATE);
		bdCriteria.setValue(newResident.getBirthDate());
		bdCriteria.setOp(Operator.EQ);

		SearchCriteria ethnicityCriteria = new SearchCriteria();
		ethnicityCriteria.setFieldName(ETHNICITY);
		ethnicityCriteria.setValue(newResident.getEthnicityCode());
		ethnicityCriteria.setOp(Operator.EQ);

		SearchCriteria genderCriteria = new SearchCriteria();
		genderCriteria.setFieldName(GENDER);
		genderCriteria.setValue(newResident.getGenderCode());
		genderCriteria.setOp(Operator.EQ);

		SearchCriteria ssnCriteria = new SearchCriteria();
		ssnCriteria.setFieldName(SSN);
		ssnCriteria.setValue(newResident.getSocialSecurityNumber());
		// EQ makes the SSN go through parseSocialSecurityNumber unless it is empty or "^".
		ssnCriteria.setOp(Operator.EQ);

		SearchCriteria pkCriteria = new SearchCriteria();
		pkCriteria.setFieldName(DB_PK);
		pkCriteria.setValue(newResident.getId());
		pkCriteria.setOp(Operator.EQ);

		SearchCriteria providerCriteria = new SearchCriteria();
		providerCriteria.setFieldName(PROVIDER);
		providerCriteria.setValue(newResident.getProvider());
		// NE on provider excludes rows under the resident's current provider; the Provider value
		// is reduced to its id.
		providerCriteria.setOp(Operator.NE);

		return buildQuery(new SearchCriteria[] { bdCriteria, ethnicityCriteria, genderCriteria, ssnCriteria, pkCriteria, providerCriteria });
	}

}
