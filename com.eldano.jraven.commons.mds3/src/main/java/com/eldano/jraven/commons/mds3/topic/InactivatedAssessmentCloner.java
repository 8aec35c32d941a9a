/*
 * Creates a new inactivation record for an assessment chain. createClone first picks the latest
 * correction in the chain, skipping records whose names start with XX, and reloads it through the
 * MDS3 assessment adapter. If nothing is found or the reload fails, it uses the passed topic
 * instead. It then clones that topic, clears the RUGS calculated items, rewrites the
 * transaction-type answers, resets the correction number and saves the clone.
 * getCountOfAssessmentsInactivatedWithThisRfA counts the same patient's records whose stored
 * Reason for Assessment values match the given topic's values. It does this with a raw SQL
 * restriction built from the inherited rfaSqlBuilder and the MDS3 calculator.
 */
package com.eldano.jraven.commons.mds3.topic;

import com.eldano.jraven.commons.mds3.adapter.MDS3AdaptersManager;
import com.eldano.jraven.commons.mds3.adapter.impl.AssessmentAdapter;
import com.eldano.jraven.topic.AbstractInactivatedAssessmentCloner;
import com.eldano.jraven.topic.transformer.TopicCopyCheckResultTransformer;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.brinorel.cart.dao.dt.Answer;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.qms.hibernate.PersistenceException;
import org.brinorel.qms.hibernate.SearchException;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.hibernate.dao.Order;
import org.brinorel.qms.util.EncryptionUtil;
import org.osgi.framework.Version;

/**
 * Implementation of an InactivatedAssessmentCloner for the MDS3x project.
 * 
 */
