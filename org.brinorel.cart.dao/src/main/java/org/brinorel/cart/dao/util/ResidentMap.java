package org.brinorel.cart.dao.util;

import com.eldano.jraven.dao.metadata.PatientMetaData;
import com.eldano.qutf.admin.model.provider.IProvider;
import com.eldano.qutf.admin.text.birthdate.BirthdateCalculator;
import com.eldano.qutf.admin.text.birthdate.BirthdateFormat;
import com.eldano.qutf.admin.text.provider.ProviderFormat;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.brinorel.cart.PluginResourceManager;
import org.brinorel.cart.dao.dt.AssessmentHistory;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Category;
import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.project.Model;
import org.brinorel.qms.rcp.util.ProductUtil;
import org.brinorel.qms.search.ui.forms.SearchArea;
import org.brinorel.qms.search.util.Operator;
import org.brinorel.qms.search.util.SearchCriteria;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.ui.model.attribute.adapter.StructuredContentAdapter;
import org.brinorel.qms.ui.model.attribute.editor.BirthDateEditor;
import org.brinorel.qms.ui.model.attribute.editor.ChoiceLight;
import org.brinorel.qms.ui.model.attribute.editor.PhoneEditor;
import org.brinorel.qms.ui.model.attribute.editor.PhoneFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;
import org.brinorel.qms.ui.model.attribute.editor.SSNEditor;
import org.brinorel.qms.ui.model.attribute.editor.SSNFieldEditor;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.PerspectiveUtils;
import org.brinorel.qms.util.ProjectUtils;

/**
 * Maps the GUI labels and the database fields.
 * <ul>
 * <li>Collect Data from screen</li>
 * <li>Save data to the resident</li>
 * <li>Refresh screen with saved values</li>
 * </ul>
 */
@SuppressWarnings("unchecked")
public class ResidentMap
{
	/**
	 * Database names.
	 */
	public final static String[] databaseName =
	{
		"LAST_NAME","FIRST_NAME","MIDDLE_INIT","SUFFIX_CODE","SOCIAL_SEC_NUMBER",
		"MEDICARE_NUMBER","MEDICAID_NUMBER","BIRTH_DT","ETHNICITY_CD","GENDER_CD",
		"INTERPRETER_NEEDED","PREFERRED_LANGUAGE","HIDE_RESIDENT","MARITAL_STATUS",
		"URESID", "FACSPECID", "UNIT", "MEDICAL_RECORD_NUMBER", "ROOM_NUMBER", "PREFERRED_NAME",
		"LIFETIME_OCCUPATION", "DOCIDCD", "RSDNT_PROVIDER_ID"
	};

	/**
	 * This hashtable is used to keep track of the drop down boxes.
	 */
	private static Map<String, String> comboFld;

	/**
	 * This hashtable is used to hold the Description of the Drop down
	 * or Check box fields.  Primarily for when we refresh the screen
	 * we need to reassign the value for the description.
	 * <kbd>Form Field</kbd>:<kbd>Value</kbd> to <kbd>Description</kbd>
	 */
	private static Map<String, String> fldDesc;

	/**
	 * This hashtable is used to hold the Value of the Drop down
	 * or Check box fields.  Primarily for when we refresh the screen
	 * we need to reassign the value for the description.
	 * <kbd>Form Field</kbd>:<kbd>Description</kbd> to <kbd>Value</kbd>
	 */
	private static Map<String, String> fldValue;

	/**
	 * This hashtable is used to keep track of the checkboxes.
	 */
	private static Map<String, String> checkBox;

	/**
	 * This hashtable is used to hold the Short Description of the field.
	 * <kbd>Form Field</kbd>:<kbd>Short Description</kbd>
	 */
	private static Map<String, String> shortDesc;

	/**
	 * Content provider used for the facility ID search criteria.
	 */
	private static IStructuredContentProvider pclp;

	//
	// Statics....
	//
	static
	{
		// These maps are shared by all callers. They are filled by loadSearchArea and never
		// cleared, and loading again overwrites entries that have the same key.
		comboFld = new HashMap();
		fldDesc = new HashMap();
		fldValue = new HashMap();
		checkBox = new HashMap();
		shortDesc = new HashMap();
		pclp = null;
	}

