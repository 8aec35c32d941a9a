package com.eldano.jraven.commons.mds3.adapter.impl;

import com.eldano.jraven.commons.impl.AbstractAnswerAdapter;
import com.eldano.jraven.commons.mds3.Messages;
import com.eldano.jraven.commons.mds3.adapter.MDS3AdaptersManager;
import com.eldano.jraven.commons.mds3.topic.ReasonForAssessmentCalculator;
import com.eldano.jraven.commons.mds3.topic.TransactionTypeEnum;
import com.eldano.jraven.topic.JRAVENTopicRequest;
import com.eldano.jraven.topic.state.AssessmentStatus;
import com.eldano.qutf.admin.text.birthdate.BirthdateFormat;
import com.eldano.qutf.admin.text.patient.PatientFormat;
import com.eldano.qutf.admin.text.patient.SocialSecurityNumberFormat;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.ecore.xml.type.internal.XMLCalendar;
import org.brinorel.cart.CARTPlugin;
import org.brinorel.cart.PluginResourceManager;
import org.brinorel.cart.dao.dt.Answer;
import org.brinorel.cart.dao.dt.AssessmentDetermination;
import org.brinorel.cart.dao.dt.AssessmentHistory;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.qms.datamodel.Category;
import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.project.TimePeriod;
import org.brinorel.qms.resource.manager.QMSProjectResources;
import org.brinorel.qms.security.dao.IUser;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.PerspectiveUtils;
import org.brinorel.qms.util.ProjectUtils;
import org.osgi.framework.Version;

/**
 * MDS 3.0 answer adapter.
 */
@SuppressWarnings({"restriction", "unused"})
public class AnswerAdapter extends AbstractAnswerAdapter
{

	private static final long serialVersionUID = 203118668264084951L;
	
	/** This instance's patient formatter */
	private final PatientFormat pf = new PatientFormat();
	
	/** This instance's birth date formatter */
	private final BirthdateFormat birthdateFormat = new BirthdateFormat();
	
	/** This instance's reason for assessment calculator */
	private final ReasonForAssessmentCalculator rfac = new ReasonForAssessmentCalculator();
	
	/**
	 * Ctor.
	 */
	public AnswerAdapter()
	{
	}
	
	/**
	 * Clears the clinical items from the given child of the given parent record, unless both records have the
	 * same version.
	 * 
	 * @param childTopicPojo the current topic POJO that is being created (generally)
	 * @param parentTopicPojo the original topic POJO retrieved from the finder record
	 * 
	 * @throws org.eclipse.core.runtime.AssertionFailedException if either argument is <code>null</code>
	 */
	@Override
	public void clearClinicalItems(Topic childTopicPojo, Topic parentTopicPojo)
	{	
		Assert.isNotNull(childTopicPojo);
		Assert.isNotNull(parentTopicPojo);
		
		// Topics with the same version string, including when both are null, keep all their
		// answers.
		if (StringUtils.equals(parentTopicPojo.getVersion(), childTopicPojo.getVersion())) {
			return;
		}
		
		// Clear the clinical items
		try {
			// Any answer whose code starts, in either case, with a letter from B through V is
			// removed. Sections A, W, X, Y and Z are kept.
			String[] clearItemsStartingWith = { "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V" };
			Answer ansItem = null;
			for (Iterator<Answer> iter = childTopicPojo.getAnswers().iterator(); iter.hasNext(); ) {
				ansItem = iter.next();
				for (int i = 0; i < clearItemsStartingWith.length; ++i) {
					if (StringUtils.startsWithIgnoreCase(ansItem.getQuestionCode(), clearItemsStartingWith[i])) {
						// There is no break after remove, so a second prefix match on the same
						// item would call remove again and throw IllegalStateException. The
						// prefixes are single distinct letters, so at most one can match.
						iter.remove();
					}
				}
				ansItem = null;
			}
		}
		catch (Throwable t) {
			LogUtils.log(
					MessageFormat.format(
							"Unable to clear the clinical items for assessment {0} for resident {1} with the admission date of {2}.",
							childTopicPojo.getName(),
							pf.format(childTopicPojo.getPatient()),
							childTopicPojo.getAdmitDate()
					),
					getClass().getName(),
					t
			);
		}
	}
	
	/**
	 * Clears Section X answers from the given topic's Answers set (with regard to MDS 3.02 adjust accordingly).
	 * 
	 * @param topicPojo the current assessment being created
	 * 
	 * @throws org.eclipse.core.runtime.AssertionFailedException if the topic POJO is <code>null</code>
	 */
	@Override
	public void clearFinderRecordItems(Topic topicPojo)
	{	
		Assert.isNotNull(topicPojo);
		
		// Clear Section X
		try {
			// Versions above 3.2.0 write the transaction type to A0050 rather than X0100. This
			// must match the pivot used in populateFinderRecordItems.
			final Version mds3TransactionTypePivotPoint = new Version(3, 2, 0); // Anything after MDS 3.02 will use "Transaction type - Field A0050"
			
			String question = TransactionTypeEnum.X0100_TRANSACTION_TYPE_CORRECTION.getItemId();
			// A null version is treated as the empty version, so it falls below the pivot and uses
			// X0100.
			Version topicVersion = Version.emptyVersion;
			if (topicPojo.getVersion() != null) {
				topicVersion = new Version(topicPojo.getVersion());
			}
			if (topicVersion.compareTo(mds3TransactionTypePivotPoint) > 0) {
				question = TransactionTypeEnum.A0050_TRANSACTION_TYPE_CORRECTION.getItemId();
			}
			
			Answer ansItem = null;
			for (Iterator<Answer> iter = topicPojo.getAnswers().iterator(); iter.hasNext(); ) {
				ansItem = iter.next();
				
				// All Section X answers are always removed. On versions above the pivot, the first
				// A0050 answer is removed too, and setting question to null stops any later A0050
				// from matching.
				if (StringUtils.startsWithIgnoreCase(ansItem.getQuestionCode(), "X")) {
					iter.remove();
				}
				else if (
						StringUtils.equalsIgnoreCase(question, TransactionTypeEnum.A0050_TRANSACTION_TYPE_CORRECTION.getItemId())
						&&
						topicVersion.compareTo(mds3TransactionTypePivotPoint) > 0
						&&
						StringUtils.equalsIgnoreCase(question, ansItem.getQuestionCode())
				) {
					iter.remove();
					question = null;
				}
				
				ansItem = null;
			}
		}
		catch (Throwable t) {
			LogUtils.log(
					MessageFormat.format(
							"Unable to clear Section X from {0} for resident {1} for admission date {2} and assessment date {3}.",
							topicPojo.getName(),
							pf.format(topicPojo.getPatient()),
							topicPojo.getAdmitDate(),
							topicPojo.getAbstractionDate()
					),
					getClass().getPackage().getName(),
					t
			);
		}
	}