public class InactivatedAssessmentCloner extends
                                        AbstractInactivatedAssessmentCloner
{
  /**
   * One adapter is shared by all instances and fetched once when the class loads. It reloads the
   * source assessment and supplies the RfA answer values for the count query.
   */
  private static final AssessmentAdapter mds3AssessmentAdapter = MDS3AdaptersManager.getAssessmentAdapter();
  
 
	/**
	 * Constructor of an object of this class.
	 */
	public InactivatedAssessmentCloner() 
	{ 
		// Setting the MDS3 calculator here is what lets the count method cast rfac to
		// ReasonForAssessmentCalculator.
		this.rfac = new ReasonForAssessmentCalculator();
	}
  
	
	/* (non-Javadoc)
	 * @see com.eldano.jraven.topic.AbstractInactivatedAssessmentCloner#createClone(org.brinorel.cart.dao.dt.Topic)
	 */
	public Topic createClone(Topic cloneMeMaybe) throws CloneNotSupportedException,
                                                     PersistenceException
  {
		// An empty id means no source was found, so the isNotBlank check below skips the adapter
		// lookup and the passed topic is cloned instead.
		String originalTopicId = StringUtils.EMPTY;
		try
	  {
  		CriteriaQuery cq = new CriteriaQuery();
      // Matching either origId or id takes in the chain's root record (its id equals the origId)
      // as well as every correction that shares the origId.
      cq.add(new Criterion[] { Restrictions.or(Restrictions.eq("origId", cloneMeMaybe.getOrigId()), Restrictions.eq("id", cloneMeMaybe.getOrigId())) });
      cq.add(new Criterion[] { Restrictions.ne("name", "XX-Inactivation record-nursing home or swing bed") }); // ignore inactivation records
      // With correction numbers in descending order, the first usable row in the loop below is the
      // most recent correction.
      cq.add(new Order[] { Order.dec("correctionNumber") });
	    // Only elements that the transformer returns as Topic instances are considered by the
	    // loop.
	    List<Object[]> topics = this.topicDao.find(cq, new String[] { "id", "origId", "name", "correctionNumber" }, new TopicCopyCheckResultTransformer());
	    if (topics != null && !topics.isEmpty())
 		  {
	      for (Object obj : topics)
	      {
	      	//ignore XX records
	        if (obj instanceof Topic) 
	        {
	        	Topic item = (Topic)obj;
	        	// Any name starting with XX, in any letter case, is skipped, which covers more
	        	// names than the single exact-name exclusion in the query.
	        	if (StringUtils.startsWithIgnoreCase(item.getName(), "XX"))
	        	{
	        		continue;
	        	}
  	        originalTopicId = ((Topic)obj).getId(); 
  	        break;
	        }
	      }
       }
      } catch (Exception e) {}
		Topic tempTopic = null;
		if (StringUtils.isNotBlank(originalTopicId))
		{
			try
			{
			  // The full assessment is reloaded by id, and a SearchException leaves tempTopic null
			  // so the fallback below applies.
			  tempTopic = this.mds3AssessmentAdapter.find(originalTopicId); 
			} catch (SearchException e) {}
		}
		if (tempTopic == null)
		{
			tempTopic = cloneMeMaybe;
		}
		Topic clonedTopic = null; 
		clonedTopic = (Topic)tempTopic.clone(); // must be this cloned first, order of these next two lines matter 
    // clear all calculated items 
    MDS3AdaptersManager.getAnswerAdapter().clearRUGSCalculatedItems(clonedTopic); 
    // The version is parsed from the clone and decides which transaction-type item the loop
    // rewrites.
    Version clonedTopicVersion = new Version(clonedTopic.getVersion());
		Answer answer = null;
		// An explicit iterator is used so that X0800 answers can be dropped with Iterator.remove
		// while the loop is still walking the collection.
		Iterator<Answer> ansIter = clonedTopic.getAnswers().iterator();
		while (ansIter.hasNext())
		{
			answer = ansIter.next();
			// Remove all X0800's when creating a new Inactivation record
			if (StringUtils.equalsIgnoreCase("X0800", answer.getQuestionCode()))
			{
			  ansIter.remove();
			}
			else if (clonedTopicVersion.compareTo(SpecificationsVersionCode.OneDot02Dot0.getModDevVersion()) > 0) 
	    {
	    	// Versions strictly above the OneDot02Dot0 mod-dev version get the A0050 add value. A
	    	// version equal to it gives compareTo 0 and falls to the X0100 branch below.
	    	if (StringUtils.equalsIgnoreCase(TransactionTypeEnum.A0050_TRANSACTION_TYPE_ADD.getItemId(), answer.getQuestionCode()))
	    	{
	    		answer.setName(TransactionTypeEnum.A0050_TRANSACTION_TYPE_ADD.getItemValue());
		  			answer.setDescription(TransactionTypeEnum.A0050_TRANSACTION_TYPE_ADD.getItemDescription());
	    	}
	    }
	    else 
	    {
	    	if (StringUtils.equalsIgnoreCase(TransactionTypeEnum.X0100_TRANSACTION_TYPE_ADD.getItemId(), answer.getQuestionCode()))
	    	{
	    		answer.setName(TransactionTypeEnum.X0100_TRANSACTION_TYPE_ADD.getItemValue());
		  			answer.setDescription(TransactionTypeEnum.X0100_TRANSACTION_TYPE_ADD.getItemDescription());
	    	}
	    }
		}

	  // The new inactivation record always starts at correction "00", whatever correction number
	  // the source had.
	  clonedTopic.setCorrectionNumber("00");
	  // The clone is saved before it is returned, so the caller receives the saved object.
	  this.topicDao.save(new Topic[] { clonedTopic });
	  return clonedTopic;
  }

	
	/**
	 * 
	 * Method intended to return a count of how many assessments were inactivated with the passed RfA.
	 * 
	 * @param topicPojo the topic whose RfA is matched
	 * @return the number of matching assessments
	 * @throws SearchException
	 */
	public int getCountOfAssessmentsInactivatedWithThisRfA(Topic topicPojo) throws SearchException
	{
		CriteriaQuery q = new CriteriaQuery();
	  q.add(new Order[] { Order.dec("correctionNumber") });
	  StringBuffer whereClause = new StringBuffer();
	  // {alias} is the Hibernate sqlRestriction placeholder for the root entity's table alias, and
	  // the patient id is placed inside single quotes.
	  whereClause.append(" {alias}.`patient_id` = '");
	  whereClause.append(topicPojo.getPatient().getId());
	  whereClause.append("'");
	  whereClause.append(this.rfaSqlBuilder.getOrigIdSqlFragment(topicPojo.getOrigId()));
	  // Record types 1 and 2 are passed as a ready-made SQL list literal.
	  whereClause.append(this.rfaSqlBuilder.getRecordTypeSqlFragment("'1', '2'"));
	  // The provider-type value is encrypted with EncryptionUtil.en before it is matched against
	  // assessment history, while the determination fragments below receive plain values.
	  whereClause.append(this.rfaSqlBuilder.getRfAFromAssessmentHistorySqlFragment(EncryptionUtil.en(this.mds3AssessmentAdapter.getProviderTypeAnsValue(topicPojo, true)), ((ReasonForAssessmentCalculator)rfac).getProviderTypeAssessmentHistoryItemId()));
	  // Each determination fragment pairs the topic's answer value (read with true) with the
	  // calculator's item id for the non-inactivation case (false).
	  whereClause.append(this.rfaSqlBuilder.getRfAFromAssessmentDeterminationSqlFragment(this.mds3AssessmentAdapter.getStatePaymentAssessmentPurposeAnsValue(topicPojo, true), ((ReasonForAssessmentCalculator)rfac).getStatePaymentAssessmentPurposeItemId(false)));
	  whereClause.append(this.rfaSqlBuilder.getRfAFromAssessmentDeterminationSqlFragment(this.mds3AssessmentAdapter.getObraAnsValue(topicPojo, true), ((ReasonForAssessmentCalculator)rfac).getObraItemId(false)));
	  whereClause.append(this.rfaSqlBuilder.getRfAFromAssessmentDeterminationSqlFragment(this.mds3AssessmentAdapter.getPpsAnsValue(topicPojo, true), ((ReasonForAssessmentCalculator)rfac).getPpsItemId(false)));
	  whereClause.append(this.rfaSqlBuilder.getRfAFromAssessmentDeterminationSqlFragment(this.mds3AssessmentAdapter.getOmraAnsValue(topicPojo, true), ((ReasonForAssessmentCalculator)rfac).getOmraItemId(false)));
	  whereClause.append(this.rfaSqlBuilder.getRfAFromAssessmentDeterminationSqlFragment(this.mds3AssessmentAdapter.getSwingBedAnsValue(topicPojo, true), ((ReasonForAssessmentCalculator)rfac).getSwingBedClinicalChangeItemId(false)));
	  whereClause.append(this.rfaSqlBuilder.getRfAFromAssessmentDeterminationSqlFragment(this.mds3AssessmentAdapter.getEntryDischargeReportingAnsValue(topicPojo, true), ((ReasonForAssessmentCalculator)rfac).getEntryDischargeReportingItemId(false)));
	  whereClause.append(this.rfaSqlBuilder.getRfAFromAssessmentDeterminationSqlFragment(this.mds3AssessmentAdapter.getSnfPpsPartADischargeAnsValue(topicPojo, true), ((ReasonForAssessmentCalculator)rfac).getSnfPpsPartADischargeItemId(false)));
	  // The target-date item id is chosen from the entry/discharge reporting value, so that value
	  // is read a second time here.
	  whereClause.append(this.rfaSqlBuilder.getRfAFromAssessmentDeterminationSqlFragment(this.mds3AssessmentAdapter.getTargetDateAnsValueAsDisplayStr(topicPojo, true), this.mds3AssessmentAdapter.getTargetDateItemId(this.mds3AssessmentAdapter.getEntryDischargeReportingAnsValue(topicPojo, true), topicPojo, false)));
	  q.add(new Criterion[] { Restrictions.sqlRestriction(whereClause.toString()) });
	  // The count covers every record that satisfies all fragments joined into the one
	  // restriction.
	  int assessmentCount = this.topicDao.count(q);
	  return assessmentCount;
	}

}
