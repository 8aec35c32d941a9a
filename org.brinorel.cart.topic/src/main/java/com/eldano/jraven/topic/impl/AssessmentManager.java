/*
 * Serves one shared instance that deletes assessment topics, lists abstractor users and IDs, and
 * resolves patient names and provider details for a topic. Name and provider lookups read the
 * value stored in the topic's assessment history first. They fall back to the patient or provider
 * record only when that value is blank, using either a projection query or the Topic already in
 * hand. Where a method catches a search, persistence or Hibernate failure, it passes the failure
 * to ExceptionHandler instead of rethrowing, so callers get an empty string or list. Listeners and
 * property change events go through a PropertyChangeSupport that is created on first use.
 */
package com.eldano.jraven.topic.impl;

import com.eldano.jraven.commons.mds3.adapter.MDS3AdaptersManager;
import com.eldano.jraven.commons.mds3.adapter.impl.AssessmentAdapter;
import com.eldano.jraven.commons.mds3.adapter.impl.PatientProviderHistoryAdapter;
import com.eldano.jraven.topic.IAssessmentManager;
import com.eldano.jraven.topic.transformer.PatientNameByTopicResultTransformer;
import com.eldano.qutf.admin.text.provider.ProviderFormat;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.NullArgumentException;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.dao.dt.TopicLT;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.cart.dao.dt.UserLT;
import org.brinorel.cart.dao.util.CommonManager;
import org.brinorel.cart.exception.ExceptionHandler;
import org.brinorel.qms.entity.demographic.Demographic;
import org.brinorel.qms.entity.demographic.DemographicFactory;
import org.brinorel.qms.entity.demographic.Property;
import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.hibernate.PersistenceException;
import org.brinorel.qms.hibernate.SearchException;
import org.brinorel.qms.hibernate.dao.Alias;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.security.ui.timeout.LoginTimeOutManager;
import org.brinorel.qms.util.DateUtils;

/**
 * AssessmentManager - Default implementation of the IAssessmentManager interface.
 */
public class AssessmentManager implements IAssessmentManager {
	
	/**
	 * Filled on the first getInstance call; the constructor is private, so getInstance is the only
	 * way to get an instance.
	 */
	private static IAssessmentManager abstractionManager = null;
	
	/**
	 * Left null until getPropertyChangeSupport first needs it.
	 */
	private PropertyChangeSupport pcs;
	
	private final AssessmentAdapter assessmentAdapter = MDS3AdaptersManager.getAssessmentAdapter();
	
	/**
	 * Provides per-topic assessment history values and the formatted provider info stored for a
	 * topic id.
	 */
	private final PatientProviderHistoryAdapter ppadha = MDS3AdaptersManager.getPatientProviderHistoryAdapter();
	
	private final ProviderFormat pf = new ProviderFormat();
	
	private AssessmentManager() {}
	
	/**
	 * Synchronized so that two threads making the first call together cannot build two instances.
	 */
	public synchronized static IAssessmentManager getInstance() {
		if (abstractionManager == null) {
			abstractionManager = new AssessmentManager();
		}
		
		return abstractionManager;
	}
	
	@Override
	public void delete(String[] topicDbKeys) {
		Assert.isNotNull(topicDbKeys); // cannot have a null array.
		
		// An empty array returns before the adapter is called and before the activity time is
		// touched.
		if (topicDbKeys.length == 0) return; // nothing to delete.
		
		try {
			assessmentAdapter.delete(topicDbKeys);
		    // The activity time is refreshed only after the adapter delete succeeds; a
		    // PersistenceException skips it and is not rethrown.
		    LoginTimeOutManager.newInstance().updateLastActivityTime();
		} catch (PersistenceException e) {
			ExceptionHandler.handleException(e, this.getClass().getName(), false);
		}
	}

	@Override
	public Collection<String> getAbstractionStatus() {
		return null;
	}
	
	@Override
	public List<UserLT> getAllCARTAbstractor() {
		// Copies every user from findLT into a new list; if the lookup throws, the list comes back
		// empty.
		List<UserLT> allCARTAbstractor = new ArrayList<UserLT>();
		try {
			Collection<UserLT> allUsers = CommonManager.newInstance().findLT();
			for(UserLT user : allUsers)
				allCARTAbstractor.add(user);
		} catch (HibernateException he) {
			ExceptionHandler.handleException(he, false);
		}
		return allCARTAbstractor;
	}
	