	/**
	 * Returns a list of the short descriptions of the form fields.
	 * @return List<String>
	 */
	public static List<String> getFieldLabels()
	{
		String elem = null;
		List<String> flds = new ArrayList<String>();

		// The short descriptions are filled by loadSearchArea. They are loaded on first use with
		// the last content provider set, which is null until loadSearchArea has been given one.
		if (ResidentMap.shortDesc.isEmpty())
			loadSearchArea(ResidentMap.pclp);

		for (int i=0; i<PatientMetaData.formFieldNames.length; i++)
		{
			// One label per form field, in metadata order. A field without a short description
			// gives "".
			elem = StringUtils.stripToEmpty(ResidentMap.shortDesc.get(PatientMetaData.formFieldNames[i]));
			flds.add(elem);
		}

		return flds;
	}

	/**
	 * Returns a list of the values of the resident.
	 * @param resident
	 * @return List<String>
	 */
	public static List<String> getFieldValues(Patient resident)
	{
		Object o = null;
		List<String> flds = new ArrayList<String>();

		for (int i=0; i<PatientMetaData.formFieldNames.length; i++)
		{
			// Values come back in the same order as getFieldLabels, one per form field.
			o = ResidentMap.getDesc(resident, i, true);
			String result = "";
			if(o instanceof ChoiceLight[]) {
				ChoiceLight[] value = (ChoiceLight[])o;
				if (value != null) {
					// comma separated names of the assessed choices
					boolean firstTime = true;
					// Only assessed choices are listed, e.g. X, Y (not assessed) and Z give "X,Z".
					for(ChoiceLight c : value) {
						if (!c.isNotAssessed())
						{
							if (!firstTime)
							{
								result+=","+c.getName();
							}
							else
							{
								result = c.getName();
							}
							firstTime = false;
						}
					}
				}
			}
			//If we are getting the A0900  field from the format method, format it as per user's selection...
			else if(StringUtils.equalsIgnoreCase(PatientMetaData.formFieldNames[i], "A0900")){
				try{
					BirthdateFormat birthdateFormat = new BirthdateFormat();
					// The stored birth date text is MM-dd-yyyy, and it is redisplayed in the
					// pattern for the resident's submit code. If it cannot be parsed, the value
					// stays "".
					result = birthdateFormat.getFormattedDateString(o.toString(),
							"MM-dd-yyyy",
							birthdateFormat.getDisplayDatePattern(resident.getBirthDateSubmitCode()));
				}catch(ParseException parse){
				}
			}
			else
				result = o.toString();
			flds.add(result);
		}

		return flds;
	}
	
	/**
	 * Returns a list of values that are pulled from the assessment history
	 * of the topic, using the question code of each history item as the
	 * database field name.
	 * @param topic
	 * @return List<String>
	 */
	public static List<String> getFieldValuesFromHistory(Topic topic)
	{
		Object o = null;
		List<String> flds = new ArrayList<String>();
		for (int i=0; i<PatientMetaData.formFieldNames.length; i++)
		{
			o = ResidentMap.getDescFromHistory(topic, i, true);
			String result = "";
			if(o instanceof ChoiceLight[]) {
				ChoiceLight[] value = (ChoiceLight[])o;
				if (value != null) {
					// comma separated names of the assessed choices
					boolean firstTime = true;
					for(ChoiceLight c : value) {
						if (!c.isNotAssessed())
						{
							if (!firstTime)
							{
								result+=","+c.getName();
							}
							else
							{
								result = c.getName();
							}
							firstTime = false;
						}
					}
				}
			}
			//If we are getting the A0900  field from the format method, format it as per user's selection...
			else if(StringUtils.equalsIgnoreCase(PatientMetaData.formFieldNames[i], "A0900")){
				if(o != null){
					BirthdateFormat birthdateFormat = new BirthdateFormat();
					String bdateSubmitCodeValue = null;
					try{
						//Use the birthdate submit code format at assessment level, if not found use resident level...
						AssessmentHistory recordItem = null;
						Iterator<AssessmentHistory> iter = topic.getAssessmentHistory().iterator();
						while(iter.hasNext()){
							recordItem = iter.next();
							// The submit code recorded with the assessment takes precedence over
							// the resident's current one.
							if(StringUtils.equalsIgnoreCase("BIRTH_SUBMIT_CODE", recordItem.getQuestionCode())){
								bdateSubmitCodeValue = recordItem.getName();
								break;
							}
						}
						//If we did not find the birthdate submit code, get it from resident level...
						if(bdateSubmitCodeValue == null)
							bdateSubmitCodeValue = topic.getPatient().getBirthDateSubmitCode(); 
						
						result = birthdateFormat.getFormattedDateString(o.toString(),
								"MM-dd-yyyy",
								birthdateFormat.getDisplayDatePattern(bdateSubmitCodeValue));
					}catch(Exception parse){
						// Falls back to yyyy-MM-dd, the form kept in history. If that fails too,
						// the value stays "".
						try {
							//if we are displaying historical data the format yyyy-mm-dd is what is stored.
							result = birthdateFormat.getFormattedDateString(o.toString(),
									"yyyy-MM-dd",
									birthdateFormat.getDisplayDatePattern(bdateSubmitCodeValue));
						} catch (Exception e) {
						}
					}
				}
					
			}
			else
				result = o.toString();
			flds.add(result);
		}
		return flds;
	}

