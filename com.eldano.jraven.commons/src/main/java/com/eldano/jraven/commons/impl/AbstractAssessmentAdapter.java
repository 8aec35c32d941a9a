package com.eldano.jraven.commons.impl;

import com.eldano.jraven.commons.Messages;
import com.eldano.jraven.topic.IAssessmentIsOutOfDateCalculator;
import com.eldano.jraven.topic.IReasonForAssessmentBuilder;
import com.eldano.jraven.topic.IReasonForAssessmentCalculator;
import com.eldano.jraven.topic.IReasonForAssessmentComparatorWithMapAndTopic;
import com.eldano.jraven.topic.state.AssessmentStatus;

import java.io.InputStream;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.ecore.xml.type.internal.XMLCalendar;
import org.eclipse.emf.edit.provider.Disposable;
import org.hibernate.transform.ResultTransformer;
import org.brinorel.cart.PluginResourceManager;
import org.brinorel.cart.dao.TopicDAO;
import org.brinorel.cart.dao.dt.Measure;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.dao.dt.TopicLT;
import org.brinorel.qms.exception.QMSException;
import org.brinorel.qms.hibernate.PersistenceException;
import org.brinorel.qms.hibernate.SearchException;
import org.brinorel.qms.hibernate.dao.IQuery;
import org.brinorel.qms.project.TimePeriod;
import org.brinorel.qms.resource.manager.QMSProjectResources;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.ProjectUtils;

/**
 * This class is an abstract adapting class for a <code>Topic</code> object. 
 * 
 * @see Topic.
 */
public abstract class AbstractAssessmentAdapter extends Disposable {

    /** The serial version UID */
	private static final long serialVersionUID = -7361650081543934855L;
	/** A data access object that manages Topic data */		
	protected final TopicDAO tDao = new TopicDAO();
	/** The database date formatter format (e.g., 2005-04-26) */
	protected final SimpleDateFormat dbDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
	/** The date formatter format to format dates read from the assessment */
	protected final SimpleDateFormat dataSpecDateFormatter = new SimpleDateFormat("yyyyMMdd");
	/** The topic name mappings */
	protected final Map<String, String> topicMapping = new HashMap<String, String>();	
	/** The number of topics imported into the database */
	protected int importCount = 0;

	/** Calculates the reason for assessment */
	protected IReasonForAssessmentCalculator rfac = null;
	/** Assists with RFA-related operations */
	protected IReasonForAssessmentComparatorWithMapAndTopic rfaCompare = null;
	/** Facilitates building and manipulating a RFA */
	protected IReasonForAssessmentBuilder rfaBuilder = null;
	/** Assists with calculating if an assessment is out of date */
	protected IAssessmentIsOutOfDateCalculator aioodc = null;
	
	/**
	 * Creates a <code>Measure</code> object based on the information provided.
	 * 
	 * @param assessmentData The assessment data.
	 *  
	 * @return A <code>Measure</code> object representation.
	 */
	protected abstract Measure createMeasureRecord(Map<String, String> assessmentData);
	
	/**
	 * Creates a collection of <code>Measure</code> objects with the specified criteria.
	 *  
	 * @param assessmentData The assessment data.
	 * @see Measure
	 * 
	 * @return A collection of <code>Measure</code> objects.
	 */
	protected final Set<Measure> createMeasureCollection(final Map<String, String> assessmentData) {
		// The map must not be null; an empty map is passed on to createMeasureRecord.
		Assert.isNotNull(assessmentData);
		
		Measure m;
		// A TreeSet needs Measure to be comparable; measures that compare equal would collapse
		// into one entry.
		Set<Measure> measureCol = new TreeSet<Measure>();

		// Add the measure record
		m = this.createMeasureRecord(assessmentData);
		// A null measure from the subclass gives an empty set rather than a set holding null.
		if (m != null) {
			measureCol.add(m);
		}
	
		return measureCol;
	}
	
