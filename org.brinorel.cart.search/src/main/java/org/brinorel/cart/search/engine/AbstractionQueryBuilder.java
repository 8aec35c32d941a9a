/*
 * Turns search criteria about abstraction records into a Hibernate criteria query. populateQuery
 * maps each criterion's field name to a property path and adds aliases for the patient ("r"), the
 * patient's provider ("p" or "prov") and the measure ("m"). It rewrites the value into the form
 * that property needs, then appends one restriction or returns early with none. postConfigure adds
 * a default patient-name sort whenever the patient alias is present, and the public finder methods
 * assemble fixed lists of SearchCriteria and pass them as an array to the inherited buildQuery.
 */
package org.brinorel.cart.search.engine;

import com.eldano.jraven.topic.state.AssessmentStatus;
import com.eldano.qutf.admin.model.patient.IPatient;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.hibernate.criterion.Restrictions;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.cart.topic.util.DemographicUtil;
import org.brinorel.qms.hibernate.dao.Alias;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.hibernate.dao.IQuery;
import org.brinorel.qms.hibernate.dao.Order;
import org.brinorel.qms.search.util.AbstractQueryBuilder;
import org.brinorel.qms.search.util.Operator;
import org.brinorel.qms.search.util.SearchCriteria;
import org.brinorel.qms.search.util.SearchException;

public class AbstractionQueryBuilder extends AbstractQueryBuilder {
    
