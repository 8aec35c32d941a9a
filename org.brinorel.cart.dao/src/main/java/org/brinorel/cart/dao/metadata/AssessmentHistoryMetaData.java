package org.brinorel.cart.dao.metadata;

import com.eldano.jraven.dao.i18n.internal.Messages;
import com.eldano.jraven.dao.metadata.PatientMetaData;
import com.eldano.jraven.dao.metadata.ProviderMetaData;
import com.eldano.qutf.admin.text.birthdate.BirthdateCalculator;
import com.eldano.qutf.admin.text.birthdate.BirthdateFormat;
import com.eldano.qutf.admin.text.birthdate.BirthdateSubmitCode;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.text.StrTokenizer;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.common.util.EList;
import org.hibernate.SessionFactory;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.persister.entity.SingleTableEntityPersister;
import org.hibernate.type.BigDecimalType;
import org.hibernate.type.BigIntegerType;
import org.hibernate.type.BinaryType;
import org.hibernate.type.BooleanType;
import org.hibernate.type.ByteType;
import org.hibernate.type.CharacterType;
import org.hibernate.type.CustomType;
import org.hibernate.type.DateType;
import org.hibernate.type.DoubleType;
import org.hibernate.type.FloatType;
import org.hibernate.type.IntegerType;
import org.hibernate.type.LongType;
import org.hibernate.type.ManyToOneType;
import org.hibernate.type.ShortType;
import org.hibernate.type.StringType;
import org.hibernate.type.TextType;
import org.hibernate.type.TimeType;
import org.hibernate.type.TimestampType;
import org.hibernate.type.Type;
import org.hibernate.util.StringHelper;
import org.brinorel.cart.PluginResourceManager;
import org.brinorel.cart.dao.Activator;
import org.brinorel.cart.dao.dt.AssessmentHistory;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Category;
import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.rcp.util.ProductUtil;
import org.brinorel.qms.security.dao.IUser;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.PerspectiveUtils;
import org.brinorel.qms.util.ProjectUtils;

/**
 *
 * This class has the ability to create assessment history objects for any patient / resident.
 *
 */
public class AssessmentHistoryMetaData {

	/**
	 * Column names listed here are never turned into history rows or compared. The list is chosen
	 * by pojo type: patient, provider, or this combined list for any other type.
	 */
	private final String[] ignoreTheseProviderColumnNames = { "CREATE_DATE", "CREATE_USER", "UPDATE_DATE", "UPDATE_USER", "ID", "PROVIDER_ID" };
	private final String[] ignoreThesePatientColumnNames = { "ID", "RSDNT_PROVIDER_ID", "CREATE_DATE", "CREATE_USER", "UPDATE_DATE", "UPDATE_USER" };
	/**
	 * This list is the union of the two lists above and is only used when the pojo is neither a
	 * Patient nor a Provider.
	 */
	private final String[] ignoreTheseDbColumnNames = { "ID", "RSDNT_PROVIDER_ID", "PROVIDER_ID", "CREATE_DATE", "CREATE_USER", "UPDATE_DATE",
			"UPDATE_USER" };
	/**
	 * Keys are upper-cased pojo property names and values are form field ids. Provider names are
	 * loaded first, so a property name that exists in both metadata classes ends up mapped to the
	 * patient form field.
	 */
	private Map<String, String> pojoPropertyToFormFieldMapping = new HashMap<String, String>();
	private final BirthdateFormat birthdateFormat = new BirthdateFormat();

	/**
	 * The assessment history metadata constructor
	 */
	public AssessmentHistoryMetaData() {
		// ProviderMetaData.pojoMethodNames and formFieldNames are read as parallel arrays, so
		// formFieldNames must be at least as long as pojoMethodNames.
		for (int i = 0; i < ProviderMetaData.pojoMethodNames.length; i++) {
			this.pojoPropertyToFormFieldMapping.put(StringUtils.upperCase(ProviderMetaData.pojoMethodNames[i]), ProviderMetaData.formFieldNames[i]);
		}
		for (int i = 0; i < PatientMetaData.pojoMethodNames.length; i++) {
			this.pojoPropertyToFormFieldMapping.put(StringUtils.upperCase(PatientMetaData.pojoMethodNames[i]), PatientMetaData.formFieldNames[i]);
		}
	}

	/**
	 * Call this to create a collection of AssessmentHistory.
	 *
	 * @param resident - the patient / resident
	 * @return Set - the set of AssessmentHistory objects
	 * @throws HibernateException
	 */
	public Set<AssessmentHistory> createAssessmentHistoryCollection(final Patient resident) throws HibernateException {
		// Eclipse Assert throws an assertion failure on null, so a null resident never reaches the
		// session factory.
		Assert.isNotNull(resident);
		ClassMetadata cmd;
		SessionFactory sf = Activator.getDefault().getSessionFactory();
		Set<AssessmentHistory> ahCol = new TreeSet<AssessmentHistory>();
		cmd = sf.getClassMetadata(Patient.class);
		// The defaults are filled before the pojo is read, so CREATE_DATE and CREATE_USER values
		// exist on the patient before history rows are built from it.
		if (resident.getCreateDate() == null) {
			resident.setCreateDate(new Date());
		}
		// If there is no session for the current perspective, the create user stays null. If the
		// session has no user, the create user becomes "SYSTEM".
		if (resident.getCreateUser() == null) {

			ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
			if (session != null) {
				IUser user = (User) session.getAttribute("USER");
				resident.setCreateUser(user != null ? user.getId() : "SYSTEM");
			}
		}
		// Patient rows are added first and provider rows second. The set is a TreeSet, so any row
		// that compares equal to one already in it is dropped, whichever table it came from.
		ahCol.addAll(this.processAssessmentHistoryDataFromPojo(cmd, resident));
		cmd = sf.getClassMetadata(Provider.class);
		ahCol.addAll(this.processAssessmentHistoryDataFromPojo(cmd, resident.getProvider()));
		return ahCol;
	}

	/**
	 * Call this to create a collection of AssessmentHistory.<br/><br/>
	 *
	 * Assumption:  The map's keys will be the question code we use and the values will be that value we have for that answer.
	 *
	 * @param xmlData - the collection of collected data.
	 * @return Set - the set of AssesssmentHistory objects
	 * @throws HibernateException
	 */
	public Set<AssessmentHistory> createAssessmentHistoryCollection(Map<String, String> xmlData) throws HibernateException {
		Assert.isNotNull(xmlData);
		ClassMetadata cmd;
		Set<AssessmentHistory> ahCol = new TreeSet<AssessmentHistory>();
		SessionFactory sf = Activator.getDefault().getSessionFactory();
		// Provider columns are read from the form data before patient columns. Both read the same
		// map, so a form field mapped from both classes can produce a row under each table's
		// column name.
		cmd = sf.getClassMetadata(Provider.class);
		ahCol.addAll(this.processAssessmentHistoryDataFromAssessmentFormData(cmd, xmlData));
		cmd = sf.getClassMetadata(Patient.class);
		ahCol.addAll(this.processAssessmentHistoryDataFromAssessmentFormData(cmd, xmlData));
		return ahCol;
	}