	/**
	 * Returns the Description hashtable.
	 * @return Map<String, String>
	 */
	public static Map<String, String> getDescriptions()
	{
		// Returns the shared map itself, keyed "field:description", so changes made by the caller
		// affect every later lookup.
		return fldValue;
	}

	/**
	 * Loads the search area - search criteria table (displays attributes)
	 * and records the short descriptions used as column names.
	 * @param pclp
	 * @return SearchArea
	 */
	public static SearchArea loadSearchArea(IStructuredContentProvider pclp)
	{
		setPclp(pclp);

		String dbName = "";
		SearchArea sa = null;
		String shrtDesc = null;
		String n = null;
		List<SearchCriteria> searchCriteria = new ArrayList<SearchCriteria>();
		Model projMod = null;
		PluginResourceManager prm;
		StringBuilder sb = null;
		org.brinorel.qms.datamodel.Model model;

		//
		// Get project model
		//
		for (Model theProjectModel: ProjectUtils.getProject().getModel())
		{
			// The first project model named "Resident" is used. If there is none, projMod stays
			// null and is passed to loadModel as it is.
			if (StringUtils.equals(theProjectModel.getName(), "Resident"))
			{
				projMod = theProjectModel;
				break;
			}
		}

		// Load the model from plugin
		prm = new PluginResourceManager();
		model = prm.loadModel(projMod);
		try
		{
			sb = new StringBuilder();
			for (Category cat : model.getCategory())
			{
				n = null;
				for (Question questionModel : cat.getQuestion())
				{
					dbName = "";
					n = questionModel.getName();

					// Set the database name to be used
					for (int i=0; i<PatientMetaData.pojoMethodNames.length; i++)
					{
						if (StringUtils.equalsIgnoreCase(n, PatientMetaData.formFieldNames[i]))
						{
							// Turns the getter suffix into a bean property name by lowering its
							// first letter, e.g. "BirthDate" becomes "birthDate".
							dbName = sb.append(StringUtils
										.lowerCase(
											StringUtils.substring(
													PatientMetaData.pojoMethodNames[i], 0, 1)))
										.append(StringUtils
												.substring(
													PatientMetaData.pojoMethodNames[i], 1))
										.toString();
							// Ends the inner loop at the first match. The builder is cleared so
							// the next match starts empty.
							i = PatientMetaData.pojoMethodNames.length;	// break
							sb.delete(0, sb.length());
						}
					}

					//
					// All plugin fields have to match up with the form
					// fields known to the database metadata.
					//
					if ("".equals(dbName))
						LogUtils.log(MessageFormat.format("Form field: {0} does not match up with database.", n),
								ResidentMap.class.getName());
					
					// Column name
					shrtDesc = questionModel.getShortdescription();
					// The short description is recorded before the display type check, so every
					// question gets a column label, even one without a display type.
					setShortDesc(n, shrtDesc);

					// field type...
					Display displayType = questionModel.getDisplayType();
					if (displayType != null)
					{
						int displayTypeValue = displayType.getValue();
						
						// The choice list for the criterion is made of the answer descriptions,
						// sorted and without duplicates.
						SortedSet<String> l = new TreeSet<String>();
						String aDesc = null, an = null;
						for (Answer answerModel : questionModel.getAnswer())
						{
							aDesc = answerModel.getDescription();
							an = answerModel.getName();
							l.add(aDesc);
							
							// Display type 2 is registered as a drop down, and 1, 15 and 21 as
							// checkboxes. Other types keep no answer mapping.
							if (displayTypeValue == 2)
								ResidentMap.setCombo(n, an, aDesc);
							else if ((displayTypeValue == 1) || (displayTypeValue == 15) || (displayTypeValue == 21))
								ResidentMap.setCheckbox(n, an, aDesc);
						} // end of for loop
						//
						// Add to search criteria...
						//
						if (displayTypeValue == 2)
						{
							// If user has security role 7 add the
							// facility specific ID attribute to the searchCriteria...
							if(StringUtils.equalsIgnoreCase(shrtDesc, "Res. Facility ID")){

								ISession session = SessionManager.newInstance().getSession(
										PerspectiveUtils.getCurrentPerspectiveId());
								User loggedInUser = (User)session.getAttribute("USER");

								// The facility ID criterion is offered only to users whose
								// security role ID is "7". The provider held in pclp serves as
								// both content and label provider, so it must also implement
								// ILabelProvider.
								if(StringUtils.equals(loggedInUser.getSecurityRole().getId(), "7")){
									searchCriteria.add(new SearchCriteria(dbName,
											shrtDesc,
											new Operator[] {
												Operator.EQ,
												Operator.NE
									}, ResidentMap.getPclp(),
									(ILabelProvider)ResidentMap.getPclp(),
									2,
									n));
								}
							}
							else{
								// The hide flag is never offered as a search criterion.
								if(!StringUtils.equalsIgnoreCase(n, "Hide_Resident")){
									searchCriteria.add(new SearchCriteria(dbName,
											shrtDesc,
											new Operator[] {
												Operator.EQ,
												Operator.NE
									},
									new PatientSearchCriteriaLazyStructuredContentAdapter(l), new LabelProvider(), 
									2, n));
								}
							}
						}
						else if (displayTypeValue == 1)
						{
							// LangNA is left out of the search criteria for these display types.
							if (!StringUtils.equalsIgnoreCase(n, "LangNA"))
							{
								searchCriteria.add(new SearchCriteria(dbName,
										shrtDesc,
										Operator.alphaValues(),
										new PatientSearchCriteriaLazyStructuredContentAdapter(l), 
										new LabelProvider(),
										1, n));
							}
						}
						else if (displayTypeValue == 15)
						{
							if (!StringUtils.equalsIgnoreCase(n, "LangNA"))
							{
								searchCriteria.add(new SearchCriteria(dbName,
										shrtDesc,
										Operator.alphaValues(),
										new PatientSearchCriteriaLazyStructuredContentAdapter(l), 
										new LabelProvider(),
										15, n));
							}
						}
						else if (displayTypeValue == 21)
						{
							if (!StringUtils.equalsIgnoreCase(n, "LangNA"))
							{
								searchCriteria.add(new SearchCriteria(dbName,
										shrtDesc,
										Operator.alphaValues(),
										new PatientSearchCriteriaLazyStructuredContentAdapter(l), 
										new LabelProvider(),
										21, n));
							}
						}
						else if (displayTypeValue == 11)
						{
							searchCriteria.add(new SearchCriteria(dbName,
									shrtDesc,
									Operator.alphaValues(),
									null, null,
									11, n));
						}
						else if (displayTypeValue == 3)
						{
							searchCriteria.add(new SearchCriteria(dbName,
									shrtDesc,
									Operator.numValues(),
									null, null,
									3, n));
						}
						else if (displayTypeValue == 13)
						{
							searchCriteria.add(new SearchCriteria(dbName,
									shrtDesc,
									Operator.numValues(),
									null,
									null,
									13, n));
						}
						else
						{
							if (!StringUtils.equalsIgnoreCase(n, "LangNA"))
							{
								searchCriteria.add(new SearchCriteria(dbName,
										shrtDesc,
										Operator.alphaValues(),
										new StructuredContentAdapter(), null,
										4, n));
							}
						}
					}
				} // end of for loop
			} // end of for loop
		}
		catch (Exception e)
		{
			// Any exception ends the building of criteria. The criteria collected so far are still
			// placed in the search area.
			LogUtils.log("Unable to construct the search criteria.", ResidentMap.class.getName(), e);
		}

		// Convert to Array
		SearchCriteria[] sc = new SearchCriteria[searchCriteria.size()];
		for (int i=0; i<searchCriteria.size(); i++)
		{
			sc[i] = searchCriteria.get(i);
		}

		// Assign to Search Area...
		sa = new SearchArea();
		sa.getSearchForm().setSearchCriteria(sc);
		return sa;
	}

