package com.eldano.jraven.dao.metadata;

import com.eldano.qutf.admin.text.birthdate.BirthdateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.text.StrTokenizer;
import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.common.util.EList;
import org.hibernate.SessionFactory;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.persister.entity.SingleTableEntityPersister;
import org.hibernate.util.StringHelper;
import org.brinorel.cart.dao.Activator;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.SecurityRole;
import org.brinorel.cart.exception.ExceptionHandler;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Category;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.datamodel.Row;
import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.ui.model.attribute.editor.ChoiceLight;
import org.brinorel.qms.ui.model.attribute.editor.PhoneFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;
import org.brinorel.qms.ui.model.attribute.editor.SSNFieldEditor;

/**
 * Defines a set of methods to implement in order to get a Map of changed study data from the POJO.  However, the details
 * on how to get the changed data will vary based on the POJO type.
 * 
 *
 */
public abstract class AbstractPojoMetaData {

	/**
	 * The EMF (Eclipse Modeling Framework) topic model instance.  It is an important structural element 
	 * used to associate a POJO field data to the correct CART form field identifier.  It will be used 
	 * to provide additional information about the CART form field identifier as well.
	 */
	protected Model model = null;

	/**
	 * Contains all of the QMS custom widgets used to show and capture CART form field values in a topic
	 */
	protected Map<String, PropertyEditor> propertyEditors = null;

	/**
	 * We don't need to bother with these columns, as it does not contain anything of use 
	 */
	protected final String[] ignoreTheseDbColumnNames = {"CREATE_DATE", "CREATE_USER", "UPDATE_DATE", "UPDATE_USER"};
	
	/**
	 * Sometimes the field names are not the same between the topic and the database tables.  
	 * When this situation arises, then a mapping must be provided within the respective 
	 * sub-classes to ensure the field names map one to the other.  
	 */
	protected final Map<String, String> formFieldToPojoPropertyMapping = new HashMap<String, String>();

	/**
	 * We do not allow this class to be instantiated directly as there is a model that must be initialized 
	 * through the public constructor so we can know that the model will be there in the sub-class.
	 */
	@SuppressWarnings("unused")
	private AbstractPojoMetaData() {};

	/**
	 * @param currentTopicModel
	 * @param existingPropertyEditors
	 */
	public AbstractPojoMetaData(Model currentTopicModel, Map<String, PropertyEditor> existingPropertyEditors) {
		model = currentTopicModel;
		propertyEditors = existingPropertyEditors;
	}

