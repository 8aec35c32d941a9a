package org.brinorel.cart.topic.util;

import com.eldano.jraven.topic.JRAVENTopicRequest;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.emf.ecore.EObject;
import org.brinorel.cart.dao.dt.Answer;
import org.brinorel.cart.dao.dt.Measure;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.dao.util.TopicDAOUtil;
import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.datamodel.Row;
import org.brinorel.qms.module.TopicManager;
import org.brinorel.qms.module.util.ModuleUtil;
import org.brinorel.qms.topic.Rule;

/**
 * Translator class to build a DAO model from the model that stores runtime
 * data in cache.
 */
@SuppressWarnings("nls")
public class TopicModelToDAO {
	public static Topic transformToDAO(Model m) {
		final TopicManager topicManager = ModuleUtil.getCurrentTopicManager();

		Topic topicDAO = (Topic) ((JRAVENTopicRequest) topicManager.getModuleRequest())
				.getTopicPojo();

		org.brinorel.qms.topic.Topic topicModel = (org.brinorel.qms.topic.Topic) m;

		// With no topic stored on the request, a new one is created and stored there, so later
		// calls reuse it.
		if (topicDAO == null) {
			topicDAO = new Topic();
			((JRAVENTopicRequest) topicManager.getModuleRequest())
					.setTopicPojo(topicDAO);
		}

		topicDAO.setStatus(topicModel.getStatus());
		topicDAO.setName(topicModel.getName());
		topicDAO.setVersion(topicModel.getVersion());
		topicDAO.setPatient(((JRAVENTopicRequest) topicManager.getModuleRequest())
				.getPatient());

		DemographicUtil.mapDemographicToDAO(topicModel.getDemographic(),
				topicDAO);
		setQuestions(topicDAO.getAnswers(), org.brinorel.qms.topic.util.DataModelUtil.getQuestions(topicModel));
		setRules(topicDAO.getMeasures(), topicModel.getRule());

		return topicDAO;
	}

	private static void setQuestions(Set<Answer> daoAnswers,
			List<Question> modelQuestions) {

		// Create collection copy to work with
		Set<Answer> remove = new HashSet<Answer>(daoAnswers);
		// Loop through questions/answers and update data values in DAO
		for (Question modelQuestion : modelQuestions) {
        	final List<org.brinorel.qms.datamodel.Answer> selected = modelQuestion
					.getSelected();

			// Questions with nothing selected keep none of their answers, because they stay in the
			// remove set.
			if (!selected.isEmpty()) {
				final Set<Answer> daoSelectedAnswers = TopicDAOUtil
						.getAnswerForQuestion(modelQuestion.getName(),
								daoAnswers);

				for (org.brinorel.qms.datamodel.Answer modelAnswer : selected) {

					// Set DAO description only if not a grid
					// This is handled by the setChildAnswers method below
					if (!StringUtils.equals(Display.GRID.getLiteral(),
							modelQuestion.getDisplayType().getLiteral())) {
						Answer daoAnswer = TopicDAOUtil.getAnswer(
								modelAnswer.getName(), daoSelectedAnswers);

						// If dao answer does not exist, create it
						if (daoAnswer == null) {
							daoAnswer = new Answer();
							daoAnswer.setName(modelAnswer.getName());
							daoAnswer.setQuestionCode(modelQuestion.getName());
							// Row number is not necessary for this type of
							// question
							daoAnswer.setRowId(0);
							daoAnswer.setParentQuestionCode(null);

							// Add new dao to the list
							daoAnswers.add(daoAnswer);
						} else {
							// Remove answer from list since it is no longer
							// needed
							remove.remove(daoAnswer);
						}

                    	daoAnswer.setDescription(modelAnswer.getDescription());
					}
				
					// Get all grid questions contained in model answer
					final List<Question> gridQuestions = modelAnswer
							.getQuestion();

					for (Question gridQuestion : gridQuestions) {
						// For each question, get list of child answers
						final Set<Answer> gridAnswers = TopicDAOUtil
								.getChildAnswerForQuestion(gridQuestion
										.getName(), daoAnswers);

						// setChildAnswers adds and removes child entries in this set, and the
						// changes are then copied back into daoAnswers.
						setChildAnswers(gridAnswers, gridQuestion);
						// Remove answers that are no longer needed
						remove.removeAll(gridAnswers);
						// add any new answers to the set
						daoAnswers.addAll(gridAnswers);
					}
				}
			}
		}
		// Remove answers that are no longer needed
		daoAnswers.removeAll(remove);
	}

	private static void setChildAnswers(Set<Answer> daoChildAnswers,
			Question modelQuestion) {
		// A grid question sits in an answer that in turn belongs to the parent question; two
		// container steps reach that question.
		Question parentQuestion = (Question) ((EObject) modelQuestion).eContainer()
				.eContainer();

		// Create collection copy to work with
		Set<Answer> remove = new HashSet<Answer>(daoChildAnswers);

		List<Row> rows = modelQuestion.getRow();
		for (Row row : rows) {
			final Set<Answer> daoRowAnswers = TopicDAOUtil.getAnswerForRow(
				rows.indexOf(row), daoChildAnswers);
			List<org.brinorel.qms.datamodel.Answer> modelSelected = null;
			
			modelSelected = row.getSelected();
			
			
			for (org.brinorel.qms.datamodel.Answer a : modelSelected) {
				Answer childAnswer = TopicDAOUtil.getAnswer(
					a.getName(), daoRowAnswers);
				if (childAnswer == null) {
					childAnswer = new Answer();
					childAnswer.setName(a.getName());
					childAnswer.setRowId(rows.indexOf(row));
					childAnswer.setQuestionCode(modelQuestion.getName());
					childAnswer.setParentQuestionCode(parentQuestion.getName());

					daoChildAnswers.add(childAnswer);
				} else {
					// Remove from remove set so it does not get removed
					// outside of this method.
					remove.remove(childAnswer);
				}
				childAnswer.setDescription(a.getDescription());
			}
		}
		// remove any answers that are no longer needed
		daoChildAnswers.removeAll(remove);
	}

	private static void setRules(Set<Measure> daoMeasures,
			List<Rule> modelRules) {

		// Create a copy to work with
		Set<Measure> remove = new HashSet<Measure>(daoMeasures);

		// Rules are matched by name; new rules create a measure and unmatched old measures are
		// removed afterwards.
		for (Rule rule : modelRules) {
			Measure measure = TopicDAOUtil.getMeasure(rule.getName(),
					daoMeasures);
			if (measure == null) {

				measure = new Measure();
				measure.setName(rule.getName());

				daoMeasures.add(measure);
			} else {
				remove.remove(measure);
			}

			// Write rule value to DAO
			measure.setMeasure(rule.getMeasure());
			measure.setValue(rule.getMeasureValue());
		}

		// Remove any no longer needed measures
		daoMeasures.removeAll(remove);

	}
}