	/**
	 * Clears the RUGS calculated fields from the given topic POJO's Answers set.
	 * 
	 * @param topicPojo the topic POJO to clear the data from
	 */
	@Override
	public void clearRUGSCalculatedItems(Topic topicPojo)
	{	
		Assert.isNotNull(topicPojo);
		
		// Clear Section Z
		try {
			// These are the RUGS-calculated Section Z codes that are always removed. The
			// non-calculated codes are handled by clearRUGSNonCalculatedItems.
			String[] rugsSectionZFieldLabels = { "Z0100A", "Z0100B", "Z0150A", "Z0150B", "Z0200A", "Z0200B", "Z0250A", "Z0250B" };
			
			Answer ansItem = null;
			for (int i = 0; i < rugsSectionZFieldLabels.length; ++i) {
				for (Iterator<Answer> ansIter = topicPojo.getAnswers().iterator(); ansIter.hasNext(); ) {
					ansItem = ansIter.next();
					if (StringUtils.equalsIgnoreCase(rugsSectionZFieldLabels[i], ansItem.getQuestionCode())) {
						ansIter.remove();
					}
					ansItem = null;
				}
			}
		}
		catch (Throwable t) {
			LogUtils.log(
					MessageFormat.format(
							"Unable to clear Section Z RUGS fields from {0} for resident {1} for admission date {2} and assessment date {3}.",
							topicPojo.getName(),
							pf.format(topicPojo.getPatient()),
							topicPojo.getAdmitDate(),
							topicPojo.getAbstractionDate()
					),
					getClass().getPackage().getName(),
					t
			);
		}
	}
	
	/**
	 * Clears the Section Z items that RUGS does not calculate from the child topic, unless the parent and child
	 * have the same version.
	 * 
	 * @param childTopicPojo the new Topic record
	 * @param parentTopicPojo the former Topic record
	 * 
	 * @throws org.eclipse.core.runtime.AssertionFailedException if <code>childTopicPojo</code> or <code>parentTopicPojo</code> is <code>null</code>
	 */
	@Override
	public void clearRUGSNonCalculatedItems(Topic childTopicPojo, Topic parentTopicPojo)
	{	
		Assert.isNotNull(childTopicPojo);
		Assert.isNotNull(parentTopicPojo);

		// If the parent topic is the same version as the child exit the method - nothing is cleared.
		if (StringUtils.equals(parentTopicPojo.getVersion(), childTopicPojo.getVersion())) {
			return;
		}
		
		// Clear those items from the child's Section Z
		try {
			String[] nonCalculatedSectionZFieldLabels = { "Z0100C", "Z0300A", "Z0300B", "Z0500B" };
			
			Answer ansItem = null;
			for (int i = 0; i < nonCalculatedSectionZFieldLabels.length; ++i) {
				for (Iterator<Answer> ansIter = childTopicPojo.getAnswers().iterator(); ansIter.hasNext(); ) {
					ansItem = ansIter.next();
					if (StringUtils.equalsIgnoreCase(nonCalculatedSectionZFieldLabels[i], ansItem.getQuestionCode())) {
						ansIter.remove();
					}
					ansItem = null;
				}
			}
		}
		catch (Throwable t) {
			LogUtils.log(
					MessageFormat.format(
							"Unable to clear Section Z non-calculated fields from {0} for resident {1} for admission date {2} and assessment date {3}.",
							childTopicPojo.getName(),
							pf.format(childTopicPojo.getPatient()),
							childTopicPojo.getAdmitDate(),
							childTopicPojo.getAbstractionDate()
					),
					getClass().getName(),
					t
			);
		}
	}
	
	/**
	 * Uses the given map, mapping Reason for Assessment identifiers to arrays of {@link AssessmentDetermination}s, to populate
	 * the description and name fields of the {@link Answer}s in the given set.
	 * 
	 * @param target the collection to populate
	 * @param source the map of determinations to use to populate
	 */
	public void correctAnswerItemsFromRfAItems( Set<Answer> target, Map<String,AssessmentDetermination[]> source )
	{
		Assert.isNotNull(source);
		Assert.isNotNull(target);
		
		// The joined key list is used only in the failure log message.
		StringBuilder errMsg = new StringBuilder();
		for (Iterator<String> iter = source.keySet().iterator(); iter.hasNext(); ) {
			errMsg.append(iter.next());
			if (iter.hasNext()) {
				errMsg.append(",");
			}
		}
		
		try {
			AssessmentDetermination[] determinationsForKey = null;

			// For each answer, every key's array is scanned. The break stops at the first match
			// within one array, but a later key can still overwrite the result.
			for (Answer answerPojo : target) {
				for (String key : source.keySet()) {
					determinationsForKey = source.get(key);
					
					if (determinationsForKey != null) {
						for (final AssessmentDetermination adItem : determinationsForKey) {
							if (StringUtils.equalsIgnoreCase(answerPojo.getQuestionCode(), adItem.getQuestionCode())) {
								answerPojo.setDescription(adItem.getDescription());
								answerPojo.setName(adItem.getName());
								break;
							}
						}
					}
				}
			}
		}
		catch (Throwable t) {
			LogUtils.log(
					MessageFormat.format(
							"Unable to create assessment determination collection from assessment id {0}.",
							errMsg.toString()
					),
					getClass().getPackage().getName(),
					t
			);
		}
	}
	