    /**
     * Field names as they arrive in criteria, and the aliased paths they map to; the "r." and
     * "prov." prefixes only resolve once populateQuery has added the matching alias.
     */
    private static final String FIRST_NAME = "firstName";
    private static final String LAST_NAME = "lastName";
    private static final String FIRSTNAME_ALIAS = "r.firstName";
    private static final String LASTNAME_ALIAS = "r.lastName";
    private static final String PROVIDER = "provider";
    private static final String FACID = "facilityId";
    private static final String FACID_ALIAS = "prov."+FACID;
    private static final String FACSTCD = "stateCode";
    private static final String FACSTCD_ALIAS = "prov.facilityStateCode";
    private static final String TOPIC_DT = "abstractionDate";
    private static final String VERSION = "version";
    
    
    @Override
    protected void populateQuery(CriteriaQuery query, SearchCriteria criteria) throws SearchException {
        
        // ss starts as the incoming field name and is reassigned to the aliased property path that
        // the final getCriterion call uses.
        String ss = criteria.getFieldName();
        
        // For firstName and lastName the value is only validated; this method adds no restriction
        // for either field.
        if (StringUtils.equalsIgnoreCase(FIRST_NAME, ss) || 
                StringUtils.equalsIgnoreCase(LAST_NAME, ss)) {
            validateAgainstBlankOrNotAssessedOrSkipped(criteria.getValue().toString());
        }
        else {

            StringBuilder sb = new StringBuilder();
            String scValue = null;
            
            // Check if fieldName is a date field
            if (DemographicUtil.DATE_PROPERTIES.contains(ss)) {
                // Values of listed date fields are replaced by their parsed form before any branch
                // below runs, so those branches test the parsed value.
                criteria.setValue(parseDate(criteria.getValue()));
            }
            
            if (StringUtils.equalsIgnoreCase(ss, "updateDate") || StringUtils.equalsIgnoreCase(ss, "createDate")) {
                // Check for null
                if (criteria.getValue() == null) {
                    // Returning here skips getCriterion, so a null creation or update date drops
                    // the criterion entirely.
                    return;
                }
            }
            
            // Check if fieldName is createdBy or updatedBy
            else if (StringUtils.equalsIgnoreCase(ss, "createdBy") || 
                     StringUtils.equalsIgnoreCase(ss, "updatedBy"))
            {
                if (criteria.getValue() == null) {
                    return;
                }
                else if (criteria.getValue() instanceof User) {
                    // A User value is reduced to its id so the comparison is on the stored
                    // identifier; any other non-null value passes through unchanged.
                    criteria.setValue(((User)criteria.getValue()).getId());
                }
            }

            // Check residency criteria
            else if (StringUtils.equals(ss, "hideResident")) {
                this.addAliasUnique(query, "patient", "r");
                // sb is new and empty here, so the path built is "r.hideResident", a property
                // reached through the patient alias.
                sb.delete(0, sb.length());
                ss = sb.append("r.").append(ss).toString();
            }
            
            // Check if fieldName is 'patient'. If it does, then we add 
            // a patient alias to the query.
            else if (StringUtils.equalsIgnoreCase(ss, "patient")) {
                this.addAliasUnique(query, "patient", "r");
                // An IPatient is replaced by its id while a plain id passes through; either way
                // the comparison is against r.id.
                if (criteria.getValue() instanceof IPatient) {
                    criteria.setValue(((IPatient)criteria.getValue()).getId());
                } 
                ss = "r.id";
            }
            
            // Check if fieldName is 'provider'. If it does, then we add 
            // a provider alias to the query.
            else if (StringUtils.equalsIgnoreCase(ss, "provider")) {
                // The provider is reached through the patient, so both the patient alias and the
                // r.provider alias must exist before "p.id" resolves.
                this.addAliasUnique(query, "patient", "r");
                this.addAliasUnique(query, "r.provider", "p");
                ss = "p.id";
                
                if (criteria.getValue() instanceof Provider) {
                    scValue = ((Provider)criteria.getValue()).getId();
                    validateAgainstBlankOrNotAssessedOrSkipped(scValue);
                    criteria.setValue(scValue);
                } 
                else if (criteria.getValue() instanceof Provider) {
                    scValue = ((Provider)criteria.getValue()).getId();
                    validateAgainstBlankOrNotAssessedOrSkipped(scValue);
                    criteria.setValue(scValue);
                }
                else if (criteria.getValue() instanceof Object[]) {
                    criteria.setValue(((Object [])criteria.getValue())[0]);
                }
                else if (criteria.getValue() instanceof String) {
                    criteria.setValue(criteria.getValue().toString());
                }
            }
            
            // Check if fieldName is 'providerId'. If it does, then we add 
            // a provider alias to the query.
            else if (StringUtils.equalsIgnoreCase(ss, "providerId")) {
                this.addAliasUnique(query, "patient", "r");
                this.addAliasUnique(query, "r.provider", "p");
                ss = "p.id";
            } 
            
            // Check if fieldName is 'measure'
            else if (StringUtils.equalsIgnoreCase(ss, "measure")) {
                this.addAliasUnique(query, "measure", "m");
                ss = "m.measure";
            }
            
            // Check if fieldName is 'measureName'
            else if (StringUtils.equalsIgnoreCase(ss, "measureName")) {
                this.addAliasUnique(query, "measure", "m");
                ss = "m.name";
            }
            
            // Check if fieldName is 'measureValue'
            else if (StringUtils.equalsIgnoreCase(ss, "measureValue")) {
                this.addAliasUnique(query, "measure", "m");
                ss = "m.value";
            }
            
            // Check if fieldName is 'correctionNumber'
            else if (StringUtils.equalsIgnoreCase(ss, "correctionNumber")) {
                // The value's text form is trimmed before validation, and parseCorrectionNumber
                // then turns it into the value that is compared.
                scValue = StringUtils.stripToEmpty(criteria.getValue().toString());
                validateAgainstNotAssessed(scValue);
                criteria.setValue(parseCorrectionNumber(scValue));
            }

            // Check if fieldName is for admitDate, exportDate, abstractionDate, or targetDate
            else if (StringUtils.equalsIgnoreCase(ss, "admitDate") ||  
                     StringUtils.equalsIgnoreCase(ss, "exportDate") ||
                     StringUtils.equalsIgnoreCase(ss, "abstractionDate") ||
                     StringUtils.equalsIgnoreCase(ss, "targetDate")) {
                
                Date date = null;
                // A String goes to the String overload of parseDate and anything else to the
                // Object overload; if parsing yields null, the original value is left in place for
                // getCriterion.
                if (criteria.getValue() instanceof String) {
                    date = parseDate(criteria.getValue().toString());
                }
                else {
                    date = parseDate(criteria.getValue());
                }
                
                if (date != null) {
                    criteria.setValue(date);
                }
            }
            
            else if (StringUtils.equalsIgnoreCase(ss, "topic")) {
                // Topics are matched on the record's name property. The value is a comma-separated
                // list, e.g. "'A', B" yields tokens "'A'" and " B", which are validated and then
                // stored as "A" and "B".
                ss = "name";
                List<String> topicList = new ArrayList<String>();
                
                StringTokenizer st = new StringTokenizer(criteria.getValue().toString(), ",");
                while (st.hasMoreTokens()) {
                    scValue = st.nextToken();
                    validateAgainstBlankOrNotAssessedOrSkipped(scValue);
                    topicList.add(StringUtils.stripToEmpty(StringUtils.replace(scValue, "'", "")));                
                }

                // If the value has no tokens, such as an empty string, the list stays empty and
                // control falls through to the general criterion on "name" with the raw value.
                if (!topicList.isEmpty()) {
                    // The IN restriction takes the place of the general criterion appended at
                    // the end of this method.
                    query.add(Restrictions.in(ss, topicList));
                    return;
                }
            }
            
            else if (StringUtils.equalsIgnoreCase(ss, "abstractor")) {
                List<String> topicList = new ArrayList<String>();
                // The id is validated and then restricted by the general criterion at the end of
                // the method.
                String id = criteria.getValue().toString();
                
                //For abstractor restriction
                validateAgainstBlankOrNotAssessedOrSkipped(id);
                topicList.add(id);

                if (!topicList.isEmpty() && topicList.size() > 1) {
                    query.add(Restrictions.in(ss, topicList));
                }
            }
            
            else if (StringUtils.equalsIgnoreCase(ss, "status")) {
                validateAgainstBlankOrNotAssessedOrSkipped(criteria.getValue().toString());
            }
            
            else if (StringUtils.equals(ss, FACID)) {
                // Facility fields sit on the patient's provider, joined under alias "prov" here,
                // so facilityId becomes prov.facilityId and stateCode becomes
                // prov.facilityStateCode.
                this.addAliasUnique(query, "patient", "r");
                this.addAliasUnique(query, "r.provider", "prov");
                ss = FACID_ALIAS;
            }
            
            else if (StringUtils.equals(ss, FACSTCD)) {
                this.addAliasUnique(query, "patient", "r");
                this.addAliasUnique(query, "r.provider", "prov");
                ss = FACSTCD_ALIAS;
            }

            // Add the search criterion
            query.add(super.getCriterion(criteria, ss));
        }
    }
    
