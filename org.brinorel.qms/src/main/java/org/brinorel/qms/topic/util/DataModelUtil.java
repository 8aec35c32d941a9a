package org.brinorel.qms.topic.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.BooleanUtils;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Category;
import org.brinorel.qms.datamodel.DatamodelFactory;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.database.DatabasePlugin;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.security.dao.ISecurityRole;
import org.brinorel.qms.security.dao.IUser;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PerspectiveUtils;
import org.eclipse.emf.ecore.EObject;

/**
 * Lookups in the data models and topics.
 */
public class DataModelUtil {

	private static final String ASSESSMENT = "Assessment"; //$NON-NLS-1$

	private static final String MDS20 = "2.0"; //$NON-NLS-1$

	/**
	 * Compared with the role descriptions ignoring case.
	 */
	private static final String VIEW_ONLY = "View Only"; //$NON-NLS-1$

	private DataModelUtil() {
	}

	/**
	 * @return whether the logged-in user may only view assessments
	 */
	public static boolean isUserViewOnly() {
		ISession session = SessionManager.newInstance().getCurrentSession();
		// No session, or a USER attribute that is not an IUser, means not view-only.
		Object user = session == null ? null : session.getAttribute("USER"); //$NON-NLS-1$
		if (user instanceof IUser) {
			for (ISecurityRole role : ((IUser) user).getSecurityRoles()) {
				if (VIEW_ONLY.equalsIgnoreCase(role.getDescription())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @return whether the user opened the assessment to view it only
	 */
	public static boolean isUserTempViewOnly() {
		ISession session = SessionManager.newInstance().getCurrentSession();
		// The attribute must be a String, or the cast fails. It is true only for "true", "on" or
		// "yes" in any case. An absent attribute gives false.
		return session != null && BooleanUtils.toBoolean((String) session.getAttribute("tempViewOnly")); //$NON-NLS-1$
	}

	public static List<Category> getCategories(Model model) {
		return model.getCategory();
	}

	/**
	 * @return the categories shown for the record of the current session
	 * @see #isShown(EObject)
	 */
	public static List<Category> hideCategories(Model model) {
		// A new list, so the model's category list is left as it is.
		List<Category> shown = new ArrayList<Category>();
		for (Category category : model.getCategory()) {
			if (isShown(category)) {
				shown.add(category);
			}
		}
		return shown;
	}

	/**
	 * @return the questions of the category shown for the record of the current session
	 * @see #isShown(EObject)
	 */
	public static List<Question> hideQuestions(Category category) {
		List<Question> shown = new ArrayList<Question>();
		for (Question question : category.getQuestion()) {
			if (isShown(question)) {
				shown.add(question);
			}
		}
		return shown;
	}

	/**
	 * A category or question that names codes, separated by spaces, under one of the attributes
	 * {@link DatamodelFactory#VISIBLE} is shown only while the session attribute of that name holds one of them, for
	 * instance <code>visibleState="NY NJ"</code> for the facilities of these states. An item that names none, or a
	 * session that holds no code, shows it.
	 */
	private static boolean isShown(EObject item) {
		ISession session = SessionManager.newInstance().getCurrentSession();
		// An item must pass every key. One mismatch hides it.
		for (String key : DatamodelFactory.VISIBLE) {
			Object codes = item.eGet(item.eClass().getEStructuralFeature(key));
			Object code = session == null ? null : session.getAttribute(key);
			// The codes are trimmed and split on runs of spaces, so " NY  NJ " gives NY and NJ.
			// The match is exact and case-sensitive.
			if (codes != null && code != null && !Arrays.asList(codes.toString().trim().split("\\s+")).contains(code.toString())) { //$NON-NLS-1$
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the questions of all categories, without the questions of grids
	 */
	public static List<Question> getQuestions(Model model) {
		// Only the questions held directly by each category, in category order.
		List<Question> questions = new ArrayList<Question>();
		for (Category category : model.getCategory()) {
			questions.addAll(category.getQuestion());
		}
		return questions;
	}

	/**
	 * @return the category of the description
	 */
	public static Category getCategory(Model model, String description) {
		for (Category category : model.getCategory()) {
			// Categories without a description are skipped, so a null description matches nothing.
			// The first match wins.
			if (category.getDescription() != null && category.getDescription().equals(description)) {
				return category;
			}
		}
		return null;
	}

	public static Question getQuestion(Category category, String name) {
		for (Question question : category.getQuestion()) {
			if (question.getName().equals(name)) {
				return question;
			}
		}
		return null;
	}

	/**
	 * @return the question of the name among the questions of all categories
	 */
	public static Question getQuestion(Model model, String name) {
		for (Category category : model.getCategory()) {
			Question question = getQuestion(category, name);
			if (question != null) {
				return question;
			}
		}
		return null;
	}

	/**
	 * @return the question of the name among the questions of the grids that the answers hold
	 */
	public static Question findAppropriateGridQuestion(Model model, String name) {
		for (Question question : getQuestions(model)) {
			for (Answer answer : question.getAnswer()) {
				for (Question gridQuestion : answer.getQuestion()) {
					// Matched ignoring case, unlike getQuestion. The first match in model order
					// wins.
					if (gridQuestion.getName().equalsIgnoreCase(name)) {
						return gridQuestion;
					}
				}
			}
		}
		return null;
	}

	/**
	 * @return whether the answers of the question are the codes of a lookup table
	 */
	public static boolean isLookupQuestion(Question question) {
		// A lookup of only spaces counts as none.
		return question.getLookup() != null && question.getLookup().trim().length() > 0;
	}

	/**
	 * @return the lookup tables the questions of the topic use
	 */
	public static Set<String> getLookupTypes(Model model) {
		// The set drops repeats and keeps first-seen order, each question before its grid
		// questions.
		Set<String> types = new LinkedHashSet<String>();
		for (Question question : getQuestions(model)) {
			if (isLookupQuestion(question)) {
				types.add(question.getLookup());
			}
			for (Answer answer : question.getAnswer()) {
				for (Question gridQuestion : answer.getQuestion()) {
					if (isLookupQuestion(gridQuestion)) {
						types.add(gridQuestion.getLookup());
					}
				}
			}
		}
		return types;
	}

	public static List<Answer> getAnswers(Question question) {
		return question.getAnswer();
	}

	/**
	 * @return the answer of the name
	 */
	public static Answer getAnswer(List<Answer> answers, String name) {
		for (Answer answer : answers) {
			// Answers without a name are skipped, and the match is case-sensitive.
			if (answer.getName() != null && answer.getName().equals(name)) {
				return answer;
			}
		}
		return null;
	}

	/**
	 * @return the answer of the name among the answers of a grid question
	 */
	public static Answer getGridAnswer(List<Answer> answers, String name) {
		return getAnswer(answers, name);
	}

	/**
	 * Clears the answers given to the questions of the topic and of its grids.
	 */
	public static void clearQuestions(Model model) {
		for (Question question : getQuestions(model)) {
			for (Answer answer : question.getAnswer()) {
				for (Question gridQuestion : answer.getQuestion()) {
					// Only the rows and selections of grids are cleared. Their answers stay.
					gridQuestion.getRow().clear();
					gridQuestion.getSelected().clear();
				}
			}
			question.getSelected().clear();
		}
	}

	/**
	 * @return the name of the form of the reason for assessment of the MDS version
	 */
	public static String getAssessmentDeterminationXMLName(String version) {
		return getAssessmentDeterminationXMLName(version, false);
	}

	/**
	 * @return "Assessment 2.0 SB" or "Assessment 2.0" for MDS 2.0, with or without swing bed, else "Assessment"
	 */
	public static String getAssessmentDeterminationXMLName(String version, boolean swingBed) {
		// The version must be digits and dots. BigDecimal.compareTo ignores the scale, so "2",
		// "2.0" and "2.00" all count as 2.0, while "v2" does not.
		if (version != null && version.trim().matches("[0-9.]+") && new BigDecimal(version.trim()).compareTo(new BigDecimal(MDS20)) == 0) { //$NON-NLS-1$
			// For instance "2" with swing bed gives "Assessment 2.0 SB".
			return ASSESSMENT + " " + MDS20 + (swingBed ? " SB" : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return ASSESSMENT;
	}

	/**
	 * @return the schema of the current application's database
	 */
	public static String getDatabaseSchema() {
		// Uses the embedded database of the current perspective.
		return DatabasePlugin.getDefault().getEmbeddedDatabase(PerspectiveUtils.getCurrentPerspectiveId()).getConfiguration().getSchema();
	}

	/**
	 * Prints the stack trace of the throwable to the standard error.
	 * @return the stack trace
	 */
	public static ByteArrayOutputStream printStackTrace(Throwable t) {
		// Prints to standard error and keeps the same trace in the returned buffer, encoded with
		// the platform's default charset.
		t.printStackTrace();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream print = new PrintStream(out);
		t.printStackTrace(print);
		print.flush();
		return out;
	}
}