	/**
	 * Adds an assessment and its related items to the database.
	 * @param assessmentData 	A structure that contains all of the assessment data.  The key is the item_ID.
	 * @param inputStream 		The data structure containing the various data in an assessment transmission record
	 * @param fileName The name of the file
	 * @param isDuplicateAssessment 	A flag indicating whether this assessment was a duplicate
	 * @param simulateFinderRecordForAllAssessments Whether to simulate a server returning finder record information for
	 * all assessments that do not have a parent topic.
	 * @param results A list if issues (Messages.java objects) encountered while adding the events.
	 * @param isIFMC The IFMC transmission flag.
	 * @param iscTimePeriod The ISC time period.
	 */
	protected abstract void addAssessment(final Map<String, String> assessmentData, 
			InputStream inputStream,
			final String fileName,
			boolean isDuplicateAssessment, 
			boolean simulateFinderRecordForAllAssessments, 
			final List<String> results,
			final Boolean isIFMC, final TimePeriod iscTimePeriod) 
			throws Exception;
	
	/**
	 * Whether an assessment is a correction?
	 * 
	 * @param assessmentData The assessment's hash mapped structure from which primitive data is read.
	 * 
	 * @return True if the assessment is a correction; otherwise false.
	 */
	protected abstract boolean isCorrection(final Map<String, String> assessmentData);
	
	/**
	 * Returns the latest status of this assessment.
	 *  
	 * @param assessmentDataXML The assessment data stream.
	 * @param assessmentData The assessment data.
	 * @param topicStatusFromTransmission <code>true</code> if a transmission was detected; othwerwise <code>false</code>.
	 * @param isCorrection <code>true</code> if the assessment is a correction.
	 * @param results The list of warning strings that results from this operation.
	 * @param isIFMC The IFMC transmission flag.
	 * 
	 * @return status of a topic
	 */
	protected abstract AssessmentStatus getLatestStatus(InputStream assessmentDataXML, final Map<String, String> assessmentData, boolean topicStatusFromTransmission, boolean isCorrection, final List<String> results, boolean isIFMC);
	
	/**
	 * Checks to see if the topic is a correction.
	 * 
	 * @param topicPojo A <code>Topic</code> object.
	 * 
	 * @return <code>true</code> if the topic is a correction; otherwise <code>false</code>.
	 */
	protected abstract boolean isCorrection(final Topic topicPojo);
	
	/**
	 * Is the assessment already in the database?
	 *  
	 * @param assessmentData The assessment's hash mapped structure from which primitive data is read.
	 * @param assessmentFilename The filename of the assessment being analyzed.
	 * @param results The list of warning strings that results from this operation.
	 * @param patientTimePeriod The patient time period.
	 *  
	 * @return <code>true</code> if the assessment is a duplicate; otherwise <code>false</code>.
	 */
	protected abstract boolean isDuplicate(final Map<String, String> assessmentData, 
		final String assessmentFilename,
		final List<String> results, final TimePeriod patientTimePeriod) 
		throws ParseException;
	
	/**
	 * A convenience method for deleting one or more assessments based on their database keys.
	 * 
	 * 
	 * @param dbPks
	 * @throws PersistenceException
	 */
	public final void delete(final String[] dbPks) throws PersistenceException {
		Assert.isNotNull(dbPks);
		this.tDao.delete(dbPks);
	}	
	