	/**
	 * Builds the display text for the value of the CART form field, based on its display type in the topic model.
	 * @param formFieldItemId
	 * @param values
	 * @param birthSubmitCd
	 * @return fieldDisplayValue
	 * @throws ParseException 
	 */
	protected final String getAnswerDisplayText(String formFieldItemId, Object values, String birthSubmitCd) throws java.text.ParseException {
		// A null value yields an empty display string before the model is searched, so every case
		// below may call values.toString() without a null check.
		if (values == null) 
		{
			return "";
		}
		EList<Answer> fieldDisplayAnswers = null;
		StringBuilder answerDisplay = new StringBuilder();
		// Only the first question whose name matches formFieldItemId, ignoring case, is used; if
		// none matches the result is an empty string.
		categories: for (Category cat:model.getCategory())
		{
			for (Question question:cat.getQuestion())
			{
				if (StringUtils.equalsIgnoreCase(question.getName(), formFieldItemId))
				{
					fieldDisplayAnswers = question.getAnswer();
					switch (question.getDisplayType())
					{
						case BIRTH:
						{
							if (birthSubmitCd != null)
							{
								BirthdateFormat bdFormat = new BirthdateFormat();
								try 
								{
									if (values instanceof Date)
									{
										answerDisplay.append(bdFormat.getDisplayFormattedDateString((Date)values, birthSubmitCd));
									}
									else if (values instanceof String) 
									{
										// A string in database form such as 2001-03-15 is parsed
										// with the fixed pattern; any other string is parsed with
										// the display pattern chosen by birthSubmitCd.
										if (values.toString().matches("\\d{4}\\-\\d{2}\\-\\d{2}") == true)	
										{
											answerDisplay.append(bdFormat.getDisplayFormattedDateString(bdFormat.getDateFromString(values.toString(), "yyyy-MM-dd"), birthSubmitCd));
										}
										else
										{
											answerDisplay.append(bdFormat.getDisplayFormattedDateString(bdFormat.getDateFromString(values.toString(), bdFormat.getDisplayDatePattern(birthSubmitCd)), birthSubmitCd));
										}
									}
									else
									{
										throw new ParseException("The date is in an unknown format.  Unable to format the birth date.", 0);
									}
								}
								catch (ParseException e) 
								{
									// A parse failure is reported to the handler and nothing is
									// appended, so the field displays as empty rather than failing
									// the whole call.
									ExceptionHandler.handleException(e, this.getClass().getName(), true);
								}
							}
							else
							{
								// Without a birth submit code there is no pattern to format with,
								// so the raw value is shown.
								answerDisplay.append(values.toString());
							}
							break;
						}
						case CHECKBOX:
						case CHECKBOX_2STATE:
						case CHECKBOX_OSTATE:
						{
							Boolean isNotAssessed = Boolean.FALSE;
							// A value whose text reads as true, such as "true", "on" or "yes", is
							// shown as checked before the array and string forms are examined.
							if (BooleanUtils.toBoolean(values.toString()) == Boolean.TRUE)
							{
								answerDisplay.append("checked");
							}
							else if (values instanceof ChoiceLight[])
							{
								for (ChoiceLight cl:(ChoiceLight[])values)
								{
									// One not-assessed choice ends the loop; any names already
									// appended are wiped below and replaced by "Not Assessed".
									if (cl.isNotAssessed() == Boolean.TRUE )
									{
										isNotAssessed = Boolean.TRUE;
										break;
									}
									if (cl.isSelected() == Boolean.TRUE)
									{
										answerDisplay.append(cl.getName());
									}
								}
							}
							else if (values instanceof String)
							{
								// A string containing "|NA" marks the whole field as not assessed,
								// whatever other tokens it holds.
								if (StringUtils.contains(values.toString(), "|NA") == Boolean.TRUE)
								{
									isNotAssessed = Boolean.TRUE;
								}
								else if (StringUtils.equals(values.toString(), "0") != Boolean.TRUE)
								{
									// The value is a comma-separated list of answer names; the
									// output lists the matching descriptions in model answer
									// order, not in token order.
									StrTokenizer st = new StrTokenizer(values.toString(), ",");
									for (Answer answer:fieldDisplayAnswers)
									{
										while (st.hasNext() == Boolean.TRUE)
										{
											if (StringUtils.equalsIgnoreCase(st.nextToken(), answer.getName()) == Boolean.TRUE)
											{
												// The separator is added only once more than one
												// character has been written, so a first description
												// of a single character is not followed by a comma.
												if (answerDisplay.length() > 1)
												{
													answerDisplay.append(", ");
												}
												answerDisplay.append(answer.getDescription());
												// The tokenizer is rewound after a match and again
												// after a full pass, so each model answer scans the
												// whole list from its first token.
												st.reset();
												break;
											}
										}
										st.reset();
									}
								}
								else
								{
									answerDisplay.append("unchecked");
								}
							}
							// Not Assessed overrides anything already appended for the checkbox.
							if (isNotAssessed == Boolean.TRUE)
							{
								answerDisplay.delete(0, answerDisplay.length());
								answerDisplay.append("Not Assessed");
							}
							break;
						}
						case COMBO:
						{
							// The value may hold either the answer description or the answer name
							for (Answer answer:fieldDisplayAnswers)
							{
								if (StringUtils.equals(values.toString(), answer.getDescription()) == Boolean.TRUE ||
									StringUtils.equals(values.toString(), answer.getName()) == Boolean.TRUE)
								{
									answerDisplay.append(answer.getDescription());
									break;
								}
							}
							break;
						}
						case LIST:
						{
							if (values instanceof String[])
							{
								String[] arStr = (String[])values;
								// Only the first element of a string array is shown; an empty
								// array throws ArrayIndexOutOfBoundsException.
								answerDisplay.append(arStr[0]);
							}
							else if (values instanceof Provider)
							{
								Provider prov = (Provider)values;
								answerDisplay.append(prov.getFacilityName())
											.append(" - ")
											.append(prov.getFacilityId())
											.append(" (")
											.append(prov.getFacilityStateCode())
											.append(")");
							}
							else if (values instanceof SecurityRole)
							{
								SecurityRole sr = (SecurityRole)values;
								answerDisplay.append(sr.getDescription());
							}
							else
							{
								answerDisplay.append(values.toString());
							}
							break;
						}
						case DATE:
						case DATE_ONLY:
						case DATE_NA:
						case DATE_ONGOING:
						case DATE_SKIPPED:
						{
							// These sentinel strings are matched exactly; the blank mask shows
							// empty, eight dashes shows Ongoing and a single dash shows Not
							// Assessed.
							if (StringUtils.equals("  -  -    ", values.toString()) == Boolean.TRUE)
							{
								answerDisplay.append("");
							}
							else if (StringUtils.equals("--------", values.toString()) == Boolean.TRUE)
							{
								answerDisplay.append("Ongoing");
							}
							else if (StringUtils.equals("-", values.toString()) == Boolean.TRUE)
							{
								answerDisplay.append("Not Assessed");
							}
							else if (values.toString().matches("\\d{4}\\-\\d{2}\\-\\d{2}") == Boolean.TRUE)	
							{
								// Database form 2001-03-15 is redisplayed as 03-15-2001; the regex
								// has already checked the shape, so parse errors come only from
								// out-of-range parts.
								SimpleDateFormat dbFormatted = new SimpleDateFormat("yyyy-MM-dd");
								Date dbDt = dbFormatted.parse(values.toString());

								SimpleDateFormat displayFormatted = new SimpleDateFormat("MM-dd-yyyy");
								answerDisplay.append(displayFormatted.format(dbDt));
							}
							else
							{
								answerDisplay.append(values.toString());
							}
							break;
						}
						case DISPLAYTEXT:
						case SIGNATURE_LINE:
						{
							answerDisplay.append("");
							break;
						}
						case SSN:
						{
							if (StringUtils.equals(SSNFieldEditor.DEFAULT_VALUE, values.toString()) == Boolean.TRUE)
							{
								answerDisplay.append("");
							}
							else
							{
								answerDisplay.append(values.toString());
							}
							break;
						}
						case PHONE:
						{
							if (StringUtils.equals(PhoneFieldEditor.DEFAULT_VALUE, values.toString()) == Boolean.TRUE)
							{
								answerDisplay.append("");
							}
							else 
							{
								// Only a bare 10-character value without parentheses or dashes is
								// reformatted, for example 5551234567 becomes (555)123-4567;
								// anything else is shown as stored.
								if ((StringUtils.startsWith(values.toString(), "(") == Boolean.TRUE ||
									StringUtils.contains(values.toString(), ")") == Boolean.TRUE ||
									StringUtils.contains(values.toString(), "-") == Boolean.TRUE) ||
									StringUtils.length(values.toString()) != 10)
								{
									answerDisplay.append(values.toString());
								}
								else
								{
									answerDisplay.append("(")
												.append(StringUtils.substring(values.toString(), 0, 3))
												.append(")")
												.append(StringUtils.substring(values.toString(), 3, 6))
												.append("-")
												.append(StringUtils.substring(values.toString(), 6));
								}
							}
							break;
						}
						default:
						{
							answerDisplay.append(values.toString());
						}
					}
					// Leaves both loops once the matching question has been handled.
					break categories;
				}
			}
		}
		return answerDisplay.toString();
	}