	@Override
	public List<User> getAbstractorsForTheProvider(String providerId) {
		// Same copy pattern as getAllCARTAbstractor, limited to users found for the given provider
		// DB id.
		List<User> providerAbstractors = new ArrayList<User>();
		try {
			Collection<User> usersForTheProvider = CommonManager.newInstance().findByProviderDBId(providerId);
			for(User user : usersForTheProvider)
				providerAbstractors.add(user);
		} catch (HibernateException he) {
			ExceptionHandler.handleException(he, false);
		}
		return providerAbstractors;
	}
	
	@Override
	public List<String> getAllCARTAbstractorIDs() {
		try {
			// Returns the DAO's list as given; the empty list on failure comes from
			// Collections.emptyList and cannot be added to.
			return CommonManager.newInstance().findIDs();
		} catch (HibernateException he) {
			ExceptionHandler.handleException(he, false);
		}
		return Collections.emptyList();
	}
	
	@Override
	public List<String> getAbstractorIDsForTheProvider(String providerId) {
		try {
			return CommonManager.newInstance().findIDsByProviderDBId(providerId);
		} catch (HibernateException he) {
			ExceptionHandler.handleException(he, false);
		}
		return Collections.emptyList();
	}
	
	@Override
	public Collection<String> getAdjAbstractionStatus() {
		Collection<String> adjAbStatus = new ArrayList<String>();
		
		return adjAbStatus;
	}
	
	/**
	 * Passes topicId as the foreign key and the column name as the item id, and turns a null
	 * result into "" so callers only need a blank check.
	 */
	private String getAssessmentHistoryValue(String dbColumnName, String topicId) throws SearchException {
		Assert.isNotNull(dbColumnName);
		Assert.isNotNull(topicId);
        String value = ppadha.findAssessmentHistoryValueByForeignKeyAndItemId(topicId, dbColumnName);
        return value != null ? value : "";
	}

    @Override
    public String getFormattedDate(Date date) {
        // A null date gives "" instead of an exception; other dates come out as two-digit month,
        // two-digit day and four-digit year, joined by hyphens.
        if(date != null) {
            return DateUtils.getDate(date, "MM-dd-yyyy");
        }

        return "";
    }
    
    @Override
    public String getPatientFirstNameWithTopicId(String topicId) {
        Assert.isNotNull(topicId);
    	String fname = null;

        try {
            fname = getAssessmentHistoryValue("FIRST_NAME",topicId);
            boolean isBlank = StringUtils.isBlank(StringUtils.stripToEmpty(fname));
            // The Topic is queried only when the history holds no non-blank first name. The query
            // aliases patient as pat, filters on the topic id and projects four columns, which the
            // transformer turns into a Topic carrying a bare Patient.
            if (isBlank) {
                CriteriaQuery cq = new CriteriaQuery();
                cq.add(new Alias[] { new Alias("patient", "pat")});
                cq.add(new Criterion[] { Restrictions.eq("id", topicId) });
                String[] attributes = new String[] { "id","pat.id","pat.firstName","pat.lastName" };
	            List<Topic> topics = assessmentAdapter.find(cq, attributes, new PatientNameByTopicResultTransformer());
	            Topic topic = null;
	            // Only the first match is used. A null or empty result leaves fname as the blank
	            // history value, which is returned as is, or as "" if null.
	            if (null != topics && topics.isEmpty() != Boolean.TRUE) {
	                topic = topics.get(0);
	            }
	            if (topic != null) {
	            	fname = topic.getPatient().getFirstName();
	            }
            }

        } catch (SearchException e) {
            // On a SearchException, fname keeps whatever was read before the failure.
            ExceptionHandler.handleException(e,this.getClass().getName(),false);
        }
    	
        return fname != null ? fname : "";
    }
    
    @Override
    public String getPatientLastNameWithTopicId(String topicId) {
    	// A null topicId throws NullArgumentException here, where the first-name lookup fails an
    	// Assert instead; the rest mirrors that lookup for LAST_NAME.
    	if (topicId == null) throw new NullArgumentException("topicId");
    	String lname = null;

        try {
            lname = getAssessmentHistoryValue("LAST_NAME",topicId);
            // isBlank already treats whitespace-only text as blank, so this check decides the same
            // way as the stripToEmpty check in the first-name lookup.
            boolean isBlank = StringUtils.isBlank(lname);
            if (isBlank) {
                CriteriaQuery cq = new CriteriaQuery();
                cq.add(new Alias[] { new Alias("patient", "pat")});
                cq.add(new Criterion[] { Restrictions.eq("id", topicId) });
                String[] attributes = new String[] { "id","pat.id","pat.firstName","pat.lastName" };
	            List<Topic> topics = assessmentAdapter.find(cq, attributes, new PatientNameByTopicResultTransformer());
	            Topic topic = null;
	            if (null != topics && topics.isEmpty() != Boolean.TRUE) {
	                topic = topics.get(0);
	            }
	            if (topic != null) {
	            	lname = topic.getPatient().getLastName();
	            }
            }
       } catch (SearchException e) {
    		ExceptionHandler.handleException(e, this.getClass().getName(), false);
    	}
    	
    	return lname != null ? lname : "";
    }
    
