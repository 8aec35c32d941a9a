package org.brinorel.cart.topic.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.NullArgumentException;
import org.apache.commons.lang.StringUtils;
import org.brinorel.cart.PluginResourceManager;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Category;
import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.resource.manager.QMSProjectResources;
import org.brinorel.qms.topic.Topic;

public class DataModelUtil {
	/**
	 * This method is used to return all the questions that exist in the topic
	 * summary screen for the given topic model
	 * 
	 * @param topicModel
	 *            The topic model to get a question list.
	 * @return List<String> A list of questions that will be displayed on the
	 *         topic summary for the given topic model.
	 */
	@SuppressWarnings("unchecked")
	public List<String> getTopicQuestions(Topic topicModel) {
		if (topicModel == null) {
			throw new NullArgumentException("topicModel");
		}

		// Topic questions come first, then Facility, Resident and Assessment in that order;
		// callers that rely on position depend on this order.
		List<String> questions = new ArrayList<String>();

		// Get questions from topic model
		questions.addAll(getQuestionsFromTopicModel(org.brinorel.qms.topic.util.DataModelUtil.hideCategories(topicModel)));

		// Get questions from the universal demographic model
		questions.addAll(getModelQuestions("Facility"));
		questions.addAll(getModelQuestions("Resident"));
		questions.addAll(getModelQuestions("Assessment"));

		// Return the list of questions
		return questions;
	}

	/**
	 * This method will return a list of questions for the given model
	 * 
	 * @param modelName
	 *            The model name to get a question list
	 * @return A list of questions that will be displayed on the previewer for
	 *         either the demographic model
	 */
	private List<String> getModelQuestions(String modelName) {
		if (modelName == null) {
			throw new NullArgumentException("modelName");
		}

		// Get the current resources model
		QMSProjectResources pr = getProjectResourcesModel(modelName);
		// A model that fails to load or has no data model contributes no questions instead of
		// stopping the whole list.
		if (pr != null) {

			Model model = pr.getModel();
			if (model != null) {
				return getQuestionsFromTopicModel(model.getCategory());
			}
		}

		// The empty list is immutable, so callers must not add to it directly.
		return Collections.emptyList();
	}

	/**
	 * This method will return an populated QMSProjectResources
	 * 
	 * @param modelName
	 *            The model name to get a question list
	 * @return QMSProjectResources A populated project resources
	 */
	private QMSProjectResources getProjectResourcesModel(String modelName) {
		if (modelName == null) {
			throw new NullArgumentException("modelName");
		}

		QMSProjectResources pr = null;
		PluginResourceManager prm = new PluginResourceManager();
		try {
			// Return a populated QMSProjectResources object
			pr = prm.loadModelResources(modelName);
		} catch (Exception e) {
			// Load failures are passed to the handler and not rethrown; the method then returns
			// null, which the caller treats as "no questions".
			ExceptionHandler.handleException(e, getClass().getName(), false);
		}
		return pr;
	}

	/**
	 * @param categories
	 *            the categories to harvest question data from
	 * @return a list of questions from the given topic model
	 */
	private List<String> getQuestionsFromTopicModel(List<Category> categories) {
		if (categories == null) {
			throw new NullArgumentException("categories");
		}
		
		List<String> strQuestions = new ArrayList<String>();
		String qName = null;
		Display displayType = null;

		// A category or question list that is null inside the model will throw here; only the
		// top-level list is checked.
		for (Category category : categories) {

			for (Question question : category.getQuestion()) {
				qName = question.getName();
				displayType = question.getDisplayType();

				// Checkbox questions list one entry per answer, never the question name itself, so
				// a checkbox with no answers adds nothing.
				if (Display.CHECKBOX.equals(displayType)
						|| Display.CHECKBOX_2STATE.equals(displayType)
						|| Display.CHECKBOX_OSTATE.equals(displayType)) {

					// Make sure we put in the right question names for the
					// checkbox case
					for (Answer answer : question.getAnswer()) {

						StringBuilder sb = new StringBuilder();
						if (StringUtils.equalsIgnoreCase("O0100_1", qName)
								|| StringUtils.equalsIgnoreCase("O0100_2",
										qName)) {
							// For "O0100_1" and answer "A" this yields "O0100A_1": the answer
							// letter goes between the base code and the suffix kept from index 6
							// onward.
							sb.append("O0100").append(answer.getName()).append(
									StringUtils.substring(qName, 6));
							strQuestions.add(sb.toString());
						} else {
							// Other checkbox questions expand to one name per answer, question
							// name followed by answer name.
							sb.append(qName).append(answer.getName());
							strQuestions.add(sb.toString());
						}
					}
				} else if (Display.GRID == displayType) {
					// The I8000 grid is expanded into one question per row
					if (StringUtils.equalsIgnoreCase("I8000A-J", qName)
							|| StringUtils.equalsIgnoreCase("I8000", qName)) {
						strQuestions.add("I8000A");
						strQuestions.add("I8000B");
						strQuestions.add("I8000C");
						strQuestions.add("I8000D");
						strQuestions.add("I8000E");
						strQuestions.add("I8000F");
						strQuestions.add("I8000G");
						strQuestions.add("I8000H");
						strQuestions.add("I8000I");
						strQuestions.add("I8000J");
					} else {
						strQuestions.add(qName);
					}
				} else {
					strQuestions.add(qName);
				}
			}
		}

		return strQuestions;
	}

	/**
	 * This method takes in a row number and converts it to a corresponding
	 * letter
	 * 
	 * @param rowNumber
	 *            The Row Number
	 * @return String The corresponding letter
	 */
	public String convertRowNumberToLetter(int rowNumber) {
		// Rows 0 to 10 map to "A" to "K"; any other value, including negatives, gives an empty
		// string.
		switch (rowNumber) {
		case 0:
			return "A";
		case 1:
			return "B";
		case 2:
			return "C";
		case 3:
			return "D";
		case 4:
			return "E";
		case 5:
			return "F";
		case 6:
			return "G";
		case 7:
			return "H";
		case 8:
			return "I";
		case 9:
			return "J";
		case 10:
			return "K";
		}
		return StringUtils.EMPTY;
	}

}
