/*
 * Turns a filled-in MDS2 form map into a sorted set of assessment determination records.
 * createAssessmentDeterminationCollection first writes derived values into the caller's map. It
 * then uses the calculator's provider check to load the nursing-home or swing-bed data model, and
 * walks each named question of the categories that DataModelUtil.hideCategories returns. Combo
 * answers are matched against the model's answer codes, and date items become records only when
 * the calculator reports them active. Each record passes through
 * createAssessmentDeterminationRecord, which replaces marital-status descriptions before handing
 * off to the inherited builder.
 */
package com.eldano.jraven.commons.mds2.topic;

import com.eldano.jraven.topic.AbstractReasonForAssessmentBuilder;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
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
 * Builds the assessment determination records for an MDS2 assessment.
 */
public class ReasonForAssessmentBuilder extends AbstractReasonForAssessmentBuilder {
    public ReasonForAssessmentBuilder() {
        // The calculator decides swing bed versus nursing home and which date items are active
        // during the collection pass below.
        this.rfac = new ReasonForAssessmentCalculator();
    }

    @Override
    public Set<AssessmentDetermination> createAssessmentDeterminationCollection(
        Map<String, String> assessmentData, List<String> results
    ) throws Exception {
        // A TreeSet keeps the records in their natural order and drops any record that compares
        // equal to one already added.
        Set<AssessmentDetermination> adCol = new TreeSet<AssessmentDetermination>();

        // Inject a "real" ASMNTDT into the form.
        assessmentData.put("ASMNTDT", dataSpecDateFormatter.format(new Date()));

        // Pre-populate fields 43a and 43b from 43MDCR and 43STATE.
        assessmentData.put("43a", StringUtils.stripToEmpty(assessmentData.get("43MDCR")));
        // Like ASMNTDT, 43a and 43b are written into the caller's map itself; a missing source key
        // gives an empty string.
        assessmentData.put("43b", StringUtils.stripToEmpty(assessmentData.get("43STATE")));

        // Get the data model we're dealing with.
        PluginResourceManager prm = new PluginResourceManager();
        // Any REC_ID other than A0, B0, M0, X0 or Z0, an empty one included, counts as swing bed
        // and loads the SB model.
        boolean isSwingBed = this.rfac.isSwingBed(assessmentData);
        QMSProjectResources qmsPr = 
            !isSwingBed 
                ? prm.loadModelResources("Assessment 2.0")
                : prm.loadModelResources("Assessment 2.0 SB"); 
        
        Model assessmentWizardModel = qmsPr.getModel();

        // Define the working objects.
        Display displayTypeModel = null;
        String flatAnswer = null;
        AssessmentDetermination adItem = null;

        // Process the data model.
        for (Category cat : DataModelUtil.hideCategories(assessmentWizardModel)) {
            for (Question question : cat.getQuestion()) {
                if (StringUtils.isBlank(question.getName())) {
                    // skip heading question that don't have any datapoints tied to them.
                    continue;
                }
                
                displayTypeModel = question.getDisplayType();
                
                // Strip the answer for easier processing.
                flatAnswer = StringUtils.stripToEmpty(assessmentData.get(question.getName()));

                // Attempt to process the drop down box.
                if (Display.COMBO.equals(displayTypeModel)) {
                    // flatAnswer is reassigned inside this loop, so once a numeric answer is
                    // normalized, later answers of the same question are compared with the
                    // normalized form.
                    for (Answer answerModel : DataModelUtil.getAnswers(question)) {
                        if (StringUtils.equals(flatAnswer, answerModel.getName())) {
                            adItem = createAssessmentDeterminationRecord(question.getName(), flatAnswer, answerModel.getDescription());
                            if (adItem != null) adCol.add(adItem);
                        } else {
                            // A value such as "1.5" passes isNumber but makes parseInt throw; the
                            // empty catch then moves on to the next answer.
                            try {
                                // Retry with a numeric answer normalized (e.g. "01" -> "1"); only create the
                                // record if it then matches answerModel.getName().
                                if (NumberUtils.isNumber(flatAnswer)) {
                                    // Example: "01" against answer name "1" fails the plain test,
                                    // parses to 1 and becomes "1", which then matches.
                                    final Integer i = Integer.parseInt(flatAnswer);
                                    flatAnswer = String.valueOf(i);
                                }
                                if (StringUtils.equals(flatAnswer, answerModel.getName())) {
                                    // The answer is read again from the map rather than taken from
                                    // flatAnswer, so the record keeps "01" as entered, not "1".
                                    adItem = createAssessmentDeterminationRecord(question.getName(), StringUtils.stripToEmpty(assessmentData.get(question.getName())), answerModel.getDescription());
                                    if (adItem != null) adCol.add(adItem);
                                }
                            } catch (Exception cleanit) {
                                // Do nothing
                            }
                        }
                    }
                    // Combo questions stop here; if no answer name matches, they produce no record
                    // at all.
                    continue;
                }
                
                // Process the user-supplied date entry fields.
                if (Display.DATE_ONLY.equals(displayTypeModel) ||
                    Display.DATE_NA.equals(displayTypeModel) ||
                    Display.DATE.equals(displayTypeModel) ||                                
                    Display.DATE_ONGOING.equals(displayTypeModel) 
                ) {
                    // Ignore ASMNTDT field.
                    if (StringUtils.equalsIgnoreCase("ASMNTDT", question.getName()))
                    {
                        continue;
                    }
                    
                    String qcode = question.getName();
                    // A date item yields a record only when the calculator marks it active;
                    // questions of any display type other than combo or the four date types never
                    // yield a record.
                    if (this.rfac.isActive(assessmentData, qcode)) {
                        // The inherited sstddf formatter also receives the caller's results list;
                        // the formatted text serves as both answer and description of the record.
                        String strAnsDate = sstddf.format(flatAnswer, qcode, results);
                        adItem = createAssessmentDeterminationRecord(qcode, strAnsDate, strAnsDate);
                        if (adItem != null) adCol.add(adItem);
                    }
                }
            }
        }
        
        return adCol;
    }

    /**
     * Only for question A5 (any case) or 4 with answer "1" to "5" is the description replaced by
     * the fixed marital-status text; any other answer, an empty one included, keeps the
     * description passed in. The inherited builder may return null, which the collection pass
     * skips.
     */
    @Override
    public AssessmentDetermination createAssessmentDeterminationRecord(String questionNameText, String answerText, String answerDescriptionText) {
        String ansDesc = answerDescriptionText;
        
        if (StringUtils.length(answerText) > 0 && ("A5".equalsIgnoreCase(questionNameText) || "4".equals(questionNameText)) ) {
            switch (answerText) {
                case "1": 
                    ansDesc ="1. Never married";
                    break;
                case "2": 
                    ansDesc ="2. Married";
                    break;
                case "3": 
                    ansDesc ="3. Widowed";
                    break;
                case "4": 
                    ansDesc ="4. Separated";
                    break;
                case "5": 
                    ansDesc ="5. Divorced";
                    break;
            }
        }

        return super.createAssessmentDeterminationRecord(questionNameText, answerText, ansDesc);
    }
}