	/**
	 * Grid-based fields contain multiple rows.  Each row in the topic model contains the list of all possible answers.  
	 * Only the selected row contains the selected answer grid field value that is needed to provide the mapping back to 
	 * the row question description and selected answer description.
	 * @param ansModels
	 * @param ansPojoValue
	 * @return gridFieldValue
	 */
	protected final String getAnswerDisplayGridFieldValue(EList<Answer> ansModels, String ansPojoValue) {
		// Returns the selected answer name equal to ansPojoValue, searched across every row of
		// every sub-question, or an empty string when no row selects it.
		String gridFieldValue = "";

		for (Answer ansModel:ansModels) 
		{
			for (Question pqModel:ansModel.getQuestion())
			{
				List<Row> rowModels = pqModel.getRow();
				for (Row rowModel:rowModels)
				{
					for (Answer selAnsModel:rowModel.getSelected())
					{
						if (StringUtils.equals(selAnsModel.getName(), ansPojoValue) == Boolean.TRUE)
						{
							gridFieldValue = selAnsModel.getName();
							return gridFieldValue;
						}
					}
				}
			}
		}
		return gridFieldValue;
	}
	/**
	 * Gets the changed study data from the POJO and returns the changed data in a Map&ltKey, Value&gt.
	 * @param objPojo
	 * @return changedCollection
	 * @throws HibernateException 
	 */
	public SortedMap<String,String[]> getChangedData(Object objPojo) throws HibernateException {
		// Hibernate metadata is looked up by the runtime class, so only mapped entity classes that
		// are single-table persisters produce entries; any other object yields an empty map.
		Assert.isNotNull(objPojo);

		SortedMap<String,String[]> changedCollection = new TreeMap<String,String[]>();

		SessionFactory sf = Activator.getDefault().getSessionFactory();
		
		ClassMetadata cmdEntity = sf.getClassMetadata(objPojo.getClass());
		if (cmdEntity instanceof SingleTableEntityPersister) 
		{
			SingleTableEntityPersister singleTableEntityPersister = (SingleTableEntityPersister)cmdEntity;
			getChangedData(singleTableEntityPersister, objPojo, changedCollection);
		}
		cmdEntity = null;
		return changedCollection;
	}

