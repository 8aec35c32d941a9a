/*
 * For each SearchCriteria, populateQuery either only validates it or converts it into a Hibernate
 * Criterion added to the CriteriaQuery. Along the way it may rewrite the field name, decode
 * picklist values through the form-description map, or redirect provider fields through a 'p'
 * alias for the provider path. The criteria object it receives is mutated, so callers see the
 * replaced field names and values afterwards. setDescriptions must be called before any
 * picklist-type criterion reaches populateQuery. postConfigure adds ascending last-name and
 * first-name ordering when those orders are missing.
 */
package com.eldano.jraven.search.engine;

import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.hibernate.criterion.Criterion;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.hibernate.dao.Order;
import org.brinorel.qms.search.util.AbstractQueryBuilder;
import org.brinorel.qms.search.util.Operator;
import org.brinorel.qms.search.util.SearchCriteria;
import org.brinorel.qms.search.util.SearchException;

public abstract class AbstractPatientQueryBuilder extends AbstractQueryBuilder {

	
	/**
	 * Field names matched against SearchCriteria.getFieldName in populateQuery. PROVIDER,
	 * STATECODE and FACID are also joined after the 'p.' alias, and LASTNAME and FIRSTNAME are the
	 * default sort fields.
	 */
	public static final String PROVIDER = "provider";
	public static final String STATECODE = "stateCode";
	public static final String FACID = "facilityId";
	public static final String GENDER = "genderCode";
	public static final String ETHNICITY = "ethnicityCode";
	public static final String BIRTHDATE = "birthDate";
	
	public static final String FIRSTNAME = "firstName";
	public static final String LASTNAME = "lastName";
	public static final String MIDDLEINIT = "middleName";
	public static final String SUFFIX = "suffix";
	public static final String SSN = "socialSecurityNumber";
	public static final String MEDICAIDNUMBER = "medicaidNumber";
	public static final String MEDICARENUMBER = "medicareNumber";
	public static final String INTERPRETERNEEDED = "interpreterNeeded";
	public static final String MARITALSTATUS = "maritalStatus";
	public static final String MEDRECNUM = "medicalRecordNumber";
	public static final String ROOMNUMBER = "roomNumber";
	public static final String PREFERREDNAME = "preferredName";
	public static final String LIFETIMEOCCUPATION = "lifetimeOccupation";
	public static final String FACDOCID = "docidcd";
	
    /**
     * Primary-key field name, used by subclasses such as the move query builder to match a patient
     * by id.
     */
    protected static final String DB_PK = "id";
    
	// map of form descriptions
	private Map<String, String> frmDesc;

