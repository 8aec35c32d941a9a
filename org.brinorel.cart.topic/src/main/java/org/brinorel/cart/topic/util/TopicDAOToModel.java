/*
 * Fills a topic model from a stored topic DAO. It first matches the DAO's flat answers to the
 * model's questions by name and marks them selected, then places the leftover answers that carry a
 * parent question code into grid rows, and finally attaches a new Demographic built from the DAO.
 * Each matched answer is removed from a working copy, so only unclaimed answers reach the grid
 * pass. For free-entry and lookup questions, names absent from the model become new answers, with
 * a description from the code lookup when the DAO has none. Grids are then padded so all their
 * column questions have the same number of rows.
 */
package org.brinorel.cart.topic.util;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.emf.ecore.EObject;
import org.brinorel.cart.dao.dt.Answer;
import org.brinorel.cart.dao.util.TopicDAOUtil;
import org.brinorel.qms.datamodel.DatamodelFactory;
import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.datamodel.Row;
import org.brinorel.qms.entity.demographic.Demographic;
import org.brinorel.qms.entity.demographic.DemographicFactory;
import org.brinorel.qms.lookup.data.objects.Code;
import org.brinorel.qms.lookup.dataaccess.DataLookupObjectFactory;
import org.brinorel.qms.lookup.dataaccess.ICodesDAO;
import org.brinorel.qms.lookup.execeptions.QMSLookupException;
import org.brinorel.qms.topic.Topic;

/**
 * builds an in-memory topic Model based on a topic DAO
 * 
 */
@SuppressWarnings("nls")
public class TopicDAOToModel {
    /**
     * Maps a topic DAO to registered topic Model 
     * 
     * @param topicModel model to modify
     * @param topicDAO DAO to convert
     * @return Model topic model
     * @throws QMSLookupException thrown when lookups fail
     */
    public static Topic mapDAOToTopicModel(Topic topicModel,
                                           org.brinorel.cart.dao.dt.Topic topicDAO)
            throws QMSLookupException {
        // Set answers
        setQuestions(topicModel, topicDAO);

        // Runs after the answers are set; it replaces the model's demographic instead of merging
        // into it.
        setDemographic(topicModel, topicDAO);
        return topicModel;
    }

    private static void setDemographic(Topic topicModel,
            org.brinorel.cart.dao.dt.Topic topicDAO) {
        // A fresh entity means no values from a previous demographic carry over.
        Demographic demo = DemographicFactory.eINSTANCE.createDemographic();

        DemographicUtil.mapDAOToDemographic(demo, topicDAO);
        topicModel.setDemographic(demo);
    }

    private static void setQuestions(Topic topicModel,
            org.brinorel.cart.dao.dt.Topic topicDAO) throws QMSLookupException {

        // Works on a copy so the removals below leave the DAO's own set untouched; with no answers
        // the model is returned unchanged, and no grid padding or selection happens.
        Set<Answer> daoAnswers = new HashSet<Answer>(topicDAO.getAnswers());
        if (daoAnswers.isEmpty()) {
            return;
        }

        List<Question> parentModelQuestions = org.brinorel.qms.topic.util.DataModelUtil.getQuestions(topicModel);

        for (Question parentModelQuestion : parentModelQuestions) {
            Set<Answer> selectedDaoAnswers = TopicDAOUtil.getAnswerForQuestion(
                    parentModelQuestion.getName(), daoAnswers);

            for (Answer daoAnswer : selectedDaoAnswers) {
                setSelectedAnswers(daoAnswer, parentModelQuestion);
                // After this loop the set holds only answers that no top-level question claimed;
                // these are the candidates for grid cells.
                daoAnswers.remove(daoAnswer);
            }
        }

        Set<org.brinorel.qms.datamodel.Answer> gridsToPad = new HashSet<org.brinorel.qms.datamodel.Answer>();

        // The grid question is looked up again only when the question code differs from the
        // previous answer's. HashSet order is arbitrary, so answers of one grid question need not
        // arrive together.
        Question cachedWorkingQuestion = null;
        for (Answer daoAnswer : daoAnswers) {
            // Leftover answers without a parent question code are dropped.
            if (daoAnswer.getParentQuestionCode() != null) {
                if (cachedWorkingQuestion == null
                        || !cachedWorkingQuestion.getName().equalsIgnoreCase(
                                daoAnswer.getQuestionCode())) {
                    cachedWorkingQuestion = org.brinorel.qms.topic.util.DataModelUtil.findAppropriateGridQuestion(
                            topicModel, daoAnswer.getQuestionCode());

                }

                // An answer whose grid question is not found in the model is ignored.
                if (cachedWorkingQuestion != null) {
                    processGridQuestions(daoAnswer, cachedWorkingQuestion);

                    // The grid question sits inside a model answer; that answer is recorded so its
                    // whole grid can be padded once, after every cell is placed.
                    org.brinorel.qms.datamodel.Answer parentAnswer = (org.brinorel.qms.datamodel.Answer) ((EObject) cachedWorkingQuestion).eContainer();
                    gridsToPad.add(parentAnswer);
                }
            }
        }

        // Fill in missing empty rows
        for (org.brinorel.qms.datamodel.Answer gridAnswer : gridsToPad) {
            padGridRows(gridAnswer);
            // the grid's answers are kept under the answer holding its questions, selected for the grid question
            Question gridQuestion = (Question) ((EObject) gridAnswer).eContainer();
            // Checked first so the grid answer is not selected twice.
            if (!gridQuestion.getSelected().contains(gridAnswer)) {
                gridQuestion.getSelected().add(gridAnswer);
            }
        }
    }