	/**
	 * Call this to create an assessment history record.
	 *
	 * @param qcode - the question code
	 * @param value - the value
	 * @return AssessmentHistory - the AssessmentHistory object
	 */
	private AssessmentHistory createAssessmentHistoryRecord(String qcode, String value) {
		Assert.isNotNull(qcode);
		// StringUtils.isWhitespace also returns true for "", so empty codes and empty values are
		// rejected as well as all-space ones.
		if (StringUtils.isWhitespace(qcode)) {
			throw new IllegalArgumentException("qcode cannot have a white spaced question code.");
		}
		Assert.isNotNull(value);
		if (StringUtils.isWhitespace(value)) {
			throw new IllegalArgumentException("value cannot have a blank or white spaced value.");
		}
		AssessmentHistory newAh = new AssessmentHistory();
		// The code is stored upper-cased. Every lookup elsewhere compares codes ignoring case, so
		// this only fixes the stored form and the TreeSet ordering.
		newAh.setQuestionCode(StringUtils.upperCase(qcode));
		// Name and description both hold the value. getChangedData reports a change if either one
		// differs from the pojo's current value.
		newAh.setDescription(value);
		newAh.setName(value);
		return newAh;
	}

	/**
	 * Call this to obtain a subset of the assessment histories specified by the objects in the qCodes collection
	 * and the propertNames parameter that house the names of the properties we'd like to return (after we exclude those we
	 * have in the ignoreQCodes)
	 *
	 * @param ignoreQCodes - the list of QCodes to ignore
	 * @param propertyColumnNames - the array that has the list of objects we want back
	 * @param assessmentHistoryCollection - the master assessment history collection
	 * @param targetCollection - the collection of assessment histories to append to
	 */
	private void getAssessmentHistoryItems(final String[] ignoreQCodes, final String[] propertyColumnNames,
			Set<AssessmentHistory> assessmentHistoryCollection, SortedSet<AssessmentHistory> targetCollection) {
		// Matching rows are moved, not copied: each row whose code equals a non-ignored column is
		// removed from the master collection and added to the target. Rows for ignored columns
		// stay in the master.
		if (assessmentHistoryCollection.isEmpty()) {
			return;
		}
		if (propertyColumnNames != null) {
			AssessmentHistory ahItem = null;
			Iterator<AssessmentHistory> masterAhIter;
			String ahItemQcode;
			for (String propertyColumnName : propertyColumnNames) {
				if (!isInIt(ignoreQCodes, propertyColumnName)) {
					// A fresh iterator is used for each column so that every remaining master row
					// is checked against it.
					masterAhIter = assessmentHistoryCollection.iterator();
					while (masterAhIter.hasNext()) {
						ahItem = masterAhIter.next();
						if (ahItem != null) {
							ahItemQcode = ahItem.getQuestionCode();
							if (StringUtils.equalsIgnoreCase(propertyColumnName, ahItemQcode)) {
								targetCollection.add(ahItem);
								masterAhIter.remove();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Call this to obtain the changed data from the object passed in.
	 *
	 * @param pojo - the object we're comparing against the assessment history collection
	 * @param assessmentHistorySet - the assessment history entries to compare against the object.
	 * @param model - the model used to obtain the question descriptions needed to process the changed items.
	 * @return SortedMap - a map with the program code as the key and an array with
	 * old value == [0]; new value == [1]; and the label of the answer field == [2].
	 * @throws HibernateException
	 */
	public SortedMap<String, String[]> getChangedData(final Object pojo, final Set<AssessmentHistory> assessmentHistorySet, final Model model)
			throws HibernateException {
		Assert.isNotNull(assessmentHistorySet);
		// An empty history set returns before pojo and model are checked, so in that case both may
		// be null.
		if (assessmentHistorySet.isEmpty()) {
			return new TreeMap<String, String[]>();
		}
		Assert.isNotNull(pojo);
		Assert.isNotNull(model);
		SortedMap<String, String[]> changedCollection = new TreeMap<String, String[]>();
		ClassMetadata cmdEntity;
		SessionFactory sf = Activator.getDefault().getSessionFactory();
		cmdEntity = sf.getClassMetadata(pojo.getClass());
		SingleTableEntityPersister singleTableEntityPersister;
		String tableName;
		if (cmdEntity instanceof SingleTableEntityPersister) {
			singleTableEntityPersister = (SingleTableEntityPersister) cmdEntity;
			tableName = StringHelper.unquote(singleTableEntityPersister.getTableName());
			// Only entities mapped to the PATIENT or PROVIDER table are compared; any other entity
			// yields an empty map.
			if ("PATIENT".equalsIgnoreCase(tableName) || "PROVIDER".equalsIgnoreCase(tableName)) {
				this.getChangedData(singleTableEntityPersister, assessmentHistorySet, pojo, changedCollection, model);
			}
			cmdEntity = null;
		}
		return changedCollection;
	}

	/**
	 * Call this to obtain the changed data from the assessment history collection passed in.  It will compare it against the pojo's values.
	 *
	 * @param singleTableEntityPersister - the database meta data
	 * @param assessmentHistorySet - the master collection of assessment history items.
	 * @param pojo - the object that houses the database's data.
	 * @param changedCollection - the object we're to hold the data that has changed
	 * @param model - the model used to obtain the question descriptions needed to process the changed items.
	 * @throws HibernateException
	 */
	private void getChangedData(final SingleTableEntityPersister singleTableEntityPersister, final Set<AssessmentHistory> assessmentHistorySet,
			final Object pojo, SortedMap<String, String[]> changedCollection, final Model model) throws HibernateException {
		StringBuilder sb = new StringBuilder();
		Class<?> clazz = pojo.getClass();
		boolean isProviderType = pojo instanceof Provider;
		boolean isPatientType = pojo instanceof Patient;
		Provider provider = isProviderType ? (Provider) pojo : null;
		Patient patient = isPatientType ? (Patient) pojo : null;
		Method worker;
		Object value;
		String strFormatted;
		Type propertyType;
		String[] classPropertyNames = singleTableEntityPersister.getPropertyNames();
		// propertyDbColumnNames[i] is the first column of classPropertyNames[i]. The loops below
		// depend on this index pairing.
		String[] propertyDbColumnNames = this.getPropertyColumnNames(singleTableEntityPersister);
		String ahItemQcode = null;
		SortedSet<String> leftOverPropertyDbColumnNames = new TreeSet<String>();
		// This set starts as every non-ignored column. Columns that match a history row are
		// removed below, and what remains is reported as newly added data.
		for (String propertyDbColumnName : propertyDbColumnNames) {
			if (!isInIt(isPatientType ? this.ignoreThesePatientColumnNames : (isProviderType ? this.ignoreTheseProviderColumnNames
					: this.ignoreTheseDbColumnNames), propertyDbColumnName)) {
				leftOverPropertyDbColumnNames.add(propertyDbColumnName);
			}
		}
		String beforeBirthSubmitCd = null;
		if (classPropertyNames != null) {
			for (AssessmentHistory ahItem : assessmentHistorySet) {
				// The old birth submit code is read first so that the old birth date can be
				// displayed with the precision it was saved with, not the pojo's current code.
				if (StringUtils.equalsIgnoreCase("BIRTH_SUBMIT_CODE", ahItem.getQuestionCode())) {
					beforeBirthSubmitCd = ahItem.getName();
					break;
				}
			}
			// The loop stops at the shorter array because the two arrays are paired by index.
			for (int i = 0; i < propertyDbColumnNames.length && i < classPropertyNames.length; i++) {
				for (AssessmentHistory ahItem : assessmentHistorySet) {
					ahItemQcode = ahItem.getQuestionCode();
					if (StringUtils.equalsIgnoreCase(propertyDbColumnNames[i], ahItemQcode)) {
						if (!isInIt(isPatientType ? this.ignoreThesePatientColumnNames : (isProviderType ? this.ignoreTheseProviderColumnNames
								: this.ignoreTheseDbColumnNames), ahItemQcode)) {
							propertyType = singleTableEntityPersister.getPropertyType(classPropertyNames[i]);
							try {
								sb.delete(0, sb.length());
								// The getter name is built from the property name, for example
								// "birthDate" becomes "getBirthDate". The entity must expose a
								// public no-argument getter with exactly that name.
								worker = clazz.getMethod(sb.append("get").append(StringUtils.capitalize(classPropertyNames[i])).toString());
								value = isPatientType ? worker.invoke(patient) : (isProviderType ? worker.invoke(provider) : null);
								strFormatted = this.getFormattedString(propertyType, value, propertyDbColumnNames[i]);
								// A null result means the column is handled elsewhere, for example
								// PROVIDER_ID as a many-to-one; it is then not compared.
								if (strFormatted != null) {
									if (!StringUtils.equals(strFormatted, ahItem.getDescription()) || !StringUtils.equals(strFormatted, ahItem.getName())) {
										// Birth dates are parsed with yyyy-MM-dd. Every other
										// date-valued answer is parsed with MM-dd-yyyy.
										String dateFormatPattern = StringUtils.equalsIgnoreCase("BIRTH_DT", propertyDbColumnNames[i]) ? "yyyy-MM-dd": "MM-dd-yyyy";
										String beforeValue = this.getAnswerDisplayText(model, classPropertyNames[i], ahItem.getName(), beforeBirthSubmitCd, dateFormatPattern);
										// The new birth date is displayed with the patient's
										// current submit code. For a provider, FULL_DATE is used.
										String afterValue = this.getAnswerDisplayText(model, classPropertyNames[i], strFormatted, isPatientType && (patient != null) ? patient.getBirthDateSubmitCode() : BirthdateSubmitCode.FULL_DATE.getValue(), dateFormatPattern);
										// A difference is recorded only when the display text
										// differs, so two raw values that display the same produce
										// no entry.
										if (!StringUtils.equals(beforeValue, afterValue)){
											// Entry layout: [0] old display text, [1] new raw
											// value, [2] field label, [3] new display text.
											// populateAssessmentHistoryCollectionForUpdate
											// compares [0] with [1].
											changedCollection.put(propertyDbColumnNames[i], new String[] {beforeValue,
											                                                              strFormatted, this.getFieldDisplayName(model, classPropertyNames[i]), afterValue});
										}
										// A raw change to the birth submit code is always
										// recorded, even when its display text is unchanged. It
										// replaces any entry put just above for the same column.
										if (StringUtils.equalsIgnoreCase("BIRTH_SUBMIT_CODE", propertyDbColumnNames[i])) {
											changedCollection.put(
												propertyDbColumnNames[i], new String[] {beforeBirthSubmitCd, strFormatted,
											                                                Messages.AssessmentHistoryMetaData_fieldDisplayName_label, strFormatted});
										}
									}
								}
							} catch (Exception e) {
								String msg = MessageFormat.format(
									"Unable to get the assessment history for the object {0} with property name {1} and its corresponding column of {2}. Or it isn't being handled correctly.", clazz.getName(),
										classPropertyNames[i], propertyDbColumnNames[i]);
								LogUtils.log(msg, getClass().getPackage().getName(), e);
								throw new HibernateException(msg);
							}
							// Once a column has been compared against its history row, it is no
							// longer treated as new.
							leftOverPropertyDbColumnNames.remove(propertyDbColumnNames[i]);
							// Only the first history row with a matching code is compared for each
							// column.
							break;
						}
					} else {
						// ahItemQcode is cleared on a mismatch and is otherwise unused after the
						// loop.
						ahItemQcode = null;
					}
				}
			}
			if (!leftOverPropertyDbColumnNames.isEmpty()) {
				this.getChangedData(singleTableEntityPersister, changedCollection, model, pojo, classPropertyNames, propertyDbColumnNames,
						leftOverPropertyDbColumnNames, beforeBirthSubmitCd);
			}
		}
	}

	/**
	 * Call this to obtain the changed data from the object passed in.  This is for the object's properties for which an entry couldn't be
	 * found in the assessment history collection.  This means that we're going to add the assessment history entries for those records.
	 *
	 * @param singleTableEntityPersister - the database meta data
	 * @param changedCollection - the map to hold the contents of the data that changed
	 * @param model - the model used to obtain the question descriptions needed to process the changed items.
	 * @param pojo - the object that houses the database's data.
	 * @param propertyMemberNames - the names of those properties
	 * @param propertyDbColumnNames - the names of those columns
	 * @param leftOverPropertyDbColumnNames - the list of columns that'll be added to the assessment history
	 * @param birthSubmitCd - the birth date submit code from the assessment history, or null if there is none.
	 * @throws HibernateException
	 */
	private void getChangedData(final SingleTableEntityPersister singleTableEntityPersister, SortedMap<String, String[]> changedCollection,
			final Model model, final Object pojo, final String[] propertyMemberNames, final String[] propertyDbColumnNames,
			final SortedSet<String> leftOverPropertyDbColumnNames, String birthSubmitCd) throws HibernateException {
		// These columns have no history row, so the old value is reported as "" and every
		// non-blank current value is listed as a change.
		if (!leftOverPropertyDbColumnNames.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			Class<?> clazz = pojo.getClass();
			boolean isPatientType = pojo instanceof Patient;
			boolean isProviderType = pojo instanceof Provider;
			Provider provider = isProviderType ? (Provider) pojo : null;
			Patient patient = isPatientType ? (Patient) pojo : null;
			String dbColumnName = null;
			Iterator<String> strIter;
			Method worker = null;
			Object value = null;
			String strFormatted = null;
			Type propertyType = null;
			for (int i = 0; i < propertyDbColumnNames.length; i++) {
				strIter = leftOverPropertyDbColumnNames.iterator();
				while (strIter.hasNext()) {
					dbColumnName = strIter.next();
					// Column names are matched ignoring case, but the map key is the left-over
					// name exactly as stored.
					if (StringUtils.equalsIgnoreCase(propertyDbColumnNames[i], dbColumnName)) { // found a match
						propertyType = singleTableEntityPersister.getPropertyType(propertyMemberNames[i]);
						try {
							sb.delete(0, sb.length());
							worker = clazz.getMethod(sb.append("get").append(StringUtils.capitalize(propertyMemberNames[i])).toString());
							value = isPatientType ? worker.invoke(patient) : (isProviderType ? worker.invoke(provider) : null);
							strFormatted = this.getFormattedString(propertyType, value, propertyDbColumnNames[i]);
							// Blank current values produce no entry, but the column is still
							// removed from the left-over set.
							if (StringUtils.isNotBlank(strFormatted)) {
								changedCollection.put(
									dbColumnName, new String[] {
									                            "", strFormatted, //$NON-NLS-1$
									                            this.getFieldDisplayName(model, propertyMemberNames[i]),
									                            this.getAnswerDisplayText(model, propertyMemberNames[i], strFormatted, birthSubmitCd, "yyyy-MM-dd")});//$NON-NLS-1$
							}
							// Removing the matched name lets later passes of the outer loop skip
							// it.
							strIter.remove();
						} catch (Exception e) {
							String msg = MessageFormat.format("Unable to create the assessment history for the object {0} with property name {1} and its corresponding column of {2}.", clazz
									.getName(), propertyMemberNames[i], propertyDbColumnNames[i]);
							LogUtils.log(msg, getClass().getPackage().getName(), e);
							throw new HibernateException(msg);
						}
					}
				}
				sb.delete(0, sb.length());
			}
		}
	}

	/**
	 * @param model
	 * @param pojoPropertyName
	 * @return the field's display name
	 */
	private String getFieldDisplayName(Model model, String pojoPropertyName) {
		// formId is null when the property has no form mapping. No question then matches, and ""
		// is returned.
		String formId = this.pojoPropertyToFormFieldMapping.get(StringUtils.upperCase(pojoPropertyName));
		String fieldDisplayName = null;
		search:
			for (Category cat : model.getCategory()) {
				for (Question question : cat.getQuestion()) {
					if (StringUtils.equalsIgnoreCase(question.getName(), formId)) {
						fieldDisplayName = question.getDescription();
						break search;
					}
				}
			}

		return fieldDisplayName != null ? fieldDisplayName : "";
	}

	/**
	 * @param model
	 * @param pojoPropertyName
	 * @param values
	 * @param birthSubmitCd 
	 * @param datePattern 
	 * @return the answer's display text
	 * @throws ParseException 
	 */
	private String getAnswerDisplayText(Model model, String pojoPropertyName, String values, String birthSubmitCd, String datePattern) throws ParseException {
		String formId = this.pojoPropertyToFormFieldMapping.get(StringUtils.upperCase(pojoPropertyName));
		EList<Answer> fieldDisplayAnswers = null;
		StringBuilder answerDisplay = new StringBuilder();
		search:
			for (Category cat : model.getCategory()) {
				for (Question question : cat.getQuestion()) {
					if (StringUtils.equalsIgnoreCase(question.getName(), formId)) {
						fieldDisplayAnswers = question.getAnswer();
						// Checkbox values are comma-separated answer names, for example "A,C",
						// which is displayed as "<desc A>, <desc C>".
						if (Display.CHECKBOX == question.getDisplayType() || Display.CHECKBOX_2STATE == question.getDisplayType() ||
								Display.CHECKBOX_OSTATE == question.getDisplayType()) {
							for (Answer answer : fieldDisplayAnswers) {
								// Any "|NA" marker anywhere in the value makes the whole field
								// display as "Not Assessed", whatever other answers it holds.
								if (StringUtils.contains(values, "|NA")) {
									answerDisplay.append("Not Assessed");
									break;
								}
								StrTokenizer st = new StrTokenizer(values, ",");
								while (st.hasNext()) {
									if (StringUtils.equalsIgnoreCase(st.nextToken(), answer.getName())) {
										// A separator is added only after some text has been
										// appended. The check is on length greater than 1, not
										// greater than 0.
										if (answerDisplay.length() > 1) {
											answerDisplay.append(", ");
										}
										answerDisplay.append(answer.getDescription());
										break;
									}
								}
							}
						} else if (Display.COMBO.equals((question.getDisplayType()))) {
							for (Answer answer : fieldDisplayAnswers) {
								// Combo answers are matched exactly and case-sensitively, unlike
								// the checkbox tokens.
								if (StringUtils.equals(values, answer.getName())) {
									answerDisplay.append(answer.getDescription());
								}
							}
						} else if(Display.BIRTH.equals((question.getDisplayType()))) {
							// Without a submit code the stored birth string is shown as is. With
							// one, it is parsed with datePattern, so a string in the wrong pattern
							// throws ParseException.
							if(birthSubmitCd != null)
								return birthdateFormat.getDisplayFormattedDateString(birthdateFormat.getDateFromString(values, datePattern), birthSubmitCd);
							else
								return values;
						} else {
							return values;
						}
						// Only the first question with a matching form id is used.
						break search;
					}
				}
			}

		return answerDisplay.toString();
	}

	/**
	 * Call this to obtain a string representation of the passed in value.
	 *
	 * @param propType - the type so we can determine how to format the string
	 * @param value - the value to format
	 * @param propertyColumnName - the name of the database column that's used as a secondary validation
	 * @return String - the formtted value as a string
	 */
	private String getFormattedString(final Type propType, final Object value, final String propertyColumnName) {
		String strFormatted = null;
		StringBuilder sb = new StringBuilder();
		// Null values become "" for every type except many-to-one PROVIDER_ID, which returns null
		// so that callers can tell it apart from an empty value.
		if ((propType instanceof StringType) || (propType instanceof TextType)) {
			strFormatted = value != null ? value.toString() : "";
		} else if (propType instanceof CharacterType) {
			strFormatted = value != null ? ((Character) value).toString() : "";
		} else if (propType instanceof DateType) {
			// BIRTH_DT is written with the birthdate formatter's database format. Other dates use
			// ISO yyyy-MM-dd.
			if (StringUtils.equalsIgnoreCase(propertyColumnName, "BIRTH_DT")) {
				strFormatted = value != null ? (this.birthdateFormat.getDbFormattedDateString((Date) value)) : ""; //$NON-NLS-1$
			} else {
				strFormatted = value != null ? DateFormatUtils.ISO_DATE_FORMAT.format(value) : ""; //$NON-NLS-1$
			}
		} else if (propType instanceof TimeType) {
			strFormatted = value != null ? DateFormatUtils.ISO_DATE_FORMAT.format(value) : ""; //$NON-NLS-1$
		} else if (propType instanceof TimestampType) {
			// Timestamps are written to the second, for example 2001-02-03 04:05:06. Milliseconds
			// are dropped, so values differing only in milliseconds compare equal.
			strFormatted = value != null ? FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss").format(value) : ""; //$NON-NLS-1$
		} else if (propType instanceof IntegerType) {
			strFormatted = value != null ? ((Integer) value).toString() : "";
		} else if (propType instanceof LongType) {
			strFormatted = value != null ? ((Long) value).toString() : "";
		} else if (propType instanceof DoubleType) {
			strFormatted = value != null ? ((Double) value).toString() : "";
		} else if (propType instanceof FloatType) {
			strFormatted = value != null ? ((Float) value).toString() : "";
		} else if (propType instanceof ByteType) {
			strFormatted = value != null ? ((Byte) value).toString() : "";
		} else if (propType instanceof BinaryType) {
			// Byte arrays are written as a bracketed list of numbers, for example [1, 2, 3].
			strFormatted = value != null ? Arrays.toString((byte[]) value) : "";
		} else if (propType instanceof BooleanType) {
			// The value's text is reparsed as a boolean, so any text other than "true" (ignoring
			// case) becomes "false".
			strFormatted = value != null ? String.valueOf(Boolean.parseBoolean(value.toString())) : "";
		} else if (propType instanceof ShortType) {
			strFormatted = value != null ? ((Short) value).toString() : "";
		} else if (propType instanceof BigDecimalType) {
			// toPlainString avoids exponent notation, for example 1E+3 becomes "1000".
			strFormatted = value != null ? new BigDecimal(value.toString()).toPlainString() : "";
		} else if (propType instanceof BigIntegerType) {
			strFormatted = value != null ? new BigInteger(value.toString()).toString() : "";
		} else if (propType instanceof ManyToOneType) {
			// PROVIDER_ID is left null here; processAssessmentHistoryDataFromPojo fills it with
			// the provider's id.
			if (!StringUtils.equalsIgnoreCase("PROVIDER_ID", propertyColumnName)) { // we handle this separately.
				strFormatted = value != null ? value.toString() : "";
			}
		} else if (propType instanceof CustomType) {
			if (StringUtils.equalsIgnoreCase(propertyColumnName, "BIRTH_DT")) {
				try {
					// If the custom birth date value is not a Date, the cast fails and its
					// toString is used instead.
					strFormatted = value != null ? (this.birthdateFormat.getDbFormattedDateString((Date) value)) : ""; //$NON-NLS-1$
				} catch (Exception e) {
					strFormatted = value != null ? value.toString() : "";
				}
			} else if (StringUtils.equalsIgnoreCase("SOCIAL_SEC_NUMBER", propertyColumnName)) {
				if (value == null || StringUtils.indexOf(String.valueOf(value), "-") == 3 && StringUtils.indexOf(String.valueOf(value), "-") == 6) {
					strFormatted = value != null ? value.toString() : "";
				} else {
					// Dashes are stripped and then put back in 3-2-rest form, for example
					// "123456789" becomes "123-45-6789".
					strFormatted = StringUtils.remove(String.valueOf(value), "-");
					sb.append(StringUtils.substring(strFormatted, 0, 3)).append("-").append(StringUtils.substring(strFormatted, 3, 5)).append("-")
							.append(StringUtils.substring(strFormatted, 5));
					strFormatted = sb.toString();
					sb.delete(0, sb.length());
				}
			} else {
				strFormatted = value != null ? value.toString() : "";
			}
		} else {
			strFormatted = value != null ? value.toString() : "";
			// Unknown Hibernate types still fall back to toString. They are logged at level 4.
			LogUtils.log(MessageFormat.format("Unexpected Hibernate Type encountered {0} for column name {1}.", ((Object) propType).getClass()
					.getName(), propertyColumnName), getClass().getPackage().getName(), 4);
		}
		return strFormatted;
	}

	/**
	 * Get the names of the property members for the single table entity persister object that are encrypted
	 *
	 * @param singleTableEntityPersister - the database meta data
	 * @return String[] - the array of pojo field names in a String object, length is zero if none found
	 */
	public String[] getEncryptedPojoFieldNames(final SingleTableEntityPersister singleTableEntityPersister) {
		Assert.isNotNull(singleTableEntityPersister);
		Type[] propertyTypes = singleTableEntityPersister.getPropertyTypes();
		String[] memberNames = singleTableEntityPersister.getPropertyNames();
		List<String> encryptedMemberNames = new ArrayList<String>();
		for (int i = 0; i < memberNames.length && i < propertyTypes.length; i++) {
			// A property counts as encrypted when its Hibernate type name contains "Encrypted",
			// ignoring case.
			if (StringUtils.containsIgnoreCase(propertyTypes[i].getName(), "Encrypted")) {
				encryptedMemberNames.add(memberNames[i]);
			}
		}
		return encryptedMemberNames.toArray(new String[0]);
	}

	/**
	 * Call this to obtain the names of the property columns in the array.
	 *
	 * @param singleTableEntityPersister - the pojo's meta data
	 * @return String[] - the array of property column names, length is zero if none found
	 */
	public String[] getPropertyColumnNames(final SingleTableEntityPersister singleTableEntityPersister) {
		Assert.isNotNull(singleTableEntityPersister);
		String[] propertyColumnNames = new String[singleTableEntityPersister.getPropertyNames().length];
		String[] oneItem = null;
		for (int i = 0; i < singleTableEntityPersister.getPropertyNames().length; i++) {
			oneItem = singleTableEntityPersister.getPropertyColumnNames(i);
			// Only the first column of a multi-column property is kept, so the array stays
			// index-aligned with getPropertyNames().
			propertyColumnNames[i] = StringHelper.unquote(oneItem[0]);
			oneItem = null;
		}
		return propertyColumnNames;
	}

	/**
	 * Call this to determine if the itemId is in the list.
	 *
	 * @param list - the collection to search through for the itemId
	 * @param itemId - the id to search for
	 * @return boolean - true if the item is found false if not
	 */
	private boolean isInIt(final String[] list, final String itemId) {
		// A null list matches nothing, so nothing is ignored.
		if (list == null) {
			return false;
		}
		boolean foundIt = false;
		for (String listItem : list) {
			if (StringUtils.equalsIgnoreCase(listItem, itemId)) {
				foundIt = true;
				break;
			}
		}
		return foundIt;
	}

	/**
	 *
	 * Call this to populate the assessment history collection for update purposes from the system.
	 *
	 * @param assessmentHistoryCollection - the master assessment history collection
	 * @param itemsToBeUpdated - items that are to be updated
	 * @param ignoreTheseColumnNames - those items to ignore
	 * @param changedItems - the collection of items that have changed values.
	 * @return boolean - true there are updates false if not
	 */
	private boolean populateAssessmentHistoryCollectionForUpdate(Set<AssessmentHistory> assessmentHistoryCollection,
			Set<AssessmentHistory> itemsToBeUpdated, final String[] ignoreTheseColumnNames, final SortedMap<String, String[]> changedItems) {
		Map.Entry<String, String[]> changedEntry = null;
		AssessmentHistory ahItem = null;
		String[] values = null;
		List<Map.Entry<String, String[]>> leftOverItems = new ArrayList<Map.Entry<String, String[]>>();
		Iterator<Map.Entry<String, String[]>> changedIter,
		changedIter1;
		Iterator<AssessmentHistory> ahIter;
		// This removes ignored keys from the caller's changedItems map itself, not from a copy.
		changedIter = changedItems.entrySet().iterator();
		while (changedIter.hasNext()) {
			changedEntry = changedIter.next();
			if (this.isInIt(ignoreTheseColumnNames, changedEntry.getKey())) {
				changedIter.remove();
			} else {
				leftOverItems.add(changedEntry);
			}
		}
		changedEntry = null;
		boolean isUpdated = false;
		changedIter1 = changedItems.entrySet().iterator();
		while (changedIter1.hasNext()) {
			changedEntry = changedIter1.next();
			ahIter = itemsToBeUpdated.iterator();
			while (ahIter.hasNext()) {
				ahItem = ahIter.next();
				if (StringUtils.equalsIgnoreCase(changedEntry.getKey(), ahItem.getQuestionCode())) {
					values = changedEntry.getValue();
					// An entry with a null or empty array is skipped. An entry also needs at least
					// two elements, because [0] and [1] are compared below.
					if (values == null || values.length == 0) {
						continue;
					}
					if (!StringUtils.equals(values[0], values[1])) {
						// An entry that matches an existing row and has a differing value is not
						// re-created as a new row below.
						leftOverItems.remove(changedEntry);
						if (this.isInIt(ignoreTheseColumnNames, ahItem.getQuestionCode())) {
							ahIter.remove();
							continue;
						} else if (values != null && StringUtils.isBlank(values[1])) {
							ahIter.remove();
							continue;
						}
						ahItem.setName(values[1]);
						ahItem.setDescription(values[1]);
						isUpdated = true;
						// Each changed entry updates at most one history row.
						break;
					}
				}
			}
		}
		if (!leftOverItems.isEmpty()) {
			String key = null;
			ListIterator<Map.Entry<String, String[]>> loIter = leftOverItems.listIterator();
			while (loIter.hasNext()) {
				changedEntry = loIter.next();
				values = changedEntry.getValue();
				key = changedEntry.getKey();
				if (StringUtils.length(key) == 0 || values == null || values.length == 0) {
					continue;
				}
				// Entries that matched no existing row become new rows. A blank new value here
				// makes createAssessmentHistoryRecord throw IllegalArgumentException.
				itemsToBeUpdated.add(this.createAssessmentHistoryRecord(key, values[1]));
				isUpdated = true;
			}
		}
		// The rows updated or created here are added back to the master collection, which the
		// caller has already emptied of the rows being replaced.
		assessmentHistoryCollection.addAll(itemsToBeUpdated);
		return isUpdated;
	}

	/**
	 * Call this to obtain the collection of AssessmentHistory objects from the assessment form data
	 *
	 * @param cmd - the entity's meta data
	 * @param xmlData - the data collected by the plugin.
	 * @return Set - the set of AssessmentHistory objects
	 * @throws HibernateException
	 */
	private Set<AssessmentHistory> processAssessmentHistoryDataFromAssessmentFormData(final ClassMetadata cmd, final Map<String, String> xmlData)
			throws HibernateException {
		// A null or empty map returns an empty set before the metadata is checked.
		if (xmlData == null || xmlData.isEmpty()) {
			return new TreeSet<AssessmentHistory>();
		}
		Set<AssessmentHistory> ahCol = new TreeSet<AssessmentHistory>();
		if (cmd instanceof SingleTableEntityPersister) {
			SingleTableEntityPersister persister = (SingleTableEntityPersister) cmd;

			int propertyColumnNamesCnt = persister.getPropertyNames().length;
			String[] propertyColumnNames = new String[propertyColumnNamesCnt];
			String[] oneItem = null;
			for (int i = 0; i < propertyColumnNamesCnt; i++) {
				oneItem = persister.getPropertyColumnNames(i);
				propertyColumnNames[i] = StringHelper.unquote(oneItem[0]);
				oneItem = null;
			}

			String[] propertyNames = cmd.getPropertyNames();
			Type propType = null;
			String strFormatted = null;
			String value = null;
			String itemId = null;
			StringBuilder sb = new StringBuilder();

			for (int i = 0; i < propertyColumnNames.length && i < propertyNames.length; i++) {
				propType = cmd.getPropertyType(propertyNames[i]);
				try {
					// Columns in either the patient list or the provider list are skipped here,
					// whichever entity cmd describes.
					if (this.isInIt(this.ignoreThesePatientColumnNames, propertyColumnNames[i])
							|| this.isInIt(this.ignoreTheseProviderColumnNames, propertyColumnNames[i])) {
						continue;
					}
					itemId = this.pojoPropertyToFormFieldMapping.get(StringUtils.upperCase(propertyNames[i]));
					if (itemId == null) {
						continue;
					}
					// A missing key means that field has no row, except A1000, which is built from
					// separate per-answer keys below.
					value = xmlData.get(itemId);
					// if you get this object to return a null value then you have (1) changed the mapping or (2) there's no data on that field.
					if (value != null) {
						strFormatted = this.getFormattedString(propType, value, propertyColumnNames[i]);
						// A0900 arrives as yyyyMMdd, yyyyMM or yyyy. It is rearranged to
						// MM-dd-yyyy with blank unknown parts, for example "19450312" becomes
						// "03-12-1945", "194503" becomes "03-  -1945", and "1945" becomes "  -
						// -1945". Any other length passes an empty string to the calculator.
						if (StringUtils.equalsIgnoreCase("A0900", itemId)) {
							int valueLngth = StringUtils.length(value);
							sb.delete(0, sb.length());
							if (valueLngth == 8) {
								sb.append(StringUtils.substring(value, 4, 6)).append("-").append(StringUtils.substring(value, 6, 8)).append("-")
										.append(StringUtils.substring(value, 0, 4));
							} else if (valueLngth == 6) {
								sb.append(StringUtils.substring(value, 4, 6)).append("-  ").append("-").append(StringUtils.substring(value, 0, 4));
							} else if (valueLngth == 4) {
								sb.append("  -  -").append(value);
							}
							BirthdateCalculator birthdateCalculator = new BirthdateCalculator();
							birthdateCalculator.calculateBirthDate(sb.toString(), ProductUtil.getActiveProduct());

							strFormatted = birthdateCalculator.getBirthdate();
							Date srcDt = this.birthdateFormat.getDateFromString(strFormatted, "MM-dd-yyyy");
							strFormatted = this.birthdateFormat.getDbFormattedDateString(srcDt);
							// The calculated submit code is stored as its own BIRTH_SUBMIT_CODE
							// row, which getChangedData reads when displaying birth dates.
							if (StringUtils.isNotBlank(birthdateCalculator.getBirthdateSubmitCode())) {
								AssessmentHistory ahItem = this.createAssessmentHistoryRecord("BIRTH_SUBMIT_CODE",
										birthdateCalculator.getBirthdateSubmitCode());
								if (ahItem != null) {
									ahCol.add(ahItem);
								}
							}
						}

						if (StringUtils.isNotBlank(strFormatted)) {
							ahCol.add(this.createAssessmentHistoryRecord(propertyColumnNames[i], strFormatted));
						}
					}
					// This runs even when the A1000 key itself is absent, because checkbox answers
					// are stored under "A1000" plus the answer name.
					if (StringUtils.equalsIgnoreCase("A1000", itemId)) { // handle the checkboxes as they need special technique.
						Model model = null;
						org.brinorel.qms.project.Model projMod = null;
						for (org.brinorel.qms.project.Model theProjectModel : ProjectUtils.getProject().getModel()) {
							// The question definitions come from the project model named exactly
							// "Resident".
							if (StringUtils.equals(theProjectModel.getName(), "Resident")) {
								projMod = theProjectModel;
								break;
							}
						}
						PluginResourceManager prm = new PluginResourceManager();
						model = prm.loadModel(projMod);
						StringBuilder checkBoxItemIdBuilder = new StringBuilder();
						StringBuilder valueBuilder = new StringBuilder();
						search:
							for (Category catModel : model.getCategory()) {
								for (Question quesModel : catModel.getQuestion()) {
									if (StringUtils.equalsIgnoreCase(quesModel.getName(), "A1000")) {
										for (Answer ansModel : quesModel.getAnswer()) {
											checkBoxItemIdBuilder.append("A1000").append(ansModel.getName());
											value = xmlData.get(checkBoxItemIdBuilder.toString());
											// "-" marks an answer as not assessed and "1" marks it
											// as checked. With answers A and B, this gives
											// "A,B|NA", the form getAnswerDisplayText expects.
											if (StringUtils.equals("-", value)) {
												valueBuilder.append(ansModel.getName()).append("|NA").append(",");
											} else if (StringUtils.equals("1", value)) {
												valueBuilder.append(ansModel.getName()).append(",");
											}
											checkBoxItemIdBuilder.delete(0, checkBoxItemIdBuilder.length());
										}
										if (StringUtils.endsWith(valueBuilder.toString(), ",")) {
											strFormatted = valueBuilder.substring(0, valueBuilder.length() - 1); // don't want the last ","
										} else {
											strFormatted = valueBuilder.toString();
										}
										valueBuilder.delete(0, valueBuilder.length());
										break search;
									}
								}
							}
						if (StringUtils.isNotBlank(strFormatted)) {
							ahCol.add(this.createAssessmentHistoryRecord(propertyColumnNames[i], strFormatted));
						}
					}
				} catch (Throwable t) {
					String msg = MessageFormat.format("Unable to populate the assessment history for itemId={0} with value={1} from the assessment form data.", itemId,
							value);
					LogUtils.log(msg, getClass().getPackage().getName(), t);
					throw new HibernateException(msg);
				} finally {
					// These are reset every iteration so that a value from one property cannot
					// carry into the next.
					propType = null;
					value = null;
					strFormatted = null;
				}
			}
			return ahCol;
		} else {
			return ahCol;
		}
	}

	/**
	 * Call this to obtain the collection of AssessmentHistory objects.
	 *
	 * @param cmd - the entity's meta data
	 * @param pojo - the object to process data from
	 * @return Set - the set of AssessmentHistory objects
	 * @throws HibernateException
	 */
	private Set<AssessmentHistory> processAssessmentHistoryDataFromPojo(final ClassMetadata cmd, final Object pojo) throws HibernateException {
		StringBuilder sb = new StringBuilder();
		Set<AssessmentHistory> ahCol = new TreeSet<AssessmentHistory>();
		if (cmd instanceof SingleTableEntityPersister) {
			SingleTableEntityPersister persister = (SingleTableEntityPersister) cmd;

			// only the first column of each property is used
			String[] propertyColumnNames = new String[persister.getPropertyNames().length];
			String[] oneItem = null;
			for (int i = 0; i < persister.getPropertyNames().length; i++) {
				oneItem = persister.getPropertyColumnNames(i);
				propertyColumnNames[i] = StringHelper.unquote(oneItem[0]);
				oneItem = null;
			}

			Method worker = null;
			Object value = null;
			String strFormatted = null;
			Type propType = null;
			String[] propertyNames = cmd.getPropertyNames();
			// If names and columns differ in length, no rows are produced at all.
			for (int i = 0; i < propertyColumnNames.length && i < propertyNames.length && propertyNames.length == propertyColumnNames.length; i++) {
				propType = cmd.getPropertyType(propertyNames[i]);
				try {
					boolean isPatientType = pojo instanceof Patient;
					boolean isProviderType = pojo instanceof Provider;
					if (((isPatientType && this.isInIt(this.ignoreThesePatientColumnNames, propertyColumnNames[i])) || (isProviderType && this
							.isInIt(this.ignoreTheseProviderColumnNames, propertyColumnNames[i])))) {
						continue;
					}
					if (isPatientType) {
						Class<Patient> residentClass = Patient.class;
						Patient resident = (Patient) pojo;
						sb.delete(0, sb.length());
						worker = residentClass.getMethod(sb.append("get").append(StringUtils.capitalize(propertyNames[i])).toString());
						value = worker.invoke(resident);
						// For the provider column, the provider's id is stored in place of the
						// entity's text.
						if (propType instanceof ManyToOneType) { // always assume it's the pk id if there's a many to one.
							if (StringUtils.equalsIgnoreCase("PROVIDER_ID", propertyColumnNames[i])) { // we handle this separately.
								strFormatted = value != null ? resident.getProvider().getId() : "";
							}
						}
					} else if (isProviderType) {
						Class<Provider> providerClass = Provider.class;
						sb.delete(0, sb.length());
						worker = providerClass.getMethod(sb.append("get").append(StringUtils.capitalize(propertyNames[i])).toString());
						value = worker.invoke(pojo);
					}
					// strFormatted is null here unless the provider id was just set, because the
					// finally block resets it each time.
					if (strFormatted == null) {
						strFormatted = this.getFormattedString(propType, value, propertyColumnNames[i]);
					}
					// Null property values never produce a row, even when formatting would give
					// text.
					if (value != null && StringUtils.isNotBlank(strFormatted)) {
						ahCol.add(this.createAssessmentHistoryRecord(propertyColumnNames[i], strFormatted));
					}
				} catch (Throwable t) {
					String msg = MessageFormat.format("Unable to populate the assessment history for the object {0} with property name {1} and its corresponding column of {2}.", pojo.getClass().getName(), propertyNames[i], propertyColumnNames[i]);
					LogUtils.log(msg, getClass().getPackage().getName(), t);
					throw new HibernateException(msg);
				} finally {
					propType = null;
					worker = null;
					value = null;
					strFormatted = null;
				}
			}
			return ahCol;
		} else {
			return ahCol;
		}
	}

	/**
	 * Call this to update the assessment history to be in synch with the changes between the assessment history collection and the pojo object.
	 *
	 * @param assessmentHistoryCollection
	 * @param changedItems
	 * @param pojo
	 * @return boolean - true when there's an update false otherwise
	 * @throws HibernateException
	 */
	public boolean updateAssessmentHistoryCollection(Set<AssessmentHistory> assessmentHistoryCollection, SortedMap<String, String[]> changedItems,
			Object pojo) throws HibernateException {
		Assert.isNotNull(assessmentHistoryCollection);
		Assert.isNotNull(changedItems);
		// With no changes, the method returns before pojo is checked and leaves the collection
		// untouched.
		if (changedItems.isEmpty()) {
			return false;
		}
		Assert.isNotNull(pojo);
		if (!(pojo instanceof Patient) && !(pojo instanceof Provider)) {
			StringBuilder sb = new StringBuilder();
			sb.append("Only classes of type ").append(Patient.class.getName()).append(" or ").append(Provider.class.getName())
					.append(" are assessment history items.");
			throw new IllegalArgumentException(sb.toString());
		}
		ClassMetadata cmdEntity;
		SessionFactory sf = Activator.getDefault().getSessionFactory();
		cmdEntity = null;
		SortedSet<AssessmentHistory> dontUpdateThese = new TreeSet<AssessmentHistory>();
		SortedSet<AssessmentHistory> updateThese = new TreeSet<AssessmentHistory>();
		boolean isPatientType = pojo instanceof Patient;
		boolean isProviderType = pojo instanceof Provider;

		// need to handle the patient
		cmdEntity = sf.getClassMetadata(Patient.class);
		if (cmdEntity instanceof SingleTableEntityPersister) {
			SingleTableEntityPersister patientPersister = (SingleTableEntityPersister) cmdEntity;
			String[] patientColumnNames = this.getPropertyColumnNames(patientPersister);
			// Rows belonging to the pojo's own table go to updateThese, and the other table's rows
			// are kept unchanged.
			this.getAssessmentHistoryItems(this.ignoreThesePatientColumnNames, patientColumnNames, assessmentHistoryCollection, isPatientType ? updateThese : dontUpdateThese);
			cmdEntity = null;
		}

		// need to handle provider.
		cmdEntity = sf.getClassMetadata(Provider.class);
		if (cmdEntity instanceof SingleTableEntityPersister) {
			SingleTableEntityPersister providerPersister = (SingleTableEntityPersister) cmdEntity;
			String[] providerColumnNames = this.getPropertyColumnNames(providerPersister);
			this.getAssessmentHistoryItems(this.ignoreTheseProviderColumnNames, providerColumnNames, assessmentHistoryCollection,
					isProviderType ? updateThese : dontUpdateThese);
			cmdEntity = null;
		}

		// we need to reset the existing master list of assessment history items to hold all of the assessment history
		// that we're not going to be updating plus those given in the parameter.
		assessmentHistoryCollection.clear();
		assessmentHistoryCollection.addAll(dontUpdateThese);

		// we're now done with the content of dontUpdateThese.
		dontUpdateThese.clear();

		// The patient, provider or combined ignore list is chosen by the pojo's type.
		boolean isUpdated = this.populateAssessmentHistoryCollectionForUpdate(assessmentHistoryCollection, updateThese,
				isPatientType ? this.ignoreThesePatientColumnNames : (isProviderType ? this.ignoreTheseProviderColumnNames : this.ignoreTheseDbColumnNames),
				changedItems);
		updateThese.clear();
		return isUpdated;
	}
}
