package com.eldano.jraven.commons.mds3.adapter.impl;

import com.eldano.jraven.commons.impl.AbstractProviderAdapter;
import com.eldano.jraven.commons.mds3.Messages;
import com.eldano.jraven.commons.mds3.adapter.MDS3AdaptersManager;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.hibernate.criterion.Restrictions;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.project.TimePeriod;

/** 
* Class contains MDS 3.0 specific methods for the Quality MDS APPs wizards
*/
public class ProviderAdapter extends AbstractProviderAdapter {
	
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 2732238777785274163L;

	/**
	 * ctr
	 */
	public ProviderAdapter() {
		super();
	}//end ctr

	/** 
	* {@inheritDoc}
	*/
	@Override
	public boolean isValidFacilityIdentifiers(Map<String, String> assessmentData, 
			String selectedFacID, String selectedFacStCd, boolean useUserFacInfo, 
			List<String> results, TimePeriod timePeriod) throws HibernateException, ParseException {
		
		Assert.isNotNull(assessmentData);
		Assert.isNotNull(results);
		Assert.isNotNull(timePeriod);

		boolean isValidFacility = true;
		// Cached provider state is cleared on every call, so currentFacID is always empty when
		// compared below and a lookup always runs for a non-blank ID.
		this.providerDbPk = StringUtils.EMPTY;
		this.facilityType = StringUtils.EMPTY;
		this.facilityInfo = StringUtils.EMPTY;
		this.currentFacID = StringUtils.EMPTY;
		this.currentFacStCd = StringUtils.EMPTY;
		String xmlFacID = StringUtils.stripToEmpty(assessmentData.get("FAC_ID"));
		String xmlFacStCd = StringUtils.stripToEmpty(assessmentData.get("STATE_CD"));
		
		boolean isFacStCdXmlBlank = StringUtils.isBlank(xmlFacStCd);
		// A blank state code fails at once and no provider lookup is done; the sentinel key
		// selects the blankProviderStCd message below.
		if(isFacStCdXmlBlank == true) {
			
			isValidFacility = false; 
			this.providerDbPk = "NOFACSTCD";
			this.facilityInfo = this.pf.format(StringUtils.EMPTY, xmlFacID, StringUtils.EMPTY);

		}//end if

		if(isValidFacility == true) {
			
			CriteriaQuery q = null;
			List<Provider> providers = Collections.emptyList();
			Provider prov = null;
			//Condition: If the lookup FacID is blank, only "^" or only "*"; fetch the user selected info
			boolean isFacIdXmlBlank = (StringUtils.isBlank(StringUtils.stripToEmpty(StringUtils.replace(xmlFacID, "^", StringUtils.EMPTY))) 
					|| StringUtils.isBlank(StringUtils.stripToEmpty(StringUtils.replace(xmlFacID, "*", StringUtils.EMPTY))));
			
			if(isFacIdXmlBlank == true) {
				
				if(useUserFacInfo == true) {
					
					//Condition: If facStCd (from XML) does not match the selected facility then state code mismatch
					boolean doesFacStCdXmlSelectedMatch = StringUtils.equals(xmlFacStCd, selectedFacStCd);
					// The comparison is exact and case-sensitive; a mismatch skips the
					// selected-facility lookup.
					if(doesFacStCdXmlSelectedMatch == false) {

						isValidFacility = false; 
						this.providerDbPk = "FACSTCD_MISMATCH";
						this.facilityInfo = this.pf.format(StringUtils.EMPTY, xmlFacID, xmlFacStCd);

					}//end if
					
					//Condition: Proceed if the selected facility differs from the current one
					if(isValidFacility == true && StringUtils.equals(this.currentFacID, selectedFacID) == false) {
						
						// The caller's map is overwritten with the selected facility, so getISC
						// below and the caller both see the substituted values.
						assessmentData.put("FAC_ID", selectedFacID);
						assessmentData.put("STATE_CD", selectedFacStCd);
						q = new CriteriaQuery();
						q.add(Restrictions.eq("facilityId", selectedFacID));
						q.add(Restrictions.eq("facilityStateCode", selectedFacStCd));
						providers = find(q);
						
						//If the provider list is populated, pick the first provider from the list
						if(providers != null && providers.isEmpty() == false) prov = providers.get(0);
						
						//Condition: No provider was found for the selected facility identifiers
						if(prov == null) {
							xmlFacID = selectedFacID;
							this.providerDbPk = "NOPROV";
							this.facilityType = "NOFACA0200";
						}//end if
						
						//If the provider item is not null, set the info in the global vars
						if(prov != null) {

							this.providerDbPk = prov.getId();
							this.facilityType = prov.getProviderType();
							// Later messages report the selected ID rather than the one from the
							// XML.
							xmlFacID = selectedFacID;
							xmlFacStCd = selectedFacStCd;
							this.currentFacID = xmlFacID;
							this.currentFacStCd = xmlFacStCd;
							this.facilityInfo = this.pf.format(prov);
							
						}//end if
						
					}//end inner if
					
				} else {

					//Condition: Facility code is blank and the user selected facility info is not used
					this.providerDbPk = "NOPROV";
					// This facilityType sentinel selects the blankProviderId message below.
					this.facilityType = "NOFACA0200_BLANK";

				}//end if
				
			} else {
				
				//If the previous facility ID and lookup facID are not the same
				//If the lookup facility ID is filled; get a provider
				if(StringUtils.equals(this.currentFacID, xmlFacID) == false) {
					
					q = new CriteriaQuery();
					q.add(Restrictions.eq("facilityId", xmlFacID));
					q.add(Restrictions.eq("facilityStateCode", xmlFacStCd));
					providers = find(q);
					
					//If the provider list is populated, pick the first provider from the list
					if(providers != null && providers.isEmpty() == false) prov = providers.get(0);
					
					//If the provider item is not null, set the info in the global vars
					if(prov != null) {

						this.providerDbPk = prov.getId();
						this.facilityType = prov.getProviderType();
						this.currentFacID = xmlFacID;
						this.currentFacStCd = xmlFacStCd;
						this.facilityInfo = this.pf.format(prov);
						
					}//end if
					
				}//end if
				
				//Condition: No provider was found for the facility identifiers
				if(StringUtils.isBlank(this.providerDbPk) == true) {
					
					this.providerDbPk = "NOPROV";
					this.facilityType = "NOFACA0200";

				}//end if
				
			}//end if
			
		}//end if
		
		// Runs on every path, including failed ones, because the topic name is needed in every
		// message; it may add its own entries to results.
		String topicName = StringUtils.stripToEmpty(MDS3AdaptersManager.getAssessmentAdapter().getISC(assessmentData, timePeriod, results));

		String xmlFName = StringUtils.stripToEmpty(assessmentData.get("A0500A"));
		String xmlLName = StringUtils.stripToEmpty(assessmentData.get("A0500C"));
		String xmlProviderType = StringUtils.stripToEmpty(assessmentData.get("A0200"));

		//Condition: No provider found for the facility ID - unknownProviderId message
		if(StringUtils.equals(this.facilityType, "NOFACA0200") == true) {
			
			results.add(MessageFormat.format(Messages.getString("ProviderAdapter.unknownProviderId.message"),  
					xmlFacID,
					topicName,
					xmlFName,
					xmlLName));

			isValidFacility = false;

		} else if(StringUtils.equals(this.facilityType, "NOFACA0200_BLANK") == true) {
			
			//Condition: Blank facility ID - blankProviderId message
			results.add(MessageFormat.format(Messages.getString("ProviderAdapter.blankProviderId.message"),  
					topicName,
					xmlFName,
					xmlLName));

			isValidFacility = false;

		} else if(StringUtils.equals(this.providerDbPk, "FACSTCD_MISMATCH") == true) {
			
			//Condition: If Provider state code does not match the selected facility state code - facStCdMismatch message
			results.add(MessageFormat.format(Messages.getString("ProviderAdapter.facStCdMismatch.message"),  
					topicName,
					xmlFName,
					xmlLName));

			isValidFacility = false;
			
		} else if(StringUtils.equals(this.providerDbPk, "NOFACSTCD") == true) {
			
			//Condition: If Provider state code is blank - blankProviderStCd message
			results.add(MessageFormat.format(Messages.getString("ProviderAdapter.blankProviderStCd.message"),  
					topicName,
					xmlFName,
					xmlLName));

			isValidFacility = false;
			
		} else if(StringUtils.equals(this.facilityType, xmlProviderType) == false) {

			//Condition: If Provider type from the lookup does not match the provider type in the assessment
			if(StringUtils.equals(this.facilityType, "1") == true) {

				//Provider type from lookup is 1 - SBtoNH message
				results.add(MessageFormat.format(Messages.getString("ProviderAdapter.SBtoNHProviders.message"),  
						topicName,
						xmlFName,
						xmlLName));

			} else if(StringUtils.equals(this.facilityType, "2") == true) {

				//Provider type from lookup is 2 - NHtoSB message
				results.add(MessageFormat.format(Messages.getString("ProviderAdapter.NHtoSBProviders.message"),  
						topicName,
						xmlFName,
						xmlLName));

			} else {
				
				//Else generic model providerType not equals facilityType message
				results.add(MessageFormat.format(Messages.getString("ProviderAdapter.unknownProviderType.message"),  
						topicName,
						xmlFName,
						xmlLName, 
						this.facilityType));

			}//end if

			isValidFacility = false;

		}//end if
		
		// False whenever any message was added above; otherwise the result reflects only the
		// state-code check.
		return isValidFacility;

	}//end method
	
}//end class
