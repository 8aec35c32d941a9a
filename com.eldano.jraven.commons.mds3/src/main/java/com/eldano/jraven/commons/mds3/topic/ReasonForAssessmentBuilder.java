/*
 * Builds a sorted set of AssessmentDetermination records from submitted assessment data keyed by
 * question code. It loads the "Assessment" model and walks the questions in each category returned
 * by DataModelUtil.hideCategories. For combo questions the record takes the matching model
 * answer's description. For date questions it takes the formatted date, but only when the
 * calculator reports the item as active. Data whose transaction type is "3" yields an empty set.
 */
package com.eldano.jraven.commons.mds3.topic;

import com.eldano.jraven.topic.AbstractReasonForAssessmentBuilder;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.brinorel.cart.PluginResourceManager;
import org.brinorel.cart.dao.dt.AssessmentDetermination;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Category;
import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.resource.manager.QMSProjectResources;
import org.brinorel.qms.topic.util.DataModelUtil;

/**
 * Support class for MDS for calculating a topic's Reason for Assessment codes.
 * 
 * 
 */
public class ReasonForAssessmentBuilder extends AbstractReasonForAssessmentBuilder
{

	public ReasonForAssessmentBuilder() 
	{ 
		// createAssessmentDeterminationCollection casts rfac to the MDS3 calculator, so it must be
		// set here.
		this.rfac = new ReasonForAssessmentCalculator();
	}

	
	@Override
	public Set<AssessmentDetermination> createAssessmentDeterminationCollection(Map<String, String> assessmentData, List<String> results) throws Exception
	{
		// TreeSet orders the records and drops duplicates using AssessmentDetermination's natural
		// ordering.
		Set<AssessmentDetermination> adCol = new TreeSet<AssessmentDetermination>();
		
		// get the assessment model...
		PluginResourceManager prm = new PluginResourceManager();
 		// The model resources are loaded again on every call.
 		QMSProjectResources qmsPr = prm.loadModelResources("Assessment");
		Model assessmentWizardModel = qmsPr.getModel();
		Display displayTypeModel = null;
		String xmlAnswer = null;
		AssessmentDetermination adItem = null;
		for (Category cat : DataModelUtil.hideCategories(assessmentWizardModel))
		{
			for (Question question : cat.getQuestion())
			{
				if (StringUtils.isBlank(question.getName())) continue;
				// The transaction type comes from the whole data map, so when it is "3" every
				// question is skipped and the set comes back empty.
				if ("3".equals(((ReasonForAssessmentCalculator)this.rfac).getTransactionTypeAssessmentValue(assessmentData))) continue; // INACTIVATION
				// stripToEmpty turns a missing key (null) into "", so unanswered questions are
				// skipped by the blank check.
				xmlAnswer = StringUtils.stripToEmpty(assessmentData.get(question.getName()));
				if (StringUtils.isBlank(xmlAnswer)) continue;
				displayTypeModel = question.getDisplayType();
				if (Display.COMBO.equals(displayTypeModel))
				{
					for (Answer answerModel : DataModelUtil.getAnswers(question))
					{
						// The submitted value must equal the model answer's name exactly,
						// including letter case. The stored value is that code, and the
						// description comes from the model.
						if (StringUtils.equals(xmlAnswer, answerModel.getName()))
						{
							adItem = createAssessmentDeterminationRecord(question.getName(), xmlAnswer, answerModel.getDescription());
							// A null from createAssessmentDeterminationRecord means no record, so
							// nothing is added.
							if (adItem != null) adCol.add(adItem);
						}
					}
				}
				else if (Display.DATE_ONLY.equals(displayTypeModel) || Display.DATE_NA.equals(displayTypeModel) || Display.DATE.equals(displayTypeModel) || Display.DATE_ONGOING.equals(displayTypeModel) )
				{
					String qcode = question.getName();
					// Date items are recorded only when the calculator reports them active for
					// this data.
					if (this.rfac.isActive(assessmentData, qcode))
					{
						// The formatted date is used as both the value and the description, and
						// the results list is handed on to the formatter.
						String strAnsDate = sstddf.format(xmlAnswer, qcode, results);
						adItem = createAssessmentDeterminationRecord(qcode, strAnsDate, strAnsDate);
						if (adItem != null) adCol.add(adItem);
					}
				}
			}
		}
		return adCol;
	}

}