	protected void populateQuery(CriteriaQuery query, SearchCriteria sc)
			throws SearchException {
		String ss = sc.getFieldName();
		Operator op = sc.getOp();

		// accept the lower-case field name as well
		if (StringUtils.equals(ss, "birthdate")) {
			sc.setFieldName(PatientQueryBuilder.BIRTHDATE);
			ss = PatientQueryBuilder.BIRTHDATE;
		}
		
		// the following fields are only validated; no criterion is added for them
		if (PatientQueryBuilder.FIRSTNAME.equals(ss)
				|| PatientQueryBuilder.LASTNAME.equals(ss)) {

			// A null criteria value throws NullPointerException at toString, here and in every
			// other branch that validates a string form.
			validateAgainstBlankOrNotAssessedOrSkipped(sc.getValue().toString());

		} else if (PatientQueryBuilder.MIDDLEINIT.equals(ss)
				|| PatientQueryBuilder.MEDICARENUMBER.equals(ss)
				|| PatientQueryBuilder.MEDICAIDNUMBER.equals(ss)
				|| PatientQueryBuilder.PREFERREDNAME.equals(ss)) {

			validateAgainstNotAssessed(sc.getValue().toString());

		} else if (PatientQueryBuilder.SSN.equals(ss)
				&& Operator.LIKE.equals(sc.getOp())) {
			validateAgainstNotAssessed(sc.getValue().toString());
			
		} else if (PatientQueryBuilder.BIRTHDATE.equals(ss)
				&& (Operator.GT.equals(op) || Operator.GTE.equals(op) || Operator.LT.equals(op) || Operator.LTE.equals(op))) {
			validateDate(sc);
		} else {
				StringBuilder sb = new StringBuilder();
				
				// picklist values are decoded through the form descriptions
				if (StringUtils.equals(ss, PatientQueryBuilder.PROVIDER) == false) {
					int displayType = sc.getDisplayType();
					// For display types 1, 2, 15 and 21 the lookup key is formName:value. For
					// example, form F with value M looks up F:M, and the mapped text replaces the
					// value; when no entry exists, the value's string form is kept. frmDesc must
					// be non-null on this path.
					if (displayType == 2
							|| displayType == 15
							|| displayType == 21
							|| displayType == 1) {

						// decode it...
						Object value = sc.getValue();
						value = frmDesc.get(sb.append(sc.getFormName())
								.append(":").append(value).toString());
						// put default if value is unknown
						value = (value == null) ? sc.getValue().toString()
								: value;
						// set it in the criteria
						sc.setValue(value);
					} // if (DISPLAY_TYPE_PICKLIST
				}
				if (StringUtils.equals(ss, PatientQueryBuilder.PROVIDER)) {
					addAliasUnique(query,
							PatientQueryBuilder.PROVIDER, "p");

					// use the "key" for the hql
					ss = "p.id";
					// A Provider value is reduced to its id, and an Object[] to its first element,
					// so p.id is compared with a plain key. Any other value is used as it is.
					if (sc.getValue() instanceof Provider) {
						Provider prov = (Provider) sc.getValue();
						sc.setValue(prov.getId());
					} else if (sc.getValue() instanceof Object[]) {
						Object[] arr = (Object[]) sc.getValue();
						sc.setValue(arr[0]);
					}

				} // if (PatientQueryBuilder.PROVIDER && ID)
				else if (StringUtils.equals(ss, PatientQueryBuilder.STATECODE)) {
					addAliasUnique(query,
							PatientQueryBuilder.PROVIDER, "p");
					// sb may still hold the formName:value key from the picklist step, so it is
					// cleared before p.stateCode is built. The facility-id branch clears it for
					// the same reason.
					sb.delete(0, sb.length());

					if (sc.getValue() instanceof Provider) {
						Provider prov = (Provider) sc.getValue();
						ss = sb.append("p.").append(
								PatientQueryBuilder.STATECODE).toString();
						sc.setValue(prov.getFacilityStateCode());
					} else {
						ss = sb.append("p.").append(
								PatientQueryBuilder.STATECODE).toString();
					}

				} else if (StringUtils.equals(ss, PatientQueryBuilder.FACID)) {
					addAliasUnique(query,
							PatientQueryBuilder.PROVIDER, "p");
					sb.delete(0, sb.length());

					if (sc.getValue() instanceof Provider) {
						Provider prov = (Provider) sc.getValue();
						ss = sb.append("p.").append(
								PatientQueryBuilder.FACID).toString();
						sc.setValue(prov.getFacilityId());
					} else {
						ss = sb.append("p.").append(
								PatientQueryBuilder.FACID).toString();
					}

				} else if (StringUtils
						.equals(ss, PatientQueryBuilder.GENDER)
						|| StringUtils.equals(ss,
								PatientQueryBuilder.ETHNICITY)) {
					validateAgainstBlankOrSkipped(sc.getValue().toString());
				} else if (StringUtils.equals(ss, PatientQueryBuilder.BIRTHDATE)) {
					validateDate(sc);
				} else if (StringUtils.equals(ss,
						PatientQueryBuilder.MIDDLEINIT)
						|| StringUtils.equals(ss,
								PatientQueryBuilder.MEDRECNUM)
						|| StringUtils.equals(ss,
								PatientQueryBuilder.ROOMNUMBER)
						|| StringUtils.equals(ss,
								PatientQueryBuilder.LIFETIMEOCCUPATION)
						|| StringUtils.equals(ss,
								PatientQueryBuilder.FACDOCID)
						|| StringUtils.equals(PatientQueryBuilder.SUFFIX, ss)) {

					validateAgainstNotAssessed(sc.getValue().toString());

				} else if (StringUtils
						.equals(ss, PatientQueryBuilder.SSN)
						&& (Operator.EQ.equals(sc.getOp()) || Operator.NE
								.equals(sc.getOp()))) {
					String scValue = sc.getValue().toString();
					validateAgainstNotAssessed(scValue);

					// Only values other than the empty string and ^ go through
					// parseSocialSecurityNumber; those two are left unchanged.
					if (!"".equals(scValue) && !"^".equals(scValue))
						sc.setValue(parseSocialSecurityNumber(scValue));

				} else if (StringUtils.equals(ss,
						PatientQueryBuilder.INTERPRETERNEEDED)
						|| StringUtils.equals(ss,
								PatientQueryBuilder.MARITALSTATUS)) {
					validateAgainstBlankOrSkipped(sc.getValue().toString());
				}
			sb.delete(0, sb.length());

			// The criterion is built with ss, which may now be an aliased path such as p.id rather
			// than the original field name.
			query.add(new Criterion[] { super.getCriterion(sc, ss) });
		}
	}

	/**
	 * Makes sure the query is ordered by last name and first name, adding
	 * those orders when they are not already present.
	 * 
	 * @param query -
	 *            the search query that is to be tested for proper ordering of
	 *            the rows.
	 */
	protected void postConfigure(CriteriaQuery query) throws SearchException {
		// Only the field names of existing orders are checked, so an existing descending lastName
		// order stays and no ascending one is added. A query ordered on firstName alone gains only
		// lastName.
		boolean lastFound = false;
		boolean firstFound = false;
		for(Object o : query.getOrders()){
			Order order = (Order)o;
			if (StringUtils.equals(order.getField(), PatientQueryBuilder.LASTNAME))
				lastFound = true;
			if (StringUtils.equals(order.getField(), PatientQueryBuilder.FIRSTNAME)) 
				firstFound = true;
		}

		if (lastFound == false)
			query.add(new Order[] { Order.asc(PatientQueryBuilder.LASTNAME) });

		if (firstFound == false)
			query.add(new Order[] { Order.asc(PatientQueryBuilder.FIRSTNAME) });
	}

	/**
	 * Replaces the criteria value with the parsed date, if it can be parsed.
	 * 
	 * @param sc the criteria holding the date value
	 * @throws SearchException
	 */
	private void validateDate(SearchCriteria sc) throws SearchException {

		// Strings are first checked against the blank, not-assessed and skipped markers and then
		// parsed. Other objects go to the parseDate(Object) overload.
		Date date = null;
		if (sc.getValue() instanceof String) {
			validateAgainstBlankOrNotAssessedOrSkipped(sc.getValue().toString());
			date = parseDate((String) sc.getValue());
		} else {
			date = parseDate(sc.getValue());
		}

		if (date != null) {
			sc.setValue(date);
		}
	}

	public final Map<String, String> getDescriptions() {
	  return frmDesc;
	}
	/**
	 * The map reference is stored as given and read directly by populateQuery's picklist decode,
	 * so later changes to the caller's map show through.
	 */
	public final void setDescriptions(final Map<String, String> frmDesc) {
	  this.frmDesc = frmDesc;
	}

}
