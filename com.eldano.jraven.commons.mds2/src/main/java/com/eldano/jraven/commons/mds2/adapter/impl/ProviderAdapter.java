/*
 * Checks that the facility named on an imported assessment exists as a provider and has the same
 * provider type as the assessment. The found provider's id, type, name and codes are recorded in
 * inherited fields, and each failure adds a message to results. When the assessment's "FAC_ID" is
 * blank, the user-selected facility is used instead, but only if useUserFacInfo is set.
 */
package com.eldano.jraven.commons.mds2.adapter.impl;

import com.eldano.jraven.commons.impl.AbstractProviderAdapter;
import com.eldano.jraven.commons.mds2.Messages;
import com.eldano.jraven.commons.mds2.topic.ReasonForAssessmentCalculator;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.hibernate.criterion.Restrictions;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.project.TimePeriod;

public class ProviderAdapter extends AbstractProviderAdapter {
	
	private static final long serialVersionUID = -5498556967701031296L;

	
	/**
	 * Returns false without any type check when the facility id is blank and useUserFacInfo is
	 * off, or when the facility id is unknown; otherwise it returns false only when the provider
	 * types differ.
	 */
	public boolean isValidFacilityIdentifiers(Map<String,String> assessmentData,
			                                       String selectedFacID, 
			                                       String selectedFacStCd, 
			                                       boolean useUserFacInfo,
			                                       List<String> results,
			                                       TimePeriod timePeriod) 
                       throws HibernateException, 
                              ParseException {
		
		Assert.isNotNull(assessmentData);
		Assert.isNotNull(results);
		
		boolean isValidFacility= true;
		String assessmentFacId= StringUtils.stripToEmpty(assessmentData.get("FAC_ID"));
		String assessmentFacStCd= StringUtils.stripToEmpty(assessmentData.get("FAC_ST"));
		CriteriaQuery q= null;

		// test to be sure that there is a value in the assessmentFacId field and if there 
		// isn't a trace and return false--otherwise, look up the provider.
		if(StringUtils.isBlank(assessmentFacId)) {
			// The inherited provider fields are cleared before each lookup, so values from a
			// previous assessment cannot carry into this one.
			if(useUserFacInfo) {
				providerDbPk= "";
				facilityType= "";
				facilityInfo= "";
				currentFacID= "";
				currentFacStCd= "";
				
				q= new CriteriaQuery();
				q.add(Restrictions.eq("facilityId", selectedFacID));
				if(!StringUtils.isBlank(selectedFacStCd)) {
					q.add(Restrictions.eq("facilityStateCode", selectedFacStCd));
				}

				@SuppressWarnings("unchecked")
				List<Provider> providers= provDao.find(q);
				// If several providers match, the last one in the list wins. If none match,
				// providerDbPk stays empty and the method goes on to the type comparison.
				for(Provider p: providers) {
					providerDbPk= p.getId();
					facilityType= p.getProviderType();
					currentFacID= selectedFacID;
					currentFacStCd= selectedFacStCd;
					assessmentFacId= selectedFacID;
					assessmentFacStCd= selectedFacStCd;
					facilityInfo= MessageFormat.format("{0} ({1})", 
                                            p.getFacilityName(),
                                            assessmentFacId);
				}
			} else {
				results.add(Messages.getString("ProviderAdapter.blankProviderId.message"));
				isValidFacility= false;
				return isValidFacility;
			}
		} else {
			providerDbPk= "";
			facilityType= "";
			facilityInfo= "";
			currentFacID= "";
			currentFacStCd= "";
			
			q= new CriteriaQuery();
			q.add(Restrictions.eq("facilityId", assessmentFacId));
			// The state code narrows the search only when the assessment carries one; with a blank
			// code, the search matches on facility id alone.
			if(!StringUtils.isBlank(assessmentFacStCd)) {
				q.add(Restrictions.eq("facilityStateCode", assessmentFacStCd));
			}
			@SuppressWarnings("unchecked")
			List<Provider> providers= provDao.find(q);
			for(Provider p: providers) {
				providerDbPk= p.getId();
				facilityType= p.getProviderType();
				currentFacID= assessmentFacId;
				currentFacStCd= assessmentFacStCd;
				facilityInfo= MessageFormat.format("{0} ({1})", 
                                        p.getFacilityName(),
                                        assessmentFacId);
			}
			// No matching provider leaves providerDbPk empty, and that is reported with the
			// assessment's facility id.
			if(StringUtils.isBlank(providerDbPk)) {
				results.add(MessageFormat.format(Messages.getString("ProviderAdapter.unknownProviderId.message"), assessmentFacId));
				isValidFacility= false;
				return isValidFacility;
			}
		}

		// test to be sure that the assessment and the facility are of the same type.
		ReasonForAssessmentCalculator rfac= new ReasonForAssessmentCalculator();
		String flatProviderType= rfac.getProviderTypeFormValue(assessmentData);
		// A facility of type "1" with a different assessment type yields the SBtoNHProviders
		// message, and type "2" yields NHtoSBProviders. Any other facility type, including the
		// empty string left by an unmatched lookup, is reported as unknown.
		if(!StringUtils.equals(facilityType, flatProviderType)) {
			if(StringUtils.equals(facilityType, "1")) {
				results.add(Messages.getString("ProviderAdapter.SBtoNHProviders.message"));
			} else if(StringUtils.equals(facilityType, "2")) {
				results.add(Messages.getString("ProviderAdapter.NHtoSBProviders.message"));
			} else {
				results.add(MessageFormat.format(Messages.getString("ProviderAdapter.unknownProviderType.message"), facilityType));
			}
			isValidFacility= false;
		}
		return isValidFacility;
	}

}