	/**
	 * Sets the drop down boxes.
	 * @param frmName
	 * @param fldVal
	 * @param fldDsc
	 */
	private static void setCombo(String frmName, String fldVal, String fldDsc)
	{
		// Two lookups keyed by form field: "F:value" gives the description and "F:description"
		// gives the value. E.g. value "1" with description " X " stores "F:1" → "X" and "F:X" →
		// "1".
		StringBuilder sb = new StringBuilder();
		ResidentMap.comboFld.put(frmName, "true");
		sb.append(frmName).append(":").append(fldVal);
		ResidentMap.fldDesc.put(sb.toString(), StringUtils.stripToEmpty(fldDsc));
		sb.delete(0, sb.length());
		sb.append(frmName).append(":").append(StringUtils.stripToEmpty(fldDsc));
		ResidentMap.fldValue.put(sb.toString(), fldVal);
		sb.delete(0, sb.length());
	}

	/**
	 * Sets checkboxes
	 * @param frmName
	 * @param fldVal
	 * @param fldDsc
	 */
	private static void setCheckbox(String frmName, String fldVal, String fldDsc)
	{
		ResidentMap.checkBox.put(frmName, "true");
		// Here the description is trimmed with trim(), so a null description throws, unlike in
		// setCombo.
		ResidentMap.fldDesc.put(new StringBuilder(String.valueOf(frmName)).append(":").append(fldVal).toString(), fldDsc.trim());
		ResidentMap.fldValue.put(new StringBuilder(String.valueOf(frmName)).append(":").append(fldDsc.trim()).toString(), fldVal);
	}