    @Override
    protected void postConfigure(CriteriaQuery query) throws SearchException {
        
        boolean lastFound = false;
        boolean firstFound = false;
        boolean patientAlias = false;
        
        // The default sort applies only when some criterion added the patient alias, since
        // r.firstName and r.lastName cannot resolve without it.
        for(Alias a : query.getAliases()) {
            if (StringUtils.equals(a.getKey(), "patient")) {
                patientAlias = true;
            }
        }
        
        if (patientAlias) {
            // Existing orders are scanned so that a name sort the caller already set is not added
            // twice. Missing ones are appended last name first, e.g. a query already ordered on
            // r.firstName gains r.lastName ascending after it.
            for(Order o : query.getOrders()) {
                if (StringUtils.equals(o.getField(), LASTNAME_ALIAS)) {
                    lastFound = true;
                }
                if (StringUtils.equals(o.getField(), FIRSTNAME_ALIAS)) {
                    firstFound = true;
                }
            }
                        
            if (!lastFound) {
                query.add(Order.asc(LASTNAME_ALIAS));
            }
            if (!firstFound) {
                query.add(Order.asc(FIRSTNAME_ALIAS));
            }
        }
    }
    
    /**
     * Delegates with the patient's id; a null patient throws NullPointerException here rather than
     * an assertion failure.
     */
    public IQuery existingAbs(IPatient patient, Date assessmentDate) throws SearchException {
        return this.existingAbs(patient.getId(), assessmentDate);
    }
    