	/**
	 * Creates a {@link Set} populated with patient Answers populated with the given map of item names to values containing information from this assessment.
	 * 
	 * @param assessmentData the patient's data set 
	 * @param results this assessment's associated CAA results code
	 * 
	 * @return a set of populated {@link Answer}s based on the map of question names to answer values containing data for this assessment
	 * 
	 * @throws ParseException if the target date value cannot be parsed
	 */
	@Override
	protected Set<Answer> createAnswerCollection( Map<String, String> assessmentData, List<String> results ) throws ParseException
	{	
		// local variables
		final Properties xProp = new Properties();
		final List<String> XList = new ArrayList<String>();
		final StringBuilder O0100_1 = new StringBuilder();
		final StringBuilder O0100_2 = new StringBuilder();
		final Set<Answer> answerCol = new TreeSet<>();
		
		final boolean isInactivation = rfac.isInactivation(assessmentData);
		
		final String strTargetDate = rfac.getTargetDateAssessmentValue(assessmentData, isInactivation);
		// Strict parsing rejects impossible dates in the target date rather than rolling them
		// over.
		dataSpecificationDateFormatter.setLenient(false);
		final Date targetDate = dataSpecificationDateFormatter.parse(strTargetDate);
		final TimePeriod tp = ProjectUtils.findTimeFrameForDate(targetDate);
		final String topicName = MDS3AdaptersManager.getAssessmentAdapter().getISC(assessmentData, tp, results);

		// Load the topic model for the assessment
		final Date startDate = ((XMLCalendar)tp.getStartDate()).getDate();
		final Date endDate = ((XMLCalendar)tp.getEndDate()).getDate();
		final PluginResourceManager prm = new PluginResourceManager();
		QMSProjectResources pr = null;
		try {
			pr = prm.loadTopicResources(topicName, startDate, endDate);
		}
		catch (Exception e) {
			LogUtils.log(
					MessageFormat.format("Unable to load the resources for {0} beginning {1} and ending {2}.", topicName, startDate, endDate),
					getClass().getPackage().getName(),
					e
			);
		}
		// If loading the resources failed above, pr is still null here and this line throws.
		final org.brinorel.qms.topic.Topic topicModel = pr.getTopic();
		Display modelDisplay = null;
		String xmlAns = "";
		final StringBuilder ansCollect = new StringBuilder();
		final StringBuilder addToArray = new StringBuilder();
		List<String> qcode_name_value = new ArrayList<String>();

		for (Category category : DataModelUtil.hideCategories(topicModel)) {
			nextQuestion:
			for (Question questionModel : DataModelUtil.hideQuestions(category)) {
				if (StringUtils.isBlank(questionModel.getName())) {
					continue;
				}
					
				modelDisplay = questionModel.getDisplayType();
				boolean addQuestionToArray = true;
					
				/* combo box items */
				if (Display.COMBO.equals(modelDisplay)) {
					// A combo box keeps only the one model answer whose name matches the data
					// value. If nothing matches, no answer is added.
					xmlAns = StringUtils.stripToEmpty(assessmentData.get(questionModel.getName()));
					addToArray.delete(0, addToArray.length());
					for (org.brinorel.qms.datamodel.Answer answerModel : questionModel.getAnswer()) {
						if (StringUtils.equals(xmlAns, answerModel.getName())) {
							final Answer ans = createAnswerRecord(questionModel.getName(), answerModel.getName(),
									answerModel.getDescription(), 0, null, qcode_name_value);
							if (ans != null) {
								answerCol.add(ans);
							}
							continue nextQuestion;
						}
					}
					continue;
				}

				/* checkbox items */
				if (Display.CHECKBOX.equals(modelDisplay)
						|| Display.CHECKBOX_2STATE.equals(modelDisplay)) {
					// For a name like "O0100_1" this gives "O0100" (the last two characters
					// dropped) and "1" (the last character). The data key is then built as prefix
					// + answer + suffix, for example "O0100A1".
					String fieldName_minusTwo = StringUtils.stripToEmpty(StringUtils.substring(
							questionModel.getName(), 0,
							StringUtils.length(questionModel.getName()) - 2));
					String lastChr = StringUtils.trimToEmpty(StringUtils.substring(
							questionModel.getName(),
							StringUtils.length(questionModel.getName()) - 1,
							StringUtils.length(questionModel.getName())));
					ansCollect.delete(0, ansCollect.length());
					addToArray.delete(0, addToArray.length());
					for (org.brinorel.qms.datamodel.Answer answerModel : questionModel.getAnswer()) {
						// Apart from O0100_1 and O0100_2, a checkbox value is looked up by
						// question name plus answer name. If that key is blank, the bare question
						// name is used instead.
						if (!StringUtils.equalsIgnoreCase("O0100_1", questionModel.getName())
								&& !StringUtils.equalsIgnoreCase("O0100_2", questionModel
										.getName())) {
							// Look up the question and answer name combined, falling back to the question name alone
							xmlAns = StringUtils.stripToEmpty(assessmentData
									.get(questionModel.getName() + answerModel.getName()));
							if (StringUtils.isBlank(StringUtils.stripToEmpty(xmlAns))) {
								xmlAns = StringUtils.stripToEmpty(assessmentData
										.get(questionModel.getName()));
							}
						}
						else {
							String oMatchAns = StringUtils.stripToEmpty(assessmentData
									.get(fieldName_minusTwo + answerModel.getName()
											+ lastChr));
							if (StringUtils.equalsIgnoreCase("O0100_1", questionModel
									.getName())) {
								// Each answer's value is added to the O0100 buffer, and answer "Z"
								// also adds a literal "Z". If the Z answer is present, the buffer
								// can never be all zeros, so no X answer is added for it.
								O0100_1.append(oMatchAns);
								if (StringUtils.equals("Z", answerModel.getName())) {
									O0100_1.append("Z");
								}
							}
							if (StringUtils.equalsIgnoreCase("O0100_2", questionModel
									.getName())) {
								O0100_2.append(oMatchAns);
								if (StringUtils.equals("Z", answerModel.getName())) {
									O0100_2.append("Z");
								}
							}
							xmlAns = oMatchAns;
						}

						ansCollect.append(answerModel.getName());
						// A value of "1" records the answer itself. A value of "-" records it with
						// a "|NA" suffix. A value of "0" is noted in xProp and the question is
						// queued once in addToArray for the later X check.
						if (StringUtils.equals("1", xmlAns)) {
							final Answer ans = createAnswerRecord(questionModel.getName(),
									answerModel.getName(), answerModel.getDescription(), 0,
									null, qcode_name_value);
							if (ans != null) {
								answerCol.add(ans);
							}
						}
						else if (StringUtils.equals("-", xmlAns)) {
							final Answer ans = createAnswerRecord(questionModel.getName(),
									answerModel.getName() + "|NA", answerModel.getDescription(),
									0, null, qcode_name_value);
							if (ans != null) {
								answerCol.add(ans);
							}
						}
						else if (StringUtils.equals("0", xmlAns)) {
							if (addQuestionToArray) {
								addToArray.append(questionModel.getName());
								addToArray.append("#");
								addQuestionToArray = false;
							}
							xProp.setProperty(questionModel.getName()
									+ answerModel.getName(), xmlAns);
						}
					}
					// Only questions that had at least one "0" answer are queued. The letter list
					// has '-' removed first.
					if (0 != addToArray.length()) {
						ansCollect.replace(0, ansCollect.length(), StringUtils.replace(ansCollect
								.toString(), "-", ""));
						addToArray.append(ansCollect);
						XList.add(addToArray.toString());
					}
					continue;
				}
				else if (Display.GRID == modelDisplay) {
					// The I8000 case has no break, but it is the last case, so nothing falls
					// through.
					switch (questionModel.getName()) {
						case "I0020A": {
							populateGridItems(assessmentData, answerCol, qcode_name_value, questionModel, "I0020A-A", "I0020", 'A');
							break;
						}
						case "I0020B": {
							populateGridItems(assessmentData, answerCol, qcode_name_value, questionModel, "I0020B-A", "I0020", 'B');
							break;
						}
						case "I8000": {
							populateGridItems(assessmentData, answerCol, qcode_name_value, questionModel, "I8000A-J", "I8000", 'J');
						}
					}
				}
				/* These items will need their format modified to a displayable format. */
				else if (Display.DATE.equals(modelDisplay)
						|| Display.DATE_NA.equals(modelDisplay)
						|| Display.DATE_ONGOING.equals(modelDisplay)
						|| Display.DATE_ONLY.equals(modelDisplay)) {
					final String qcode = questionModel.getName();
					xmlAns = StringUtils.stripToEmpty(assessmentData.get(qcode));
					Answer ans = null;

					try {
						// A date that fails to parse is stored as the raw data value rather than
						// dropped.
						String strAnsDate = formatDataSpecificationDateToDisplayDate(xmlAns,
								qcode, results);
						ans = createAnswerRecord(qcode, strAnsDate, strAnsDate, 0, null,
								qcode_name_value);
					}
					catch (ParseException e) {
						ans = createAnswerRecord(questionModel.getName(), xmlAns, xmlAns, 0, null,
								qcode_name_value);
					}

					if (ans != null) {
						answerCol.add(ans);
					}
					continue;
				}
				/* display only items */
				else if (Display.DISPLAYTEXT.equals(modelDisplay)
						|| Display.TEXT.equals(modelDisplay)) {
					xmlAns = StringUtils.stripToEmpty(assessmentData.get(questionModel.getName()));
					if (StringUtils.equalsIgnoreCase(questionModel.getName(), "X0500")) {
						// Only a nine-character X0500 value is passed to the SSN formatter; any
						// other length is stored as read.
						if (xmlAns != null && xmlAns.trim().length() == 9) {
							SocialSecurityNumberFormat ssnf = new SocialSecurityNumberFormat();
							xmlAns = ssnf.format(xmlAns);
						}
					}
					final Answer ans = createAnswerRecord(questionModel.getName(), xmlAns, xmlAns, 0, null, qcode_name_value);
					if (ans != null) {
						answerCol.add(ans);
					}
					continue;
				}

				/* Birth date pattern varies with the length of the value. */
				else if (Display.BIRTH.equals(modelDisplay)) {
					xmlAns = StringUtils.stripToEmpty(assessmentData.get(questionModel.getName()));
					
					// Birth dates must be 4, 6 or 8 characters long (yyyy, yyyyMM or yyyyMMdd).
					// Any other length is left out of the answer set. Unknown month or day parts
					// appear as spaces in the display pattern.
					boolean isValidLenth = StringUtils.length(StringUtils.stripToEmpty(xmlAns)) == 4
						|| StringUtils.length(StringUtils.stripToEmpty(xmlAns)) == 6
						|| StringUtils.length(StringUtils.stripToEmpty(xmlAns)) == 8;
					if (!isValidLenth) {
						continue;
					}

					String xmlBirthdatePattern = null;
					String displayBirthdatePattern = null;
					final int birthdateLength = StringUtils.length(xmlAns);
					if (birthdateLength == 4) {
						xmlBirthdatePattern = "yyyy"; // In XML
						displayBirthdatePattern = "  -  -yyyy"; // In Display
					}
					else if (birthdateLength == 6) {
						xmlBirthdatePattern = "yyyyMM"; // In XML
						displayBirthdatePattern = "MM-  -yyyy"; // In Display
					}
					else if (birthdateLength == 8) {
						xmlBirthdatePattern = "yyyyMMdd"; // In XML
						displayBirthdatePattern = "MM-dd-yyyy"; // In Display
					}
					
					String formattedBirthdate = birthdateFormat.getFormattedDateString(xmlAns, xmlBirthdatePattern, displayBirthdatePattern);
					
					final Answer ans = createAnswerRecord(questionModel.getName(), formattedBirthdate, formattedBirthdate, 0, null, qcode_name_value);
					if (ans != null) {
						answerCol.add(ans);
					}
					continue;
				}
			}/* end q */
		}/* end categories */

		// Add the V0200 entries that createAnswerRecord deferred into qcode_name_value.
		// Each entry holds qcode, name and description (and optionally parent qcode and row id),
		// separated by tab-quote-tab.

		String parentQcode = "";
		String rowID = "";
		String[] insertItem = null;
		String qCode = "";
		String thisNum = "";
		boolean skipThisV = false;

		for (int x = 0; x < qcode_name_value.size(); x++) {
			if (qcode_name_value.get(x) != null) {

				// Entries are split on tab-quote-tab. The order is 0 = qcode, 1 = answer name, 2 =
				// description, then an optional 3 = parent qcode and 4 = row id.
				insertItem = qcode_name_value.get(x).split("\t\'\t");
				// 0=qcode, 1=xmltext, 2=display text
				if (insertItem != null) {

					qCode = insertItem[0];
					skipThisV = false;

					// Don't add the V0200A..A items with a "0" answer
					if (StringUtils.startsWith(qCode, "V0200A")) {
						// This builds V0200A01A through V0200A20A, padding the number to two
						// digits. An entry in that range whose description is "0" is skipped.
						for (int V = 1; V < 21; V++) {
							thisNum = String.valueOf(V);
							if (StringUtils.length(thisNum) == 1) {
								thisNum = "0" + thisNum;
							}
							if (StringUtils.equalsIgnoreCase(qCode, "V0200A" + thisNum + "A")
									&& StringUtils.equals("0", insertItem[2])) {
								// skip it
								skipThisV = true;
							}
							thisNum = "";
						}
					} // V200 has 20 lines

					// An entry with fewer than three parts has no description and is dropped.
					if (insertItem.length < 3) {
						skipThisV = true;
					}
					
					if (!skipThisV) {
						String name = null;
						try {
							// The name is tried as a data-specification date. If it does not
							// parse, the raw text is kept so that non-date V0200 answers still
							// appear.
							name = dataSpecDateFormatToDisplayDateFormatForCAAs(insertItem[1]);
						} catch (ParseException e) {
							////// Add the original value back in or else all text fields will be blank.
							name = insertItem[1];
						}

						String value = insertItem[2];
						parentQcode = "";
						rowID = "";
						// Entries made by createAnswerRecord have only three parts, so reading
						// parts 3 and 4 throws. The catch then leaves the parent code and row id
						// empty.
						try {
							parentQcode = insertItem[3];
							rowID = insertItem[4];
						} catch (Exception e) {
							parentQcode = "";
							rowID = "";
						}

						if (StringUtils.isBlank(StringUtils.stripToEmpty(parentQcode))) {
							// Empty parent question code.
							final Answer ans = createAnswerRecord(qCode, name, value, 0, null,
									null);
							if (ans != null) {
								answerCol.add(ans);
							}
						}
						else {
							// Has data in the Parent Question Code field.
							final Answer ans = createAnswerRecord(qCode, name, value, Integer.parseInt(rowID), parentQcode, null);
							if (ans != null) {
								answerCol.add(ans);
							}
						}
					}
					qCode = parentQcode = rowID = "";
					insertItem = null;

				}
			}// IF qcode _value is NOT null
		}// END Next line item/Question.

		// The V0200 entries have all been turned into Answers by now, so the buffer is emptied.
		qcode_name_value.clear();

		/* Handle X values. */
		removeDuplicate(XList);
		// The substring of the zero string has the same length as the buffer, so this test is true
		// only when every collected character is '0'. The non-blank check keeps an empty buffer
		// from counting. A buffer longer than 30 characters makes substring throw.
		if (O0100_1.toString().equals("000000000000000000000000000000".substring(0,
				O0100_1.length()))
				&& !StringUtils.isBlank(StringUtils.stripToEmpty(O0100_1.toString()))) {
			XList.add("O0100_1#X");
		}

		if (O0100_2.toString().equals("000000000000000000000000000000".substring(0,
				O0100_2.length()))
				&& !StringUtils.isBlank(StringUtils.stripToEmpty(O0100_2.toString()))) {
			XList.add("O0100_2#X");
		}

		// Add an "X" (none selected) answer for each checkbox question whose answers were all "0".
		String[] checkBoxLineValues = null;
		String checkBoxItemName = null;
		String checkBoxABC = null;
		char[] cArray = null;
		for (int i = 0; i < XList.size(); i++) {
			boolean doPutX = true;
			// Each line has the form "<question>#<answer letters>", for example "N0410#ABC". The
			// letters come from ansCollect with any '-' removed.
			checkBoxLineValues = XList.get(i).split("#");
			checkBoxItemName = checkBoxLineValues[0];
			checkBoxABC = checkBoxLineValues[1];
			cArray = checkBoxABC.toCharArray();

			for (char c : cArray) {
				StringBuilder propName = new StringBuilder();
				propName.append(checkBoxItemName);
				propName.append(c);
				// 'X' is skipped, so a line such as "O0100_1#X" always produces the X answer. Any
				// other letter with no "0" recorded in xProp means that answer was not zero, and
				// the line produces no X answer.
				if (c != 'X') {
					String val = xProp.getProperty(propName.toString());
					if (val == null) {
						doPutX = false;
					}
				}
			}

			if (doPutX) {
				final Answer ans = createAnswerRecord(checkBoxItemName, "X",
						"Question assessed, none selected", 0, null, null);
				if (ans != null) {
					answerCol.add(ans);
				}
			}
			checkBoxLineValues = null;
			checkBoxItemName = null;
			checkBoxABC = null;
			cArray = null;
		}
		XList.clear();
		xProp.clear();

		return answerCol;
	}
	