    private static void setSelectedAnswers(Answer daoAnswer, Question modelQuestion)
            throws QMSLookupException {
        List<org.brinorel.qms.datamodel.Answer> modelAnswers = modelQuestion.getAnswer();
        boolean isLookup = org.brinorel.qms.topic.util.DataModelUtil.isLookupQuestion(modelQuestion);

        // Any display type that is not a discrete list allows users to enter
        // their own value
        boolean userEntered = Display.SUBJECT_VALUES.contains(modelQuestion.getDisplayType());

        // An empty or null answer name selects nothing.
        final String name = daoAnswer.getName();
        if (StringUtils.isNotEmpty(name)) {
            org.brinorel.qms.datamodel.Answer answer = null;

            // Free-entry and lookup questions reuse a matching model answer, or else create one;
            // the new answer goes only into the selected list, not into the question's answer
            // list.
            if (userEntered || isLookup) {
                answer = org.brinorel.qms.topic.util.DataModelUtil.getAnswer(
                        modelAnswers, daoAnswer.getName());
                if (answer == null) {
                    answer = DatamodelFactory.eINSTANCE.createAnswer();
                    answer.setName(name);

                    String description = daoAnswer.getDescription();
                    // Example: a lookup question, DAO answer "X" with a blank description, and no
                    // code found for "X" gives the description "".
                    if (isLookup && (description == null || description.trim().length() == 0)) {
                        String lookupType = modelQuestion.getLookup();
                        ICodesDAO dao = DataLookupObjectFactory.getCodesDAO(lookupType);
                        if (dao != null) {
                            Code code = dao.get(name);
                            if (code == null) {
                                description = "";
                            } else {
                                description = code.getDescription();
                            }
                        } else {
                            description = "";
                        }
                    }
                    answer.setDescription(description);
                }
            } else {
                // Discrete questions accept only answers already defined in the model; an unknown
                // name yields null and is skipped below.
                answer = org.brinorel.qms.topic.util.DataModelUtil.getAnswer(modelAnswers, name);
            }
            if (answer != null) {
                modelQuestion.getSelected().add(answer);
            }
        }
    }

    private static void processGridQuestions(Answer daoChildAnswer,
            Question modelGridQuestion) throws QMSLookupException {
        boolean userEntered = Display.SUBJECT_VALUES.contains(modelGridQuestion.getDisplayType());
        boolean lookup = org.brinorel.qms.topic.util.DataModelUtil.isLookupQuestion(modelGridQuestion);

        // Ensures index rowId exists before get; rowId 3 grows the rows to at least 4, indexes 0
        // to 3.
        padRows(modelGridQuestion, daoChildAnswer.getRowId() + 1);
        Row row = modelGridQuestion.getRow().get(daoChildAnswer.getRowId());
        List<org.brinorel.qms.datamodel.Answer> answers = modelGridQuestion.getAnswer();
        final String name = daoChildAnswer.getName();
        if (!StringUtils.isEmpty(name)) {
            org.brinorel.qms.datamodel.Answer answer = org.brinorel.qms.topic.util.DataModelUtil.getGridAnswer(answers, name);

            if (userEntered || lookup) {
                if (answer == null) {
                    answer = DatamodelFactory.eINSTANCE.createAnswer();
                    answer.setName(name);
                }
                String description = daoChildAnswer.getDescription();
                if (lookup && (description == null || description.trim().length() == 0)) {
                    String lookupType = modelGridQuestion.getLookup();

                    ICodesDAO dao = DataLookupObjectFactory.getCodesDAO(lookupType);
                    if (dao != null) {
                        Code code = dao.get(daoChildAnswer.getName());
                        if (code == null) {
                            description = "";
                        } else {
                            description = code.getDescription();
                        }
                    } else {
                        description = "";
                    }
                }
                // Unlike setSelectedAnswers, the description is written even on an answer found in
                // the model, replacing its old text.
                answer.setDescription(description);

                row.getSelected().add(answer);
            } else {
                // For discrete grids an unknown name gives a null answer, which is skipped.
                if (answer != null) {
                    row.getSelected().add(answer);
                }
            }
        }
    }

    /**
     * The dao for a grid won't return null values. This make sure that any
     * missing rows are added
     * 
     * @param ans answer containing grid
     */
    private static void padGridRows(org.brinorel.qms.datamodel.Answer ans) {
        // Example: column questions with 2, 5 and 3 rows are all padded to 5; an answer with no
        // questions is left as is.
        List<Question> gridQuestions = ans.getQuestion();
        int maxRows = 0;

        for (Question q : gridQuestions) {
            maxRows = Math.max(maxRows, q.getRow().size());
        }

        for (Question q : gridQuestions) {
            padRows(q, maxRows);
        }
    }

    /**
     * Appends empty rows until the count reaches numRows and never removes rows, so a numRows at
     * or below the current size does nothing.
     */
    private static void padRows(Question q, int numRows) {
        List<Row> rows = q.getRow();
        while (rows.size() < numRows) {
            Row newModelRow = DatamodelFactory.eINSTANCE.createRow();
            rows.add(newModelRow);
        }
    }
}