    /**
     * Matches abstractions for one patient with exactly the given abstraction date, using the
     * "patient" field name that populateQuery maps to r.id.
     */
    public IQuery existingAbs(String patientId, Date assessmentDate) throws SearchException {
        
        // Build a list of search criteria to execute a query
        List<SearchCriteria> criterias = new ArrayList<SearchCriteria>();
        
        SearchCriteria patientCriteria = new SearchCriteria();
        patientCriteria.setFieldName("patient");
        patientCriteria.setValue(patientId);
        patientCriteria.setOp(Operator.EQ);
        criterias.add(patientCriteria);
        
        SearchCriteria assessmentDateCriteria = new SearchCriteria();
        assessmentDateCriteria.setFieldName(TOPIC_DT);
        assessmentDateCriteria.setValue(assessmentDate);
        assessmentDateCriteria.setOp(Operator.EQ);
        criterias.add(assessmentDateCriteria);
        
        return this.buildQuery(criterias.toArray(new SearchCriteria[0]));
    }
    
    public IQuery nonExported(IPatient patientPojo) throws SearchException {
        Assert.isNotNull(patientPojo);
        return this.nonExported(patientPojo.getId());
    }
    
    /**
     * Both overloads reject null with Eclipse's Assert.isNotNull, which throws
     * AssertionFailedException. The status criterion uses NE, so any status other than EXPORTED
     * matches.
     */
    public IQuery nonExported(String patientDbPk) throws SearchException {
        Assert.isNotNull(patientDbPk);
        
        // Build a list of search criteria to execute a query
        List<SearchCriteria> criterias = new ArrayList<SearchCriteria>();
        
        SearchCriteria patientCriteria = new SearchCriteria();
        patientCriteria.setFieldName("patient");
        patientCriteria.setValue(patientDbPk);
        patientCriteria.setOp(Operator.EQ);
        criterias.add(patientCriteria);
        
        SearchCriteria assessmentDateCriteria = new SearchCriteria();
        assessmentDateCriteria.setFieldName("status");
        assessmentDateCriteria.setValue(AssessmentStatus.EXPORTED.toString());
        assessmentDateCriteria.setOp(Operator.NE);
        criterias.add(assessmentDateCriteria);
        
        return this.buildQuery(criterias.toArray(new SearchCriteria[0]));
    }
    
    public IQuery existingTarget(IPatient patient, Date targetDate) throws SearchException {
        return this.existingTarget(patient.getId(), targetDate);
    }
    
    /**
     * Built the same way as existingAbs but keyed on targetDate, which populateQuery parses when
     * it is given as a String.
     */
    public IQuery existingTarget(String patientId, Date targetDate) throws SearchException {
        
        // Build a list of search criteria to execute a query
        List<SearchCriteria> criterias = new ArrayList<SearchCriteria>();
        
        SearchCriteria patientCriteria = new SearchCriteria();
        patientCriteria.setFieldName("patient");
        patientCriteria.setValue(patientId);
        patientCriteria.setOp(Operator.EQ);
        criterias.add(patientCriteria);
        
        SearchCriteria targetDateCriteria = new SearchCriteria();
        targetDateCriteria.setFieldName("targetDate");
        targetDateCriteria.setValue(targetDate);
        targetDateCriteria.setOp(Operator.EQ);
        criterias.add(targetDateCriteria);
        
        return this.buildQuery(criterias.toArray(new SearchCriteria[0]));
    }