	/**
	 * Creates an Answer record using the given information and returns it. Note: this method will return 
	 * <code>null</code> if the <code>answerText</code> value is empty, or if the entry was put into the
	 * <code>specialItemInsList</code>.
	 * 
	 * @param questionNameText the question name to use with this answer
	 * @param answerText the answer name text
	 * @param answerDescriptionText the description
	 * @param rowId the array row containing this answer (if any)
	 * @param parentQuestionNameText the parent question name for child questions (if any)
	 * @param specialItemInsList a List where this method will put V0200-series entries or <code>null</code> if no such list can be used
	 * 
	 * @return the created answer record or <code>null</code> if one could not be created
	 */
	protected Answer createAnswerRecord(String questionNameText, String answerText, String answerDescriptionText, int rowId, String parentQuestionNameText, List<String> specialItemInsList)
	{
		Answer answerPojo = null;
		// A null or empty answer text produces no record. When a list is given, V0200 items are
		// queued in it instead of built, so the caller must expect null in both cases.
		if (StringUtils.length(answerText) > 0) {
			if (StringUtils.startsWith(questionNameText, "V0200") && specialItemInsList != null) {
				// Special V200 handling.
				specialItemInsList.add(questionNameText + "\t\'\t" + answerText + "\t\'\t" + answerDescriptionText);
			}
			else {
				answerPojo = new Answer();
				answerPojo.setQuestionCode(questionNameText);
				answerPojo.setName(answerText);
				answerPojo.setDescription(answerDescriptionText);
				answerPojo.setRowId(rowId);
				answerPojo.setParentQuestionCode(parentQuestionNameText);
			}
		}
		
		return answerPojo;
	}
	