    @Override
    public String getPatientFirstAndLastNameFromTopic(Topic topicPojo) {
        if(topicPojo == null) throw new NullArgumentException("topicPojo");

        String fName = "";
        String lName = "";

        // Reads from the Topic object itself, with no query: the history value wins unless it is
        // blank, and then the patient's own name is used.
        fName = topicPojo.getAssessmentHistoryValue("FIRST_NAME");
        if(StringUtils.isBlank(StringUtils.stripToEmpty(fName))) {
            fName = topicPojo.getPatient().getFirstName();
        }

        lName = topicPojo.getAssessmentHistoryValue("LAST_NAME");
        if(StringUtils.isBlank(StringUtils.stripToEmpty(lName))) {
            lName = topicPojo.getPatient().getLastName();
        }

        StringBuilder sb = new StringBuilder();
        // The separating space is added only when the first name is non-blank. For example, a
        // blank first name with last name "Lee" gives "Lee", with no leading space.
        if(StringUtils.isNotBlank(StringUtils.stripToEmpty(fName))) {
            sb.append(fName).append(" ");
        }
        sb.append(lName);
        return sb.toString();
    }
    
    @Override
    public String getProviderInfoByTopicLt(TopicLT topicLtPojo) {
        Assert.isNotNull(topicLtPojo);
        String providerInfoFormatted = null;
        try{
            // The provider text stored for this topic id wins; only a blank value leads to
            // formatting the patient's provider with ProviderFormat.
            providerInfoFormatted = ppadha.formatProviderInfo(topicLtPojo.getId());
            if (StringUtils.isBlank(StringUtils.stripToEmpty(providerInfoFormatted)) == Boolean.TRUE){

                Provider provPojo = (Provider) topicLtPojo.getPatient().getProvider();
                providerInfoFormatted = pf.format(provPojo);

            }
        }
        catch (SearchException e){
            ExceptionHandler.handleException(e,this.getClass().getName(),false);
        }
        // A null result, including one left by a SearchException, becomes "".
        return providerInfoFormatted == null ? "" : providerInfoFormatted;
    }

    @Override
    public String getProviderNameFromTopic(Topic topicPojo) {
        Assert.isNotNull(topicPojo);
        // Prefers the NAME history item and falls back to the facility name of the patient's
        // provider; this method catches no exceptions.
        String provName = topicPojo.getAssessmentHistoryValue("NAME");
        if (StringUtils.isBlank(StringUtils.stripToEmpty(provName))){

            provName = topicPojo.getPatient().getProvider().getFacilityName();
        }
        return provName;
    }

    /**
     * Creates an empty Demographic object.
     *
     * @return an empty Demographic object.
     */
    @Override
    public Demographic createDemographic() {
        return DemographicFactory.eINSTANCE.createDemographic();
    }

    /**
     * Creates an empty Property object.
     *
     * @return an empty Property object.
     */
    @Override
    public Property createDemographicProperty() {
        return DemographicFactory.eINSTANCE.createProperty();
    }

    @Override
    public void addListener(PropertyChangeListener listener) {
        // Listeners are registered without a property name, so they receive every event fired
        // through this instance.
        getPropertyChangeSupport().addPropertyChangeListener(listener);
    }

    @Override
    public void removeListener(PropertyChangeListener listener) {
        getPropertyChangeSupport().removePropertyChangeListener(listener);
    }

    @Override
    public void firePropertyChange(Object o) {
        // With a null old value, PropertyChangeSupport always delivers the event, even if o is
        // null too. The null property name still reaches listeners added through addListener.
        getPropertyChangeSupport().firePropertyChange(null, null, o);
    }

    @Override
    public void firePropertyChange(String propertyName, Object oldValue,
        Object newValue) {
        // PropertyChangeSupport drops the event when both values are non-null and equal.
        getPropertyChangeSupport().firePropertyChange(propertyName, oldValue,
            newValue);
    }

    /**
     * Builds the support with this manager as the event source; the null check is not
     * synchronized.
     */
    private PropertyChangeSupport getPropertyChangeSupport() {
        if (pcs == null) {
            pcs = new PropertyChangeSupport(this);
        }

        return pcs;
    }
}