	/**
	 * Gets the short description.
	 * @param frmName
	 * @return String
	 */
	private static String getShortDesc(String frmName)
	{
		return ResidentMap.shortDesc.get(frmName);
	}

	/**
	 * Sets the short description.
	 * @param frmName
	 * @param desc
	 */
	private static void setShortDesc(String frmName, String desc)
	{
		ResidentMap.shortDesc.put(frmName, desc);
	}

	/**
	 * Gets the description
	 * @param frmName
	 * @param value
	 * @return Object
	 */
	private static Object getDesc(String frmName, Object value)
	{
		// POJO does not allow Date override
		if (value instanceof Date)
		{
			if (value == null)
				return "";
			// Dates are shown as MM-dd-yyyy, the same pattern that collectUserEnteredData parses
			// back.
			DateFormat format = new SimpleDateFormat("MM-dd-yyyy");
		    return format.format(value);
		}
		else if (ResidentMap.checkBox.get(frmName) != null)
		{
			String description = null;
			ChoiceLight[] choice = null;
			boolean notAssessed = false;
			if (value == null)
			{
				// A null or blank stored value means no selection and is given as an empty array.
				choice = new ChoiceLight[0];
				return choice;
			}
			String temp = (String)value;
			String[] inValues = temp.split(",");
			choice = new ChoiceLight[inValues.length];
			if (temp != null && temp.trim().length() > 0)
			{
				for(int j=0;j < inValues.length; j++)
				{
					String race = inValues[j];
					notAssessed = false;
					// Stored checkbox values are a comma list of answer names. An entry marked
					// with "|NA" is cut back to its name and flagged not assessed. For field F,
					// "1,2|NA" yields the descriptions of "F:1" and "F:2", and the second one is
					// not assessed.
					if(race.contains("NA")){
						notAssessed = true;
						int index = race.indexOf("|NA");
						race = race.substring(0, index).trim();
					}
					// An answer name with no registered description gives a choice with a null
					// name.
					description = ResidentMap.fldDesc.get(new StringBuilder(String.valueOf(frmName)).append(":").append(race).toString());
					ChoiceLight light = new ChoiceLight(description);
					light.setNotAssessed(notAssessed);
					light.setSelected(true);
					choice[j] = light;
				}
				return choice;
			}
			else
			{
				choice = new ChoiceLight[0];
				return choice;
			}
		}
		else if (ResidentMap.comboFld.get(frmName) == null)
		{
			if (value == null)
				return "";
			return value;
		}
		else
		{
			if (value == null)
				return "";
			// A drop down value without a registered description yields null, which the callers
			// turn into "".
			return ResidentMap.fldDesc.get(new StringBuilder(String.valueOf(frmName)).append(":").append(value).toString());
		}
	}
	
	/**
	 * @param frmName
	 * @param value
	 * @return Object
	 */
	private static Object getValue(String frmName, Object value)
	{
		// POJO does not allow Date override
		if (value instanceof Date)
		{
			if (value == null)
				return "";
			DateFormat format = new SimpleDateFormat("MM-dd-yyyy");
		    return format.format(value); 
		}
		else if(value instanceof ChoiceLight[])
		{
			System.out.println("here, is choicelight");
			ChoiceLight[] values = (ChoiceLight[])value;
			// An empty selection comes back as a new empty array. A non-empty one passes through
			// unchanged.
			if(values.length == 0)
			{
				return new ChoiceLight[0];
			}
		}
		// only drop down boxes map descriptions to values
		if (ResidentMap.comboFld.get(frmName) == null)
		{
			return value;
		}
		
		// Maps a drop down description back to its value, e.g. "F:X" → "1". Text with no mapping
		// is returned unchanged.
		String str = fldValue.get(new StringBuilder(String.valueOf(frmName)).append(":").append(StringUtils.stripToEmpty(value.toString())).toString());
		// fall back to the raw value when no mapping exists
		return (str == null) ? value.toString() : str;
	}	