	/**
	 * Removes duplicate entries from the given {@link List}.
	 * 
	 * @param arlList the {@link List} to be modified
	 */
	private void removeDuplicate(List<String> arlList) {
		// Removes duplicates from a List
		Set<String> uniqueItems = new HashSet<>(arlList);
		// The list is cleared and refilled in place, so callers that hold the same list see the
		// result.
		arlList.clear();
		arlList.addAll(uniqueItems);
	}// End Method, removeDuplicate

	/**
	 * Given a string representation of a date formatted using the data specification standard, this method
	 * will convert and return that string formatted using the display standard.
	 * 
	 * @param dataSpecFormattedStrDate the data specification formatted date string to be converted to a
	 *                                 display formatted date string
	 * 
	 * @return a date string formatted for external display
	 * 
	 * @throws ParseException if there is a problem parsing the given date string into a {@link Date}
	 */
	private String dataSpecDateFormatToDisplayDateFormatForCAAs(String dataSpecFormattedStrDate) throws ParseException
	{
		dataSpecificationDateFormatter.setLenient(false);
		Date xmlDate = dataSpecificationDateFormatter.parse(dataSpecFormattedStrDate);
		displayDateFormatter.setLenient(false);
		return displayDateFormatter.format(xmlDate);
	}
	
	/**
	 * Copies information from the parent topic's assessment history and determination records to the finder record.
	 * 
	 * @param correctionOrInactivationTopic the correction or inactivation topic
	 * @param parentTopic the original parent topic
	 * @param isInactivation inactivation indicator ({@code true} if an inactivation, {@code false} if a correction)
	 * 
	 * @throws org.eclipse.core.runtime.AssertionFailedException if either {@code TopicPojo} parameter is {@code null}
	 */
	@Override
	public void populateFinderRecordItems(final Topic correctionOrInactivationTopic, final Topic parentTopic, final boolean isInactivation)
	{
		Assert.isNotNull(correctionOrInactivationTopic);
		Assert.isNotNull(parentTopic);
		
		try {		
			// A session without a USER attribute makes user null, and the catch at the end logs
			// the failure so nothing is populated.
			ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
			final IUser user = (User) session.getAttribute("USER");
			
			// Set initial patient object values
			if (StringUtils.isBlank(correctionOrInactivationTopic.getAbstractor())) {
				correctionOrInactivationTopic.setAbstractor(user.getId());
			}
			// The copy starts as a new IN_USE record with no update stamp. The abstractor is kept
			// only when it is already set.
			correctionOrInactivationTopic.setAbstractionDate(new Date());
			correctionOrInactivationTopic.setCreateDate(new Date());
			correctionOrInactivationTopic.setCreateUser(user.getId());
			correctionOrInactivationTopic.setStatus(AssessmentStatus.IN_USE.toString());
			correctionOrInactivationTopic.setUpdateDate(null);
			correctionOrInactivationTopic.setUpdateUser(null);
			
			Set<Answer> answers = correctionOrInactivationTopic.getAnswers();
			// A null set gets a new one, which is stored back with setAnswers at the end.
			if (answers == null) {
				answers = new HashSet<>();
			}

			Answer newAnswer = null;
			
			// First set the transaction code.
			newAnswer = new Answer();
			
			if (isInactivation) {
				newAnswer.setDescription(TransactionTypeEnum.A0050_TRANSACTION_TYPE_INACTIVATION.getItemDescription());
				newAnswer.setName(TransactionTypeEnum.A0050_TRANSACTION_TYPE_INACTIVATION.getItemValue());
			}
			else { // Correction
				newAnswer.setDescription(TransactionTypeEnum.A0050_TRANSACTION_TYPE_CORRECTION.getItemDescription());
				newAnswer.setName(TransactionTypeEnum.A0050_TRANSACTION_TYPE_CORRECTION.getItemValue());
			}
	
			final Version mds3TransactionTypePivotPoint = new Version(3, 2, 0); // Anything after MDS 3.02 will use "Transaction type - Field A0050"
			Version topicVersion = Version.emptyVersion;
			if (correctionOrInactivationTopic.getVersion() != null) {
				topicVersion = new Version(correctionOrInactivationTopic.getVersion());
			}
			
			String question = TransactionTypeEnum.X0100_TRANSACTION_TYPE_CORRECTION.getItemId();
			// This uses the same 3.2.0 pivot as clearFinderRecordItems, so the code written here
			// is the one that method removes.
			if (topicVersion.compareTo(mds3TransactionTypePivotPoint) > 0) {
				question = TransactionTypeEnum.A0050_TRANSACTION_TYPE_CORRECTION.getItemId();
			}
			newAnswer.setQuestionCode(question);
			newAnswer.setRowId(0);
			
			answers.add(newAnswer);
						
			// load topic resources
			Map<String, String> displayTextByCode = new HashMap<String, String>();
			final StringBuilder sb = new StringBuilder();
			PluginResourceManager prm = new PluginResourceManager();
			TimePeriod tp = ProjectUtils.getTimePeriodForSelectedTopic(CARTPlugin.appName(), correctionOrInactivationTopic.getName(),
				correctionOrInactivationTopic.getTargetDate());
			QMSProjectResources qr = null;
		
			try {
				qr = prm.loadTopicResources(correctionOrInactivationTopic.getName(), ((XMLCalendar)tp.getStartDate()).getDate(), ((XMLCalendar)tp.getEndDate()).getDate());
			}
			catch (Exception e) {
				LogUtils.log(
						MessageFormat.format(
								"Unable to load resources for {0} starting {1} and ending {2}.",
								correctionOrInactivationTopic.getName(),
								tp.getStartDate(),
								tp.getEndDate()
						),
						getClass().getPackage().getName(),
						e
				);
				
				ExceptionHandler.handleException(e, true);
			}
		
			// If loading failed and the handler returns, qr is null here. The outer catch then
			// logs the error and the answers set is never stored.
			final org.brinorel.qms.topic.Topic topicModel = qr.getTopic();
		
			for (Category catItem : DataModelUtil.hideCategories(topicModel)) {
				for (Question qModel : catItem.getQuestion()) {
					for (org.brinorel.qms.datamodel.Answer ansModel : qModel.getAnswer()) {
						// Keys have the form "<question>:<answer>", for example "X0150:1". They
						// map to the answer's display description.
						displayTextByCode.put(sb.append(qModel.getName()).append(":").append(ansModel.getName()).toString(), ansModel.getDescription());
						sb.delete(0, sb.length());
					}// END For Each Option in Answer
				}// END For each question
			}// ENDFor each Category

			final Patient pat = parentTopic.getPatient();
			final Provider prov = (Provider) pat.getProvider();
			String strDefault = "";

			// Copy the finder items from the parent's assessment history, falling back to the patient's values.
			for (final Iterator<AssessmentHistory> ahIter = Collections.unmodifiableSet(parentTopic.getAssessmentHistory()).iterator(); ahIter.hasNext();) {
				AssessmentHistory ahItem = ahIter.next();
				sb.delete(0, sb.length());
				newAnswer = new Answer();
				
				/////////
				// Get Provider Type
				/////////
				if (StringUtils.equalsIgnoreCase("PROVIDER_TYPE", ahItem.getQuestionCode())) {

					// Look up the display text for the value.
					strDefault = displayTextByCode.get(sb.append("X0150:").append(ahItem.getName()).toString());

					sb.delete(0, sb.length());
					if (StringUtils.isBlank(strDefault)) {
						strDefault = ahItem.getName(); // In case the value is not found in Topic.
					}
					
					newAnswer.setDescription(strDefault);
					newAnswer.setName(ahItem.getName());
					
					// When the history value gives a blank name or description, the value is taken
					// from the patient or provider record. The answer is added only if the
					// fallback fills both.
					if (!isDescriptionAndNameNotNull(newAnswer.getDescription(), newAnswer.getName())) {
						// The description and name values were not populated, so attempts must take place again...

						strDefault = displayTextByCode.get(sb.append("X0150:")
								.append(prov.getProviderType()).toString());

						sb.delete(0, sb.length());
						if (StringUtils.isBlank(strDefault)) {
							strDefault = prov.getProviderType(); // In case the value is not found in Topic.
						}
						
						newAnswer.setDescription(strDefault);
						newAnswer.setName(prov.getProviderType());
					}
					
					if (isDescriptionAndNameNotNull(newAnswer.getDescription(), newAnswer.getName())) { // Ensure that
																	   					 // these values are
																	   					 // not null before
																	   					 // inserting them.
						newAnswer.setQuestionCode("X0150");
						newAnswer.setRowId(0);
						
						
						// The type of provider was determined above and now it can be inserted into the Answers set.
						answers.add(newAnswer);
					}
				}
				
				/////////
				// Get Gender
				/////////
				else if (StringUtils.equalsIgnoreCase("GENDER_CD", ahItem.getQuestionCode())) {

					sb.delete(0, sb.length());

					// Look up the display text for the value.
					strDefault = displayTextByCode.get(sb.append("X0300:").append(ahItem.getName()).toString());

					if (StringUtils.isBlank(strDefault)) {
						strDefault = ahItem.getName(); // In case the value is not found in Topic.
					}
					
					newAnswer.setDescription(strDefault);
					newAnswer.setName(ahItem.getName());
					
					sb.delete(0, sb.length());

					if (!isDescriptionAndNameNotNull(newAnswer.getDescription(), newAnswer.getName())) {
						// The description and name values were not populated, so attempts must take place again...

						// Look up the display text for the value.
						strDefault = displayTextByCode.get(sb.append("X0300:")
								.append(pat.getGenderCode()).toString());
						
						sb.delete(0, sb.length());
						
						if (StringUtils.isBlank(strDefault)) {
							strDefault = pat.getGenderCode(); // In case the value is not found in Topic.
						}

						newAnswer.setDescription(strDefault);
						newAnswer.setName(pat.getGenderCode());
					}
					
					if (isDescriptionAndNameNotNull(newAnswer.getDescription(), newAnswer.getName())) { // Ensure that
																	   					 // these values are
																	   					 // not null before
																	   					 // inserting them.
						newAnswer.setQuestionCode("X0300");
						newAnswer.setRowId(0);
						

						// The gender was determined above and now it can be inserted into the Answers set.
						answers.add(newAnswer);
					}
				}
				
				/////////
				// Get first name
				/////////
				else if (StringUtils.equalsIgnoreCase("FIRST_NAME", ahItem.getQuestionCode())) {
					newAnswer.setDescription(ahItem.getDescription());
					newAnswer.setName(ahItem.getName());
					
					if (!isDescriptionAndNameNotNull(newAnswer.getDescription(), newAnswer.getName())) {
						// The description and name values were not populated, so attempts must take place again...

						newAnswer.setDescription(StringUtils.stripToEmpty(pat.getFirstName()));
						newAnswer.setName(StringUtils.stripToEmpty(pat.getFirstName()));
					}
					
					if (isDescriptionAndNameNotNull(newAnswer.getDescription(), newAnswer.getName())) { // Ensure that
																	   					 // these values are
																	   					 // not null before
																	   					 // inserting them.
						newAnswer.setQuestionCode("X0200A");
						newAnswer.setRowId(0);
						

						// The first name was determined above and now it can be inserted into the Answers set.
						answers.add(newAnswer);
					}
				}
				
				/////////
				// Get last name
				/////////
				else if (StringUtils.equalsIgnoreCase("LAST_NAME", ahItem.getQuestionCode())) {
					newAnswer.setDescription(ahItem.getDescription());
					newAnswer.setName(ahItem.getName());
					
					if (!isDescriptionAndNameNotNull(newAnswer.getDescription(), newAnswer.getName())) {
						// The description and name values were not populated, so attempts must take place again...

						newAnswer.setDescription(pat.getLastName());
						newAnswer.setName(pat.getLastName());
					}
					
					if (isDescriptionAndNameNotNull(newAnswer.getDescription(), newAnswer.getName())) { // Ensure that
																	   					 // these values are
																	   					 // not null before
																	   					 // inserting them.
						newAnswer.setQuestionCode("X0200C");
						newAnswer.setRowId(0);

						// The last name was determined above and now it can be inserted into the Answers set.
						answers.add(newAnswer);
					}
				}

				/////////
				// Get birth date
				/////////
				else if (StringUtils.equalsIgnoreCase("BIRTH_DT", ahItem.getQuestionCode())) {

					// Need to search for birth date submit code.
					PatientFormat pf = new PatientFormat();
					String birthSubmitCd = null;
					// The submit code is looked up in the same history so the display pattern
					// matches the precision of the stored date. A null code is passed through if
					// none is found.
					for (final Iterator<AssessmentHistory> ahIterBSCd = Collections.unmodifiableSet(parentTopic.getAssessmentHistory()).iterator(); ahIterBSCd.hasNext();) {
						AssessmentHistory ahItemBSCd = ahIterBSCd.next();
						if (StringUtils.equalsIgnoreCase("BIRTH_SUBMIT_CODE", ahItemBSCd.getQuestionCode())) {
							birthSubmitCd = ahItemBSCd.getName();
							break;
						}
					}
					
					// Convert to proper display format for birth date
					String displayFormattedBirthdate = "";
					try {
						displayFormattedBirthdate = birthdateFormat.getDisplayFormattedDateString(
								birthdateFormat.getDateFromString(ahItem.getName(), "yyyy-MM-dd"),
								birthSubmitCd
						);
						newAnswer.setDescription(displayFormattedBirthdate);
						newAnswer.setName(displayFormattedBirthdate);
					}
					catch (ParseException e) {
						LogUtils.log(
								MessageFormat.format(
										"Unable to parse assessment history BIRTH_DT {0} into the {1} birth date pattern for resident {2}.",
										ahItem.getName(),
										birthdateFormat.getDisplayDatePattern(birthSubmitCd),
										pf.format(correctionOrInactivationTopic.getPatient())
								),
								getClass().getPackage().getName(),
								e
						);
					}
					
					if (!isDescriptionAndNameNotNull(newAnswer.getDescription(), newAnswer.getName())) {
						// The description and name values were not populated, so attempts must take place again...

						try {
							displayFormattedBirthdate = birthdateFormat.getDisplayFormattedDateString(
									pat.getBirthDate(),
									pat.getBirthDateSubmitCode()
							);
							newAnswer.setDescription(displayFormattedBirthdate);
							newAnswer.setName(displayFormattedBirthdate);
						} catch (ParseException e) {
							LogUtils.log(
									MessageFormat.format(
											"Unable to parse the Patient object's birth date {0} using the birth submit code of {1} for resident {2}.",
											pat.getBirthDate(),
											pat.getBirthDateSubmitCode(),
											pf.format(pat)
									),
									getClass().getPackage().getName(),
									e
							);
						}
					}
					
					if (isDescriptionAndNameNotNull(newAnswer.getDescription(), newAnswer.getName())) { // Ensure that
																	   					 // these values are
																	   					 // not null before
																	   					 // inserting them.
						newAnswer.setQuestionCode("X0400");
						newAnswer.setRowId(0);
						
						// The birth date was determined above and now it can be inserted into the Answers set.
						answers.add(newAnswer);
					}
				}
				
				/////////
				// Get social security number
				/////////
				else if (StringUtils.equalsIgnoreCase("SOCIAL_SEC_NUMBER", ahItem.getQuestionCode())) {
					newAnswer.setDescription(ahItem.getDescription());
					newAnswer.setName(ahItem.getName());
					
					if (!isDescriptionAndNameNotNull(newAnswer.getDescription(), newAnswer.getName())) {
						// The description and name values were not populated, so attempts must take place again...

						newAnswer.setDescription(pat.getSocialSecurityNumber());
						newAnswer.setName(pat.getSocialSecurityNumber());
					}	
					
					if (isDescriptionAndNameNotNull(newAnswer.getDescription(), newAnswer.getName())) { // Ensure that
																	   					 // these values are
																	   					 // not null before
																	   					 // inserting them.
						newAnswer.setQuestionCode("X0500");
						newAnswer.setRowId(0);
						
						// The SSN was determined above and now it can be inserted into the Answers set.
						answers.add(newAnswer);
					}
				}

				ahItem = null;
				newAnswer = null;
			}
			
			/////////
			// Get the correction number
			/////////
			
			// Copies the correction number from the old record to the new finder information and increments it by one.
			correctionOrInactivationTopic.setCorrectionNumber(parentTopic.getCorrectionNumber());
			int corrNum = 0;
			String corrNumStr = "";
			try {
				// For example, "04" becomes "05" and "9" becomes "10". Single digits are padded to
				// two. A result above 99, or a non-numeric parent number, is logged and the copied
				// value is kept.
				corrNum = Integer.parseInt(parentTopic.getCorrectionNumber()) + 1;
				corrNumStr = String.valueOf(corrNum);
				if (StringUtils.length(corrNumStr) == 1) {
					sb.delete(0, sb.length());
					corrNumStr = sb.append("0").append(corrNumStr).toString();
					sb.delete(0, sb.length());
				}
				
				if (Integer.parseInt(corrNumStr) > 99) {
					throw new IllegalArgumentException(Messages.getString("AbstractXXXAdapter.correctionNumberEditError.MessageDialog.message"));
				}
				
				correctionOrInactivationTopic.setCorrectionNumber(corrNumStr);
			}
			catch (Throwable t) {
				LogUtils.log(
						MessageFormat.format("Unable to increment the correction number from {0} to {1}.", corrNum, corrNumStr),
						getClass().getPackage().getName(),
						t
				);
			}

			newAnswer = new Answer();
			newAnswer.setDescription(correctionOrInactivationTopic.getCorrectionNumber());
			newAnswer.setName(correctionOrInactivationTopic.getCorrectionNumber());
			newAnswer.setQuestionCode("X0800");
			newAnswer.setRowId(0);
			
			answers.add(newAnswer);
			
			
			/////////
			// Get the Reason For Assessment (RFA) items.
			/////////
			Map<String,String> rfaMapping = new HashMap<>();
			rfaMapping.put("A0300A", "X0570A");
			rfaMapping.put("A0300B", "X0570B");
			rfaMapping.put("A0310A", "X0600A");
			rfaMapping.put("A0310B", "X0600B");
			rfaMapping.put("A0310C", "X0600C");
			rfaMapping.put("A0310D", "X0600D");
			rfaMapping.put("A0310F", "X0600F");
			rfaMapping.put("A0310H", "X0600H");
			rfaMapping.put("A2300", "X0700A");
			rfaMapping.put("A2000", "X0700B");
			rfaMapping.put("A1600", "X0700C");
			
			for (AssessmentDetermination adItem : parentTopic.getAssessmentDetermination()) {
				// Get just the items mapped above.
				if (StringUtils.contains("A0300A" + "|" + "A0300B" + "|" + "A0310A" + "|" +
						"A0310B" + "|" + "A0310C" + "|" + "A0310D" + "|" + "A0310F" + "|" +
						"A0310H" + "|" + "A2300" + "|" + "A2000" + "|" + "A1600", adItem.getQuestionCode())) {
					newAnswer = new Answer();
					sb.delete(0, sb.length());
					
					// Look up the display text for the question and answer value.
					strDefault = displayTextByCode.get(sb.append(adItem.getQuestionCode()).append(":").append(adItem.getName()).toString());

					sb.delete(0, sb.length());
					if (StringUtils.isBlank(strDefault)) {
						strDefault = adItem.getName(); // In case the value is not found in Topic.
					}
					
					newAnswer.setDescription(strDefault);
					newAnswer.setName(adItem.getName());
					newAnswer.setQuestionCode(String.valueOf(rfaMapping.get(adItem.getQuestionCode())));
					newAnswer.setRowId(0);
					
					answers.add(newAnswer);
				}
			}
			
			// Ensure the answers set is stored in the correction/inactivation topic POJO.
			correctionOrInactivationTopic.setAnswers(answers);
		}
		catch (Throwable t) {
			LogUtils.log(
					MessageFormat.format("Unknown error populating the correction's Section X from its parent.", new Object[0]),
					getClass().getPackage().getName(),
					t
			);
		}
	}
	