	/**
	 * Each POJO is going to require a specific approach to get the POJO changes so the sub-class 
	 * will provide a specific override to handle the getChangedData processing for the POJO.
	 * @param singleTableEntityPersister
	 * @param objPojo
	 * @param changedCollection
	 * @throws HibernateException
	 */
	protected abstract void getChangedData(SingleTableEntityPersister singleTableEntityPersister, Object objPojo, SortedMap<String,String[]> changedCollection) throws HibernateException;
	
	/**
	 * The abstract implementation on how the POJO properties are mapped to the POJO database column names
	 * @param changedCollection
	 * @param objPojo
	 * @param propertyNames
	 * @param propertyColumnNames
	 * @param interviewNumber
	 * @throws HibernateException
	 */
	protected abstract void getChangedData(SortedMap<String,String[]> changedCollection, Object objPojo, String[] propertyNames, String[] propertyColumnNames, String interviewNumber) throws HibernateException;

	/**
	 * Retrieve the field element description to use on the user interface from the field element within the model
	 * @param formFieldItemId
	 * @return fieldDisplayName
	 */
	protected final String getFieldDisplayName(String formFieldItemId) {
		String fieldDisplayName = null;

		String formFieldName = formFieldItemId;
		// Grid fields are looked up by their base question name, so a longer item id is cut to the
		// base length.
		if (StringUtils.startsWith(formFieldItemId, "I8000")) {
			if (formFieldItemId.length() > 5) {
				formFieldName = formFieldItemId.substring(0, 5);
			}
		} else if (StringUtils.startsWith(formFieldItemId, "I0020A")
				|| StringUtils.startsWith(formFieldItemId, "I0020B")) {
			if (formFieldItemId.length() > 6) {
				formFieldName = formFieldItemId.substring(0, 6);
			}
		}
		// EMF is used to create the topic model (model) from which we retrieve the form field attribute and get its 
		// respective display name.  
		categories: for (Category cat:model.getCategory())
		{
			for (Question question:cat.getQuestion())
			{ 
				if (StringUtils.equalsIgnoreCase(question.getName(), formFieldName))
				{ 
					fieldDisplayName = question.getDescription();
					break categories;
				}
			}
		}
		// A missing question yields an empty name rather than null.
		if (fieldDisplayName == null) 
		{
			fieldDisplayName = "";
		}
		return fieldDisplayName;
	}

	/**
	 * Retrieve the respective database column names for each property
	 * @param singleTableEntityPersister
	 * @return propertyColumnNames
	 */
	protected final String[] getPropertyColumnNames(SingleTableEntityPersister singleTableEntityPersister) 
	{
		Assert.isNotNull(singleTableEntityPersister);

		// Entries stay null for properties that have no column; only the first column of a
		// multi-column property is kept.
		int propNamesLength = singleTableEntityPersister.getPropertyNames().length;
		String[] propertyColumnNames = new String[propNamesLength];
		String oneItem[] = null;

		for (int i=0;i < propNamesLength;i++) 
		{
			oneItem = singleTableEntityPersister.getPropertyColumnNames(i);
			if (oneItem.length != 0) 
			{
				propertyColumnNames[i] = StringHelper.unquote(oneItem[0]);
			}
			oneItem = null;
		}
		return propertyColumnNames; 
	}
	/**
	 * Determine if the property name or property column name exists in the form field item id array
	 * @param list
	 * @param itemId
	 * @return result of whether the property name or property column name exists in the form field item id array
	 */
	protected final boolean isInIt(String[] list, String itemId) 
	{
		// Matching ignores case; a null list means no match.
		if (list == null) return false;

		boolean foundIt = false;

		for (String listItem:list) 
		{
			if (StringUtils.equalsIgnoreCase(listItem, itemId) == true) 
			{
				foundIt = true;
				break;
			}
		}
		return foundIt;
	}

}