	public static Object getDesc(Patient resident, int i, boolean asString)
	{
		Object result = null;

		// The last form field is always the provider. It is shown as facility name, ID and state
		// code, not as a plain getter value.
		if (i == PatientMetaData.formFieldNames.length-1)
		{
			Provider p = (Provider)resident.getProvider();
			if (p == null)
				return "";
			ProviderFormat providerFormat = new ProviderFormat();
			return providerFormat.format(p.getFacilityName(), p.getFacilityId(),
					p.getFacilityStateCode());
		}

		StringBuilder sb = new StringBuilder();
		Class<Patient> classResident = Patient.class;
		try
		{
			// get
			sb.append("get").append(PatientMetaData.pojoMethodNames[i]);
			// The getter is found by reflection from the metadata method name, e.g. "get" +
			// "BirthDate". Any failure is handled, and the field then shows as "".
			Method worker = classResident.getMethod(sb.toString());
			sb.delete(0, sb.length());

			// Call the GET method
			Object value = worker.invoke(resident);
			result = ResidentMap.getDesc(PatientMetaData.formFieldNames[i], value);

			if (result == null)
				result = "";
			// When a string is asked for, a string array is joined into one comma separated value.
			if (asString && (result instanceof String []))
			{
				String[] x = (String[])result;
				String xx = "", sep = "";
				for (int j=0; j<x.length; j++)
				{
					sb.append(xx).append(sep).append(x[j]);
					xx = sb.toString();
					sep = ",";
					sb.delete(0, sb.length());
				}
				return xx;
			}
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e, ResidentMap.class.getName(), false);
		}

		if (result == null)
			result = "";