	/**
	 * A convenience method for deleting one or more assessments.
	 * 
	 * @param topicPojos
	 * @throws PersistenceException
	 */
	public final void delete(final Topic[] topicPojos) throws PersistenceException {
		Assert.isNotNull(topicPojos);
		this.tDao.delete(topicPojos);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.emf.edit.provider.Disposable#dispose()
	 */
	@Override
	public void dispose() {
		// Clears the counter before the superclass disposes the rest.
		this.importCount = 0;
		super.dispose();
	}

	/**
	 * A convenience method for finding one assessment.
	 *  
	 * @param topicDbPk The database key of the assessment.
	 * @return <code>Topic</code> POJO based on the query.
	 */
	public final Topic find(final String topicDbPk) throws SearchException {
		Assert.isNotNull(topicDbPk);
		return this.tDao.find(topicDbPk);
	}

	/**
	 * A convenience method for finding one or more assessments with the specified characteristics.
	 *  
	 * @param query A specified query
	 * @param properties The query properties
	 * @param resultTransformer A framewrok for transforming query results
	 * 
	 * @return A list of <code>Topic</code> objects.
	 */
	public final List<Topic> find(final IQuery query, final String[] properties, final ResultTransformer resultTransformer) throws SearchException {
		Assert.isNotNull(query);
		Assert.isNotNull(resultTransformer);

		// Only Topic instances are kept; other rows the transformer returns are dropped without
		// notice.
		List<Object[]> hits = this.tDao.find(query, properties, resultTransformer);
		List<Topic> topics = new ArrayList<Topic>();
		for (Object obj : hits) {
			if (obj instanceof Topic) {
				topics.add((Topic) obj);
			}
		}
		return topics;		
	}

	/**
	 * A convenience method for compare attributes of the database object and the incoming object.
	 * 
	 * @param topicPojo to be compare
	 * @param propertyEditors The property editors
	 * @param topicModel the topic configuration object
	 * 
	 * @return sortedMap
	 */
	public final SortedMap<String, String[]> getChangedData(final Topic topicPojo, final Map<String, PropertyEditor> propertyEditors, final org.brinorel.qms.topic.Topic topicModel) throws Exception {
		Assert.isNotNull(topicPojo);
		Assert.isNotNull(propertyEditors);
		return this.tDao.getChangedData(topicModel, topicPojo, propertyEditors);
	}		
	
	/**
	 * A convenience method for getting the topic model based on the passed in assessment. 
	 * 
	 * @param topicPojo to be used to get the topic
	 * 
	 * @return topic in RIM representation
	 */
	public abstract org.brinorel.qms.topic.Topic getTopicModel(final Topic topicPojo) throws Exception;

	/**
	 * A convenience method for getting the topic model for the named assessment. 
	 * 
	 * @param assessmentName is the display name of the assessment model
	 * @param targetDate the date used to find the time period when the version has none
	 * @param assessmentVersion the version of the assessment
	 * 
	 * @return topic in RIM representation
	 */	
	protected final org.brinorel.qms.topic.Topic getTopicModel(final String assessmentName, final Date targetDate, final String assessmentVersion) throws Exception {
		
		String errMsg = "";
		
		final String appName = ProjectUtils.getCurrentProject().getName();
		// The version is tried first; the target date is used only when the version gives no time
		// period.
		TimePeriod tp = ProjectUtils.getTimePeriodForSelectedTopicVersion(appName, assessmentName, assessmentVersion);
				
		// What time period should be used to load the model?
		if (tp == null) {
			tp = ProjectUtils.getTimePeriodForSelectedTopic(appName, assessmentName, targetDate, ProjectUtils.getTimePeriodsForCurrentProject(appName));
		}
		
		// Both lookups failed, so the failure is logged and thrown instead of returning null.
		if (tp == null) {
			errMsg = MessageFormat.format("Cannot find time period for {0}: {1}.", new Object[] { assessmentName, targetDate });
			LogUtils.log(errMsg, this.getClass().getSimpleName(), 4);
			throw new QMSException(errMsg);
		}
						
		// Retrieve the resources for the selected topic
		final PluginResourceManager prm = new PluginResourceManager();
		// Assumes the time period's start and end dates are XMLCalendar instances; any other type
		// causes a ClassCastException.
		final QMSProjectResources pr = prm.loadTopicResources(assessmentName, ((XMLCalendar) tp.getStartDate()).getDate(), ((XMLCalendar) tp.getEndDate()).getDate());
		final org.brinorel.qms.topic.Topic topicModel = pr.getTopic();
		if (topicModel == null) {
			errMsg = MessageFormat.format("Cannot find the topic model for {0}.", new Object[] { assessmentName });
			LogUtils.log(errMsg, this.getClass().getSimpleName(), 4);
			throw new QMSException(errMsg);
		}		
		
		return topicModel;
	}	
	
	/**
	 * A convenience method for getting the number of instances where this adapter imported a topic
	 * during a run of an import wizard.
	 * 
	 * @return The number of topics imported into the database by this adapter instance.
	 */
	public final int getImportCount() {
		return this.importCount;
	}	
	
	/**
	 * A convenience method for getting the item special criteria from the assessment.
	 * 
	 * @param assessmentData The assessment data
	 * @param currentPeriod the time period configuration of the current selected project
	 * @param results Messages returned to the user
	 * 
	 * @return Item Special Criteria
	 */	
	protected abstract String getISC(final Map<String, String> assessmentData, final TimePeriod currentPeriod, final List<String> results) throws ParseException;
	
	/**
	 * A convenience method for getting the name of the topic.
	 * 
	 * @param prefix the prefix of an assessment
	 * 
	 * @return The name of the topic.
	 */	
	public abstract String getTopicName(final String prefix) throws ParseException, SearchException;
	
	/**
	 * A convenience method for incrementing the correction number of the topic. It handles only
	 * correction numbers from 00 to 99.
	 * 
	 * @param topicPojo Whose correction number is to be incremented by one
	 */
	public final void incrementCorrectionNumber(final Topic topicPojo) {
		Assert.isNotNull(topicPojo);

		int corrNum = 0;
		String corrNumStr = "";
		try {
			// A null or non-numeric current number makes parseInt throw, and that is only logged,
			// leaving the topic unchanged.
			corrNum = Integer.parseInt(topicPojo.getCorrectionNumber()) + 1;
			corrNumStr = String.valueOf(corrNum);
			// Pads to two digits, so "04" becomes "05" and "09" becomes "10".
			if (StringUtils.length(corrNumStr) == 1) { corrNumStr = "0" + corrNumStr; }
			
			// Going past 99 throws, but the catch below only logs it, so the number stays at "99".
			if (Integer.parseInt(corrNumStr) > 99) {
				throw new IllegalArgumentException(Messages.getString("AbstractXXXAdapter.correctionNumberEditError.MessageDialog.message"));
			}
			topicPojo.setCorrectionNumber(corrNumStr);
		}
		catch (Throwable t) {
			final String logMessage = MessageFormat.format("Unable to increment the correction number from {0} to {1}.", new Object[] { corrNum, corrNumStr } );
			LogUtils.log(logMessage,
					this.getClass().getPackage().getName(), t);				
		}
	}
	
	/**
	 * A convenience method for checking whether the list of assessments contain exported assessments.
	 * 
	 * @param assessments
	 * @return <code>true</code> if any assessment is exported; otherwise <code>false</code>.
	 */
	public final boolean areAnyExported(final Object[] assessments) {
		
		boolean isExported = false;
		Object assessment = null;
		// A null array causes a NullPointerException here because there is no assert.
		for (int i = 0; i < assessments.length; i++) {
			assessment = assessments[i];
			// Returns at the first exported assessment, as areAnyHidden does.
			if (assessment instanceof TopicLT) {
				isExported = AssessmentStatus.EXPORTED == AssessmentStatus.get(((TopicLT) assessment).getStatus());
				if (isExported) { return isExported; }
			}
			else if (assessment instanceof Topic) {
				isExported = AssessmentStatus.EXPORTED == AssessmentStatus.get(((Topic) assessment).getStatus());			
				if (isExported) { return isExported; }
			}
		}
		
		return isExported;
	}
	
	/**
	 * A convenience method for checking whether the list of assessments contain hidden assessments.
	 * 
	 * @param assessments
	 * @return <code>true</code> if any assessment belongs to a hidden resident; otherwise <code>false</code>.
	 */
	public final boolean areAnyHidden(final Object[] assessments) {
		
		boolean isHidden = false;
		Object assessment = null;
		for (int i = 0; i < assessments.length; i++) {
			assessment = assessments[i];
			if (assessment instanceof TopicLT) {
				// Hidden means a flag value of exactly 1; a patient with a null value would throw
				// here.
				isHidden = ((TopicLT) assessment).getPatient().getHideResident() == 1;
				// Returns at the first hidden assessment, so the order of the array does not
				// change the result.
				if (isHidden) { return isHidden; }
			}
			else if (assessment instanceof Topic) {
				isHidden = ((Topic) assessment).getPatient().getHideResident() == 1;
				if (isHidden) { return isHidden; }
			}
		}
		
		return isHidden;
	}	
	
	/**
	 * Saves a list of <code>Topic</code> objects to the database.
	 * 
	 * @param topicPojos The topics to be saved.
	 */
	public final void save(final Topic... topicPojos) throws PersistenceException {
		Assert.isNotNull(topicPojos);
		this.tDao.save(topicPojos);		
	}
	
	/**
	 * A convenience method for resetting the counter of the number of
	 * topics imported.
	 */
	public void resetImportCount() {
		this.importCount = 0;
	}	
}
