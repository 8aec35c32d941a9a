/*
 * Builds assessment history collections through the inherited ahDao, and formats a topic's
 * facility name, facility id and state code. formatProviderInfo first reads the history rows
 * stored for the topic and picks the three values by question code. Any value still blank is then
 * taken from the provider linked to the topic's patient. findProviderByTopicId runs that lookup
 * through the assessment adapter from MDS3AdaptersManager.
 */
package com.eldano.jraven.commons.mds3.adapter.impl;

import com.eldano.jraven.commons.impl.AbstractPatientProviderHistoryAdapter;
import com.eldano.jraven.commons.impl.transform.ProviderInfoResultTransformer;
import com.eldano.jraven.commons.mds3.adapter.MDS3AdaptersManager;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.StandardBasicTypes;
import org.brinorel.cart.dao.dt.AssessmentHistory;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.qms.hibernate.SearchException;
import org.brinorel.qms.hibernate.dao.Alias;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;

/** 
* Class contains MDS 3.0 specific methods for the Quality MDS APPs wizards
*/
public class PatientProviderHistoryAdapter extends
		AbstractPatientProviderHistoryAdapter {
	
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -8394681118955362356L;

	/**
	 * ctr
	 */
	public PatientProviderHistoryAdapter() {
		super();
	}//end ctr

	/** 
	* {@inheritDoc}
	*/
	@Override
	public Set<AssessmentHistory> createAssessmentHistoryCollection(Map<String, String> assessmentData) throws Exception {
		Assert.isNotNull(assessmentData);
		return this.ahDao.createAssessmentHistoryCollection(assessmentData);
	}//end method

	/** 
	* {@inheritDoc}
	*/
	@Override
	public Set<AssessmentHistory> createAssessmentHistoryCollection(Patient resident) throws Exception {
		Assert.isNotNull(resident);
		return this.ahDao.createAssessmentHistoryCollection(resident);
	}//end method

	/**
	 * Passes the topic's patient to the DAO; only the topic itself is asserted non-null, so a
	 * topic without a patient hands null on.
	 */
	public Set<AssessmentHistory> createAssessmentHistoryCollection(Topic topicPojo) throws Exception {
        Assert.isNotNull(topicPojo);
        return this.ahDao.createAssessmentHistoryCollection(topicPojo.getPatient());
    }//end method

    /** 
	 * {@inheritDoc}
	*/
	@SuppressWarnings("unchecked")
	@Override
	public String formatProviderInfo(String dbFk) throws SearchException {
        Assert.isNotNull(dbFk);
        CriteriaQuery cq = new CriteriaQuery();
        // Hibernate replaces {alias} with the root entity's SQL alias, so this compares the
        // `topic_id` column of the history rows with dbFk, bound as a string parameter.
        cq.add(Restrictions.sqlRestriction(" " + "{alias}." + "`topic_id` = ?", dbFk, StandardBasicTypes.STRING));
		List<AssessmentHistory> ahCol = this.ahDao.find(cq);
		String facName = StringUtils.EMPTY;
		String facId = StringUtils.EMPTY;
		String facStCd = StringUtils.EMPTY;
		for (AssessmentHistory ahItem : ahCol) {

			// Codes are matched case-insensitively and all other codes are ignored; if several
			// rows carry the same code, the last one read wins because each match overwrites the
			// variable.
			if(StringUtils.equalsIgnoreCase(ahItem.getQuestionCode(), "NAME") == true) facName = ahItem.getName(); 
			else if(StringUtils.equalsIgnoreCase(ahItem.getQuestionCode(), "FAC_ID") == true) facId = ahItem.getName(); 
			else if(StringUtils.equalsIgnoreCase(ahItem.getQuestionCode(), "STATE_CD") == true) facStCd = ahItem.getName(); 

		}//end for
		
		// Each blank value runs its own provider lookup, so with all three blank the same query
		// runs three times; a missing provider leaves the value empty.
		if(StringUtils.isBlank(facName) == true) {
			Provider providerPojo = findProviderByTopicId(dbFk);
			if(providerPojo != null) facName = providerPojo.getFacilityName();
		}
		
		if(StringUtils.isBlank(facId) == true) {
			Provider providerPojo = findProviderByTopicId(dbFk);
			if(providerPojo != null) facId = providerPojo.getFacilityId();
		}
		
		if(StringUtils.isBlank(facStCd) == true) {
			Provider providerPojo = findProviderByTopicId(dbFk);
			if(providerPojo != null) facStCd = providerPojo.getFacilityStateCode();
		}
		
		// Values that neither the history rows nor the provider supplied reach the formatter as
		// empty strings.
		return this.pf.format(facName, facId, facStCd);
        
    }//end method

	/**
	 * Looks up the provider of the patient belonging to the given topic.
	 * @param topicDbFk topic id
	 * @return the provider, or null if none is found
	 * @throws SearchException 
	 */
	@SuppressWarnings("unchecked")
	private Provider findProviderByTopicId(String topicDbFk) throws SearchException {
		
		String dbPk = topicDbFk;
		CriteriaQuery cq = new CriteriaQuery();
        // The two aliases join topic to patient to provider, so the projection below can name
        // provider columns.
        cq.add(new Alias("patient", "pat"));
        cq.add(new Alias("pat.provider", "prov"));
        cq.add(Restrictions.eq("id", dbPk));
        String[] attributes = new String[] { 
                "prov.id",
                "prov.facilityName",
				"prov.facilityId",
				"prov.facilityStateCode"
         };
        // Only the four provider columns are projected, and ProviderInfoResultTransformer shapes
        // each result row into a Topic.
        List<Topic> topics = MDS3AdaptersManager.getAssessmentAdapter().find(cq, attributes, new ProviderInfoResultTransformer());
        
        Topic topicPojo = null;
    	// Only the first matching topic is used; a null or empty result gives null.
    	if(topics != null && topics.isEmpty() != true) topicPojo = topics.get(0);
        // Returns null when there is no topic or the topic has no patient.
        return (topicPojo != null? (topicPojo.getPatient() != null? (Provider)topicPojo.getPatient().getProvider() : null) : null);		
		
	}//end method
	
}//end class