	/**
	 * Populate the given topic model's transaction type based on the given mode.
	 * 
	 * @param topicModel the topic model to be modified
	 * @param requestMode the request mode
	 * 
	 * @throws org.eclipse.core.runtime.AssertionFailedException if either argument is <code>null</code>
	 */
	public void populateTypeOfTransaction(org.brinorel.qms.topic.Topic topicModel, JRAVENTopicRequest.Mode requestMode) {
		Assert.isNotNull(topicModel);
		Assert.isNotNull(requestMode);
		
		// Versions above 3.2 use A0050. Versions from 3.0 through 3.2 use X0100. Below 3.0, or for
		// other modes, the A0050 add default is kept.
		boolean isLargerThan3Dot2 = new Version(topicModel.getVersion()).compareTo(new Version(3, 2, 0)) > 0;
		boolean isEqualToOrGreaterThan3Dot0 = new Version(topicModel.getVersion()).compareTo(new Version(3, 0, 0)) >= 0;
		boolean isEqualToOrLessThan3Dot2 = new Version(topicModel.getVersion()).compareTo(new Version(3, 2, 0)) <= 0;
		boolean isBetween3Dot0And3Dot2 = isEqualToOrGreaterThan3Dot0 && isEqualToOrLessThan3Dot2;
		
		TransactionTypeEnum transactionTypeEnum = TransactionTypeEnum.A0050_TRANSACTION_TYPE_ADD;
		switch (requestMode) {
			case ADD: {
				if (isLargerThan3Dot2) {
					transactionTypeEnum = TransactionTypeEnum.A0050_TRANSACTION_TYPE_ADD;
				}
				else if (isBetween3Dot0And3Dot2) {
					transactionTypeEnum = TransactionTypeEnum.X0100_TRANSACTION_TYPE_ADD;
				}
				break;
			}
			case SEARCH_CORRECTION: {
				if (isLargerThan3Dot2) {
					transactionTypeEnum = TransactionTypeEnum.A0050_TRANSACTION_TYPE_CORRECTION;
				}
				else if (isBetween3Dot0And3Dot2) {
					transactionTypeEnum = TransactionTypeEnum.X0100_TRANSACTION_TYPE_CORRECTION;
				}
				break;
			}
			default:
				break;
		}
		
		// Retrieve the transaction type model and select the matching answer.
		for (Category catModel : DataModelUtil.getCategories(topicModel)) {
			for (Question quesModel : catModel.getQuestion()) {
				// Only the first matching answer is selected, and the method then returns. If
				// nothing matches, the model is left unchanged.
				if (StringUtils.equalsIgnoreCase(quesModel.getName(), transactionTypeEnum.getItemId())) {
					for (org.brinorel.qms.datamodel.Answer ansModel : quesModel.getAnswer()) {
						if (StringUtils.equalsIgnoreCase(ansModel.getName(), transactionTypeEnum.getItemValue())) {
							ansModel.setSelected(true);
							quesModel.setSelected(ansModel);
							return;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Adds the answers of a grid question, one row per letter from 'A' up to the given final letter.
	 */
	private void populateGridItems(
			Map<String, String> assessmentData,
			Set<Answer> answerCol,
			List<String> qcode_name_value,
			Question questionModel,
			String itemIdInQuestion,
			String parentItemIdInQuestion,
			char finalLetter
	) {
		// The letter is compared as a char, so finalLetter must not be below 'A' or no row is
		// read.
		char gridItemEntry = 'A'; 
		int rowNo = 0;
		String xmlAns = "";

		// Each pass reads the key question name plus the current letter and stores it under rowNo,
		// so 'A'..'J' for I8000 gives rows 0 to 9. For I0020A and I0020B the bare question name is
		// read instead; I0020B also steps the letter an extra time, so with finalLetter 'B' it
		// makes one pass with rowNo 0.
		while( gridItemEntry <= finalLetter ){
			xmlAns = StringUtils.stripToEmpty(assessmentData.get(questionModel.getName() + gridItemEntry));
			
			if ("I0020A".equalsIgnoreCase(questionModel.getName())){
				xmlAns = StringUtils.stripToEmpty(assessmentData.get(questionModel.getName()));
			}
			if ("I0020B".equalsIgnoreCase(questionModel.getName())){
				xmlAns = StringUtils.stripToEmpty(assessmentData.get(questionModel.getName()));
				gridItemEntry++;
			}
			
			// Values longer than one character have every '^' removed before use. A one-character
			// value is kept as it is.
			if (StringUtils.length(xmlAns) > 1) {
				xmlAns = StringUtils.replace(xmlAns,  "^", "");
			}
			
			// The value is upper-cased for both name and description, so a lower-case "y" is
			// stored as "Y".
			if (StringUtils.isNotBlank(xmlAns)) {
				// Make sure the Upper case of Y will be acceptable.
				final Answer ans = createAnswerRecord(itemIdInQuestion, StringUtils.upperCase(xmlAns),
						StringUtils.upperCase(xmlAns), rowNo, parentItemIdInQuestion, qcode_name_value);
				if (ans != null) {
					answerCol.add(ans);
				}
			}
			rowNo++;
			gridItemEntry++;
		}
	}
}