    /**
     * Status and version are required, while facilityId and facilityStCd are optional and each
     * adds an equality criterion only when it is non-null.
     */
    public final IQuery findAssessmentsByFacilityInfoAndMdsVersionAndStatus(
            final String facilityId,
            final String facilityStCd,
            final AssessmentStatus assessmentStatus,
            final String mdsVersion) throws SearchException {
        
        Assert.isNotNull(assessmentStatus);
        Assert.isNotNull(mdsVersion);
        
        List<SearchCriteria> criterias = new ArrayList<SearchCriteria>();
        
        // Build the search criteria
        SearchCriteria mdsVersionCriteria = null;
        
        // MDS 2.0
        if (StringUtils.equals("2.0", mdsVersion)) {
            mdsVersionCriteria =  new SearchCriteria();
            mdsVersionCriteria.setFieldName(VERSION);
            mdsVersionCriteria.setValue(mdsVersion);
            mdsVersionCriteria.setOp(Operator.EQ);
        }
        
        // MDS 3.X
        else if (StringUtils.startsWith(mdsVersion, "3.")) {
            mdsVersionCriteria =  new SearchCriteria();
            mdsVersionCriteria.setFieldName(VERSION);
            // For a 3.x version only the major part is kept and matched with LIKE, e.g. "3.10"
            // becomes "3". A version that is neither "2.0" nor starts with "3." adds no version
            // criterion at all.
            mdsVersionCriteria.setValue(StringUtils.substringBefore(mdsVersion, "."));
            mdsVersionCriteria.setOp(Operator.LIKE);
        }
        
        if (null != mdsVersionCriteria) {
            criterias.add(mdsVersionCriteria);
        }

        SearchCriteria statusCriteria = new SearchCriteria();
        statusCriteria.setFieldName("status");
        statusCriteria.setValue(assessmentStatus.toString());
        statusCriteria.setOp(Operator.EQ);
        criterias.add(statusCriteria);
        
        SearchCriteria facilityIdCriteria = null;
        if (null != facilityId) {
            facilityIdCriteria = new SearchCriteria();
            facilityIdCriteria.setFieldName(FACID);
            facilityIdCriteria.setValue(facilityId);
            facilityIdCriteria.setOp(Operator.EQ);
            criterias.add(facilityIdCriteria); 
        }
        
        SearchCriteria facilityStCdCriteria = null;
        if (null != facilityStCd) {
            facilityStCdCriteria = new SearchCriteria();
            facilityStCdCriteria.setFieldName(FACSTCD);
            facilityStCdCriteria.setValue(facilityStCd);
            facilityStCdCriteria.setOp(Operator.EQ);
            criterias.add(facilityStCdCriteria); 
        }

        // Build the query by putting search criteria together
        return this.buildQuery(criterias.toArray(new SearchCriteria[0]));
    }

    public IQuery findAssessmentsByPatient(
            final IPatient patientPojo) throws SearchException {
        
        Assert.isNotNull(patientPojo);
        return this.findAssessmentsByPatientDbPk(patientPojo.getId());
    }
    
    public IQuery findAssessmentsByPatientDbPk(
            final String patientDbPk) throws SearchException {
        
        Assert.isNotNull(patientDbPk);
        
        List<SearchCriteria> criterias = new ArrayList<SearchCriteria>();
        
        SearchCriteria residentCriteria = new SearchCriteria();
        residentCriteria.setFieldName("patient");
        residentCriteria.setValue(patientDbPk);
        residentCriteria.setOp(Operator.EQ);
        criterias.add(residentCriteria);
        
        return this.buildQuery(criterias.toArray(new SearchCriteria[0]));
    }

    public IQuery findAssessmentsByProviderDbPkAndStartDateAndEndDate(
            final String strProviderDbPk,
            final Date startDate,
            final Date endDate) throws SearchException {
        
        // All three arguments are required. The date bounds are inclusive: GTE on the start and
        // LTE on the end, both criteria using the same abstractionDate field.
        Assert.isNotNull(strProviderDbPk);
        Assert.isNotNull(startDate);
        Assert.isNotNull(endDate);
        
        
        List<SearchCriteria> criterias = new ArrayList<SearchCriteria>();
        
        // The provider id goes in as a String, which the provider branch of populateQuery keeps as
        // it is before comparing it with p.id.
        SearchCriteria providerCriteria = new SearchCriteria();
        providerCriteria.setFieldName(PROVIDER);
        providerCriteria.setValue(strProviderDbPk);
        providerCriteria.setOp(Operator.EQ);
        criterias.add(providerCriteria);

        SearchCriteria startDateCriteria = new SearchCriteria();
        startDateCriteria.setFieldName(TOPIC_DT);
        startDateCriteria.setValue(startDate);
        startDateCriteria.setOp(Operator.GTE);
        criterias.add(startDateCriteria);

        SearchCriteria endDateCriteria = new SearchCriteria();
        endDateCriteria.setFieldName(TOPIC_DT);
        endDateCriteria.setValue(endDate);
        endDateCriteria.setOp(Operator.LTE);
        criterias.add(endDateCriteria);
        
        return this.buildQuery(criterias.toArray(new SearchCriteria[0]));
    }
}