		return result;
	}

	private static Object getDescFromHistory(Topic topic, int i, boolean asString)
	{
		// As in getDesc, the last form field is the provider. Each part is taken from the history
		// first. A blank part falls back on its own to the resident's current provider, so one
		// display may mix both sources.
		if (i == PatientMetaData.formFieldNames.length-1)
		{
			if (topic == null)
				return "";
			
			String facilityName = topic.getAssessmentHistoryValue("NAME");
			if(StringUtils.isBlank(facilityName) == Boolean.TRUE)
				facilityName = topic.getPatient().getProvider().getFacilityName();
			
			String facilityId = topic.getAssessmentHistoryValue("FAC_ID");
			if(StringUtils.isBlank(facilityId) == Boolean.TRUE)
				facilityId = topic.getPatient().getProvider().getFacilityId();
			
			String facilityStCd = topic.getAssessmentHistoryValue("STATE_CD");
			if(StringUtils.isBlank(facilityStCd) == Boolean.TRUE)
				facilityStCd = topic.getPatient().getProvider().getFacilityStateCode();
			
			ProviderFormat providerFormat = new ProviderFormat();
			return providerFormat.format(facilityName, facilityId, facilityStCd);
		}
		Object result = null;
		try
		{
			// databaseName is read with the form field index, so its entries must stay in the same
			// order as PatientMetaData.formFieldNames. Each entry is matched against the question
			// code of the history items.
			Object value = ResidentMap.getValueFromHistory(databaseName[i], topic.getAssessmentHistory());
			result = ResidentMap.getDesc(PatientMetaData.formFieldNames[i], value);

			if (result == null)
				result = "";

			if (asString && (result instanceof String []))
			{
				String[] x = (String[])result;
				String xx = "", sep = "";
				for (int j=0; j<x.length; j++)
				{
					xx += sep + x[j];
					sep = ",";
				}
				return xx;
			}
		}
		catch (Exception e)
		{
			LogUtils.log(e.getMessage(), "error", e);
			e.printStackTrace();			
			LogUtils.log("ResidentMap.getDesc() - " + e.toString(), "KH");
		}
		if (result == null)
			result = "";

		return result;
	}
	
	@SuppressWarnings("rawtypes")
	private static String getValueFromHistory(String fldName, Set<AssessmentHistory> assessmentHistory)
	{
		// The first history item whose question code equals fldName exactly wins. If there is
		// none, the value is "".
		for(Iterator iterator = assessmentHistory.iterator(); iterator.hasNext();)
        {
			AssessmentHistory ah = (AssessmentHistory)iterator.next();
			if(fldName.equals(ah.getQuestionCode()))
				return ah.getName();
        }
		return "";
	}

	public static String[] getTableColumnNames()
	{
		// The array length follows pojoMethodNames but the entries come from formFieldNames, so
		// both metadata arrays must have the same length. A field without a short description
		// gives null, as does every field before loadSearchArea has run.
		String[] columns = new String[PatientMetaData.pojoMethodNames.length];

		for (int i=0; i<PatientMetaData.pojoMethodNames.length; i++)
		{
			// use short description for column name...
			columns[i] = ResidentMap.getShortDesc(PatientMetaData.formFieldNames[i]);
		}

		return columns;
	}

	/**
	 * Extracts user entered data into the resident.
	 * @param resident
	 * @param validationMap
	 */
	@SuppressWarnings("rawtypes")
	public static void collectUserEnteredData(Patient resident, Map<String, PropertyEditor> validationMap)
	{
		Object value = null;
		Method worker = null, workerType = null;
		Class<Patient> classResident = Patient.class;
		Class[] argTypes = { String.class };
		StringBuilder sb = new StringBuilder();
		String workerMethodSetter = null;

		for (int i=0; i<PatientMetaData.formFieldNames.length; i++)
		{
			//
			// Validation Map is keyed on form field name not DB field
			// name as are the field validations.  With this in mind we
			// need to get the value of the field editor we need to use
			// the Form field name.
			//
			PropertyEditor pe = validationMap.get(PatientMetaData.formFieldNames[i]);
			// Fields without an editor on screen keep their current value in the resident.
			if (pe == null)
				continue;

			value = ResidentMap.getValue(PatientMetaData.formFieldNames[i], pe.getValue());
			if (pe instanceof PhoneEditor)
			{
				value = ((PhoneFieldEditor)pe.getFieldEditor(null)).formatStringValue();
				// The untouched default of a phone field is saved as an empty string. The SSN
				// field below is handled the same way.
				if (PhoneFieldEditor.DEFAULT_VALUE.equals(value.toString()))
					value = "";
			}

			if (pe instanceof SSNEditor)
			{
				value = ((SSNFieldEditor)pe.getFieldEditor(null)).formatStringValue();
			    if ((SSNFieldEditor.DEFAULT_VALUE.equals(value.toString())))
				    value = "";
			}
			
			// set the patient birth date ... calculated birth date...
			if(pe instanceof BirthDateEditor){
				// The stored birth date is the calculated one, not the text as typed. If parsing
				// fails, the entered value is kept.
				BirthdateCalculator bdayCalc = new BirthdateCalculator();
				try {
					bdayCalc.calculateBirthDate(value.toString(), ProductUtil.getActiveProduct());
					value = bdayCalc.getBirthdate();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			// set the patient birth date submit code 
			if("BIRTHDATE_SUBMIT_CODE".equalsIgnoreCase(pe.getQuestion().getName())){
				// The submit code is always recomputed from the "A0900" editor, whatever this
				// editor holds, so validationMap must contain an editor under "A0900".
				value = ResidentMap.getValue("A0900", validationMap.get("A0900").getValue());
				BirthdateCalculator bdayCalc = new BirthdateCalculator();
				try {
					bdayCalc.calculateBirthDate(value.toString(), ProductUtil.getActiveProduct());
					value = bdayCalc.getBirthdateSubmitCode();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			//
			// Check box data
			//
			if (ResidentMap.checkBox.get(PatientMetaData.formFieldNames[i]) != null)
			{
				StringBuilder chkSb = new StringBuilder();
				
				// Encodes the selection in the form that getDesc reads back. Each choice's
				// description is mapped to its answer name, the names are comma separated, and
				// "|NA" follows a not assessed one, e.g. "1,2|NA". The shared builder sb collects
				// the result and is cleared just after.
				ChoiceLight[] vals = (ChoiceLight[])value;
				for (int j=0; j<vals.length; j++)
				{
					if (j > 0)
					{
						sb.append(",").append(
								 ResidentMap.fldValue.get(chkSb.append(PatientMetaData.formFieldNames[i])
										   .append(":").append(vals[j].getName()).toString()));
					}
					else
					{
						sb.append(
								ResidentMap.fldValue.get(chkSb.append(PatientMetaData.formFieldNames[i])
										  .append(":").append(vals[j].getName()).toString()));
					}
					//If any of the selections are not assessed, add |NA to the checkbox data.
					if(vals[j].isNotAssessed())
						sb.append("|NA").toString();
					
					chkSb.delete(0, chkSb.length());
				}
				value = sb.toString();
			}

			//
			// Set the value based on property type
			//
			sb.delete(0, sb.length());

			try
			{
				// get - find out what the property type is
				sb.append("get").append(PatientMetaData.pojoMethodNames[i]);
				workerType = classResident.getMethod(sb.toString());
				
				sb.delete(0, sb.length());
				sb.append("set").append(PatientMetaData.pojoMethodNames[i]);
				workerMethodSetter = sb.toString();
				sb.delete(0, sb.length());
				
				// The setter is chosen by the getter's return type. Dates are parsed as MM-dd-yyyy
				// and null stays null. int fields are parsed as numbers. Provider fields are never
				// set here. Anything else is set as a string.
				argTypes[0] = workerType.getReturnType();
				worker = null;
				
				if (argTypes[0].equals(Date.class))
				{
					worker = classResident.getMethod(workerMethodSetter, Date.class);
					Date dt = null;
					if (value != null)
					{
						dt = new SimpleDateFormat("MM-dd-yyyy").parse(value.toString());
					}
					worker.invoke(resident, dt);
				}
				else if (argTypes[0].equals(int.class))
				{
					worker = classResident.getMethod(workerMethodSetter, argTypes);
					// An empty or non-numeric entry throws here. The catch below logs it and
					// leaves the field unchanged.
					worker.invoke(resident, Integer.parseInt(value.toString()));
				}
				else if (argTypes[0].equals(IProvider.class) || argTypes[0].equals(Provider.class))
				{
					// skip, cannot set this value
				}
				else
				{
					worker = classResident.getMethod(workerMethodSetter, argTypes);
					worker.invoke(resident, value.toString());
				}
			}
			catch (Exception e)
			{
				// Failures are per field, and the loop goes on with the next field.
				LogUtils.log(MessageFormat.format("ResidentMap.collectUserEnteredData() - frmName[{0}]: {1}.",
						i, PatientMetaData.formFieldNames[i]), ResidentMap.class.getName(), e);
			}
		} // end of for loop
	}

	/**
	 * Refreshes the GUI with the values of the resident.
	 * @param resident
	 * @param validationMap
	 */
	public static void refreshGUIWithSavedData(Patient resident, Map<String, PropertyEditor> validationMap)
	{		
		for (int i=0; i<PatientMetaData.pojoMethodNames.length; i++)
		{
			PropertyEditor pe = validationMap.get(PatientMetaData.formFieldNames[i]);
			Object o = ResidentMap.getDesc(resident, i, false);
			// set the patient birth date as per its submit code...
			if(pe != null){
				if (o != null){
					if(pe instanceof BirthDateEditor){
						BirthdateFormat bdFormat = new BirthdateFormat();
						try {
							// The birth date editor shows the date in the pattern for the submit
							// code and skips the generic set. If formatting fails, the generic
							// value is set below instead.
							o = bdFormat.getDisplayFormattedDateString(resident.getBirthDate(), resident.getBirthDateSubmitCode());
							pe.setValue(o);
							continue;
						} catch (ParseException e) {
							LogUtils.log(MessageFormat.format("Unable to parse birth date {0}.",
									resident.getBirthDate()), ResidentMap.class.getPackage().getName(), e);
							ExceptionHandler.handleException(e, ResidentMap.class.getPackage().getName(), false);
						} catch (NullPointerException npe) {
							LogUtils.log(MessageFormat.format("Unable to parse birth date {0}.",
									resident.getBirthDate()), ResidentMap.class.getPackage().getName(), npe);
							ExceptionHandler.handleException(npe, ResidentMap.class.getPackage().getName(), false);
						} catch (IllegalArgumentException invArgEx) {
							LogUtils.log(MessageFormat.format("Unable to parse birth date {0}.",
									resident.getBirthDate()), ResidentMap.class.getPackage().getName(), invArgEx);
							ExceptionHandler.handleException(invArgEx, ResidentMap.class.getPackage().getName(), false);
						}
					}
				}
			}
			// field editors and facility association does not mesh...
			if (PatientMetaData.pojoMethodNames[i].equals("Provider"))
			{
				// The provider editor gets the formatted facility text. If the resident has no
				// provider, the editor is left unchanged.
				Provider selProvider = (Provider)resident.getProvider();
				if (selProvider != null && pe != null)
				{
					ProviderFormat providerFormat = new ProviderFormat();
					pe.setValue(providerFormat.format(selProvider.getFacilityName(), selProvider.getFacilityId(), 
							selProvider.getFacilityStateCode()));
				}
			}
			else if (pe != null && o != null)
			{
				pe.setValue(o);
			}
		}
	}

	/**
	 * @return the pclp
	 */
	private static IStructuredContentProvider getPclp() {
		return pclp;
	}

	/**
	 * @param pclp
	 *            the pclp to set
	 */
	private static void setPclp(IStructuredContentProvider pclp) {
		ResidentMap.pclp = pclp;
	}
}
