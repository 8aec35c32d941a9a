package com.eldano.importexport.code;

import com.eldano.importexport.util.MDS3FlatFilePositions;
import com.eldano.importexport.util.SortedProperties;
import com.eldano.jraven.commons.mds3.admin.ItemIdSpecificationsVersionTimePeriodActiveCalculator;
import com.eldano.jraven.commons.mds3.grouper.pdpm.PdpmObraFlagCalculator;
import com.eldano.jraven.commons.mds3.topic.ReasonForAssessmentCalculator;
import com.eldano.jraven.commons.mds3.topic.SpecificationsVersionCode;
import com.eldano.jraven.dao.metadata.PatientMetaData;
import com.eldano.jraven.dao.metadata.ProviderMetaData;
import com.eldano.qutf.admin.text.birthdate.BirthdateCalculator;
import com.eldano.qutf.topic.text.ICD10DiagnosisCodesFormat;
import com.eldano.qutf.topic.text.ICD9DiagnosisCodesFormat;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.text.StrBuilder;
import org.apache.commons.lang.text.StrTokenizer;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.xml.type.internal.XMLCalendar;
import org.eclipse.swt.widgets.Shell;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.brinorel.cart.PluginResourceManager;
import org.brinorel.cart.dao.AssessmentHistoryDAO;
import org.brinorel.cart.dao.TopicDAO;
import org.brinorel.cart.dao.dt.AssessmentDetermination;
import org.brinorel.cart.dao.dt.AssessmentHistory;
import org.brinorel.cart.dao.dt.Exports;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.util.ProviderMap;
import org.brinorel.cart.dao.util.ResidentMap;
import org.brinorel.cart.resources.ResourcesPlugin;
import org.brinorel.cart.topic.util.DataModelUtil;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Category;
import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.project.TimePeriod;
import org.brinorel.qms.rcp.util.AppFeatureInfo;
import org.brinorel.qms.rcp.util.FeatureUtils;
import org.brinorel.qms.rcp.util.ProductUtil;
import org.brinorel.qms.resource.manager.QMSProjectResources;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.topic.Topic;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.PerspectiveUtils;
import org.brinorel.qms.util.ProjectUtils;
import org.osgi.framework.Version;

public class Processor {
	static Map<String,Topic> topicMap = new HashMap<String,Topic>();
	static Map<String,List<String>> questionsMap = new HashMap<String,List<String>>();
	static final DataModelUtil dmu = new DataModelUtil();
	
	private static final ItemIdSpecificationsVersionTimePeriodActiveCalculator itemSpecTimePeriodCalc = new ItemIdSpecificationsVersionTimePeriodActiveCalculator();
	
	static void addDefaultQuestions(List<String> questions) {
		
		questions.add("ASMT_SYS_CD");
		questions.add("ITM_SBST_CD");
		questions.add("ITM_SET_VRSN_CD");
		questions.add("SPEC_VRSN_CD");
		questions.add("PRODN_TEST_CD");
		questions.add("SFTWR_VNDR_ID");
		questions.add("SFTWR_VNDR_NAME");
		questions.add("SFTWR_VNDR_EMAIL_ADR");
		questions.add("SFTWR_PROD_NAME");
		questions.add("SFTWR_PROD_VRSN_CD");
		questions.add("FAC_DOC_ID");
		questions.add("DATA_END_INDICATOR");
		questions.add("CR");
		questions.add("LF");
	} 
	
	/**
	 * This returns the subtype of the last matching export, or "" if none matches or the lookup
	 * fails. A non-numeric batchID is handled as an exception.
	 */
	public static String getSubType(String batchID, Shell shell) {
		String aTypeStr= "";
		try {
			CriteriaQuery q = new CriteriaQuery();
			q.add(new Criterion[] { Restrictions.eq("id", new Integer(batchID)) });
			List<Exports> eList = Export.eDAO.find(q);
			for(Exports e : eList) {
				aTypeStr = e.getSubType();
			}
		} catch (Exception e) {
			ExceptionHandler.handleException(e, Export.class.getName(), true);
		}
		return aTypeStr;
	}

	
	static boolean isCheckboxType(Question questionModel) {
		if(questionModel == null) return false;
		if(Display.CHECKBOX_2STATE.equals(questionModel.getDisplayType()) || 
				   Display.CHECKBOX.equals(questionModel.getDisplayType()) || 
				   Display.CHECKBOX_OSTATE.equals(questionModel.getDisplayType())) { 
		  return true;
		}
		return false;
	}
	
	// This takes a topic and spits out a map with each element being a check box item (that the user can check)
	// the key is the item name
	// so: I0010P-A = ABCDE etc..
	static SortedMap<String, String> processCheckboxDoc(Topic topicModel) {			
		
		SortedMap<String, String> checkboxItems = new TreeMap<String, String>();
		StrBuilder addToCollection = new StrBuilder();
		 
		List<Category> el = org.brinorel.qms.topic.util.DataModelUtil.hideCategories(topicModel);
		Category cat = null;
		
		List<Question> questionModelList = null;
		Question questionModel = null;
		
		EList<Answer> answerModelList = null;
		Answer answerModel = null;
		

		// for each item check if item is a checkbox and retrieve the corresponding checkbox items
		for(ListIterator<Category> it = el.listIterator(); it.hasNext();){
			// cat is a section, like A, I, X or J etc...
			cat = it.next();
			//questionModelList is a question item like I0010D or I0010E
			questionModelList = org.brinorel.qms.topic.util.DataModelUtil.hideQuestions(cat);
			
			for(ListIterator<Question> quesIter = questionModelList.listIterator(); quesIter.hasNext();){
				
				questionModel = quesIter.next();
				// checkbox type does not matter if there are two or three states
				if(isCheckboxType(questionModel)){ 
					
					//Store all applicable answers in the RHS, A-E etc
					addToCollection.clear();
					
					answerModelList = questionModel.getAnswer();
					
					for(@SuppressWarnings("rawtypes")
					ListIterator ansModelIter = answerModelList.listIterator(); ansModelIter.hasNext();){
						answerModel = (Answer) ansModelIter.next();
						addToCollection.append(answerModel.getName());
						
					}
	
					// strip hyphens here too
					checkboxItems.put( questionModel.getName(), StringUtils.replace(addToCollection.toString(), "-", "") ); 
					
					addToCollection.clear();
					answerModelList = null;
					answerModel = null;
				}
				questionModel = null;
			}
			questionModelList = null;
			cat = null;
		}
		return checkboxItems;	 
	} 

	public static SortedProperties processFile(String assID) throws Exception {

		StringBuilder sb = new StringBuilder();
		MDS3FlatFilePositions filePositions = new MDS3FlatFilePositions();
		 

		//write file contents to ordered properties object
		SortedProperties prop = new SortedProperties();
		List<String> XList = new ArrayList<String>(); //a list of items answered with X

		TopicDAO topicDao = new TopicDAO();
		org.brinorel.cart.dao.dt.Topic myTopic = topicDao.find(assID);
		//No assessment specified
		if (myTopic == null) {
			throw new NullPointerException("This assessment doesn't exist.");
		}
		
		String birthSubCode = ""; // use this code to get birthdate right
		String aTypeStr = myTopic.getName(); 
		String stateCd = myTopic.getPatient().getProvider().getFacilityStateCode();
		Date assessmentDate = myTopic.getTargetDate();		
		
		SpecificationsVersionCode specVrsnCd = SpecificationsVersionCode.getEnumByModDevVersion(new Version(myTopic.getVersion()));
		

		boolean v3x = false;
		String aName = aTypeStr;
		prop.setProperty("SPEC_VRSN_CD", specVrsnCd.getStringRepresentation());
		// Any version other than exactly "3.0" counts as 3.x. For those, the first two characters
		// of a spaced name are dropped.
		if (!("3.0".equals(myTopic.getVersion()))) {
			v3x = true;
		}
		//Get the topic name for time period and topic then determine the assessment name and time period
		String[] aTypeName =  aTypeStr.split("-");//strip ST from JA-ST
		// The type is the text after the first space of the part before "-". For example "JA
		// ST-..." gives "ST"; with no space, the whole leading part is used.
		String aTypeStart = aTypeName[0];
		String aType = "";
		if(aTypeStart.indexOf(" ")> 0) {
			//Manage both JA ST and JAS1...clean space out leaving JAST and JAS1
			if(v3x)
				aName = aName.substring(2,aName.length());
			aTypeName =  aTypeStart.split(" ");
			aType = aTypeName[1].trim();
		}else {
			aType = aTypeStart;
		}	
		
		
		//Get the topic time period for the assessment
		aTypeStr = aName;
		Topic topic = null;
	
		
		TimePeriod tp = ProjectUtils.getTimePeriodForSelectedTopicVersion("jRaven", aName, myTopic.getVersion());	
		
		// This tries the old algorithm if the topic version is not present in the time period topic versions
		if (tp == null) {
			tp= ProjectUtils.getTimePeriodForSelectedTopic("jRaven", aTypeStr, assessmentDate, ProjectUtils.getTimePeriodsForCurrentProject("jRaven"));
		}
		
		if (tp == null) {
			LogUtils.log("Cannot find time period for: " + aTypeStr + ": " + assessmentDate, Export.class.getName());
		}
		
		//Keep the topics in a local cache for speed
		sb.delete(0,  sb.length());
		// The topic cache key is the assessment name plus the time period version. tp is
		// dereferenced here even when both lookups above failed, which was only logged.
		sb.append(aTypeStr).append(tp.getVersion());
		if (topicMap.containsKey(sb.toString())) { 
			topic = topicMap.get(sb.toString());
		} else {
			PluginResourceManager prm = new PluginResourceManager();
			QMSProjectResources pr = prm.loadTopicResources(aTypeStr, ((XMLCalendar)tp.getStartDate()).getDate(), ((XMLCalendar)tp.getEndDate()).getDate());
			topic = pr.getTopic();
			topicMap.put(sb.toString(), topic);
		}
		if (topic == null) {
			LogUtils.log(MessageFormat.format("Cannot find topic: {0}.", aTypeStr), Export.class.getName());
		}
		
		final ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		session.setAttribute("visibleState", stateCd);
		
		List<String> questions = null;
		//Retrieve question list for current topic
		sb.delete(0, sb.length());
		// The question list is cached per name, period version and facility state, because the
		// visible questions depend on the state set in the session above.
		sb.append(aTypeStr).append(tp.getVersion()).append(stateCd);
		if (!questionsMap.containsKey(sb.toString())) {
			// The cached list is the same object that the scrub methods below remove items from,
			// so each later call for this key sees an already-scrubbed list.
			questions = dmu.getTopicQuestions(topic);
			addDefaultQuestions(questions); //System generated questions
			questionsMap.put(sb.toString(), questions);
		} else {
			questions = questionsMap.get(sb.toString());
		}
		
		// Remove items that are inactive for this specification version or assessment type
		doAssessmentWizardItemIdScrub(specVrsnCd.getModDevVersion(), aType, questions);
		
		// Remove assessment history items that do not exist for this specification version
		doAssessmentHistoryItemIdScrub(specVrsnCd.getModDevVersion(), questions);
		
		prop.setProperty("ASMT_SYS_CD", "MDS");
		prop.setProperty("ITM_SBST_CD", aType);
		
		Properties itmSetVrsnCd = new Properties();
		itmSetVrsnCd.load(ResourcesPlugin.class.getResourceAsStream("/JRAVEN/ITM_SET_VRSN_CD.properties"));
		// A version missing from the properties resource falls back to "1.17".
		prop.setProperty("ITM_SET_VRSN_CD", itmSetVrsnCd.getProperty(myTopic.getVersion(), "1.17"));

		prop.setProperty("PRODN_TEST_CD", "P");
		prop.setProperty("SFTWR_VNDR_ID", "521230861");
		prop.setProperty("SFTWR_VNDR_NAME", "CMS");
		prop.setProperty("SFTWR_VNDR_EMAIL_ADR", "support@vendor.example");
		prop.setProperty("SFTWR_PROD_NAME", "JRAVEN"); 
		Map<String, AppFeatureInfo> listOfFeatureInfo = FeatureUtils.getXMLFeatureInfo();
		Set<String> keys = listOfFeatureInfo.keySet();
		String version = "";
		// The version is taken from the last displayable feature found. Map order decides which
		// one that is when there are several.
		for (String key : keys) {
			AppFeatureInfo featureInfo = listOfFeatureInfo.get(key);
			if (!("no".equalsIgnoreCase(featureInfo.getDisplayFlag()))) {
				version = featureInfo.getFeatureVersion();
			}
		}
		prop.setProperty("SFTWR_PROD_VRSN_CD", version); 
		
		
		
		//Get assessmentHistory key/value pairs and store into flat file properties object
		Set<AssessmentHistory> ahSet = myTopic.getAssessmentHistory();
		AssessmentHistoryDAO ahDao = new AssessmentHistoryDAO();
		String[] dbColumnNames = null;
		String qcode = null;
		
		//Provider assessment history columns first
		dbColumnNames = ahDao.getDatabaseColumnNames(new Provider());
		
// Each history row maps to at most one provider form field; continue node moves on to the next row
// after the first match.
node:	for (AssessmentHistory ah : ahSet) {
			qcode = ah.getQuestionCode();
			for (int i = 0; i < dbColumnNames.length; i++) {
				//Do we have a match here? Check db column names against assessment history question code
				if (StringUtils.equalsIgnoreCase(dbColumnNames[i],qcode)) {
					for (int j = 0; j < ProviderMap.databaseName.length; j++) {
						if (StringUtils.equalsIgnoreCase(dbColumnNames[i],ProviderMap.databaseName[j])) {
							setProp(prop, ProviderMetaData.formFieldNames[j], ah.getDescription());
							continue node;
						}
					}//end j loop
				}
			}//end i loop	
		}//end ah loop

	        // A1000A-F are preset to "0" when the version has race codes, so unchecked letters are
	        // still output. Ethnicity history later overwrites the checked ones.
	        boolean doesEthnicityRaceCodeExistByModDev = itemSpecTimePeriodCalc.doesEthnicityRaceCodeExistByModDev(specVrsnCd.getModDevVersion());

			 if(doesEthnicityRaceCodeExistByModDev) 
		    	setSuffixedItemIdValueToZero(prop, "A1000", new String[] { "A", "B", "C", "D" ,"E", "F" } );

			 boolean doesInterpreterNeededExistByModDev = itemSpecTimePeriodCalc.doesInterpreterNeededExistByModDev(specVrsnCd.getModDevVersion());
		    
		    boolean doesPreferredLanguageExistByModDev = itemSpecTimePeriodCalc.doesPreferredLanguageExistByModDev(specVrsnCd.getModDevVersion());
		    
			//Get the birth dates and social security number
			dbColumnNames = ahDao.getDatabaseColumnNames(new Patient());
						
			// The birth-date submit code is read before the history loop, because BIRTH_DT
			// formatting needs it. The assessment's own code takes precedence over the patient's.
			birthSubCode = myTopic.getAssessmentHistoryValue("BIRTH_SUBMIT_CODE");

			// Fall back to the patient's birth date submit code
			if(StringUtils.length(birthSubCode)==0) {
				birthSubCode = myTopic.getPatient().getBirthDateSubmitCode();
			}
			
nodeX:		for (AssessmentHistory ah : ahSet) {
				qcode = ah.getQuestionCode();
				for (int i = 0; i < dbColumnNames.length; i++) {
					if (StringUtils.equalsIgnoreCase(qcode,dbColumnNames[i])) {
						for (int j = 0; j < ResidentMap.databaseName.length; j++) {
							if (StringUtils.equalsIgnoreCase(dbColumnNames[i],ResidentMap.databaseName[j])) {	
								//Format the birthdate and Social Security Number for the flat file
								if ("BIRTH_DT".equalsIgnoreCase(dbColumnNames[i])) {
									setProp(prop, PatientMetaData.formFieldNames[j], Formatter.getBirthdateFormatted(ah.getDescription(), birthSubCode));
									continue nodeX;
								} 
								if ("SOCIAL_SEC_NUMBER" .equalsIgnoreCase(dbColumnNames[i])) {
									setProp(prop, PatientMetaData.formFieldNames[j], StringUtils.replace(ah.getDescription(), "-", ""));
									continue nodeX;
								} 
								// DOCIDCD fills both the patient field and FAC_DOC_ID.
								if ("DOCIDCD" .equalsIgnoreCase(dbColumnNames[i])) {
									//Since the Patient ID and DOCID are the same value, set the FAC_DOC_ID here
									setProp(prop, PatientMetaData.formFieldNames[j], ah.getDescription());
									setProp(prop, "FAC_DOC_ID", ah.getDescription());
									continue nodeX;
								} 
								if ("ETHNICITY_CD" .equalsIgnoreCase(dbColumnNames[i])) {
									if(doesEthnicityRaceCodeExistByModDev) {
										populateThreeStateCheckboxAnswers(prop, ah.getDescription(), j);
									}
									continue nodeX;
								} 
								if ("INTERPRETER_NEEDED" .equalsIgnoreCase(dbColumnNames[i])) {
									if(doesInterpreterNeededExistByModDev) {
										setProp(prop, PatientMetaData.formFieldNames[j], ah.getDescription());
									}
									continue nodeX;
								} 
								if ("PREFERRED_LANGUAGE" .equalsIgnoreCase(dbColumnNames[i])) {
									if(doesPreferredLanguageExistByModDev) {
										setProp(prop, PatientMetaData.formFieldNames[j], ah.getDescription());
									}
									continue nodeX;
								} 	
																
								setProp(prop, PatientMetaData.formFieldNames[j], ah.getDescription());
								continue nodeX;
							}
						}//end j loop
					}
				}//end i loop	
			}//end ah loop
			
		 
			//Get the Question Answer properties for the current assessment
			String qcodeValue = null;
			String letter = "";
			String xmlItem = "";
			int rowId = 0;
			boolean sectionV = false;
			Set<org.brinorel.cart.dao.dt.Answer> ansSet = myTopic.getAnswers();
			
			
			final SortedMap<String, String> checkBoxValues = processCheckboxDoc(topic);  // get me all checkboxes in this asmt
			
			for (org.brinorel.cart.dao.dt.Answer ansObj : ansSet) {
				
				// a date left blank may be stored as the editor's blank mask
				if (ansObj == null || "".equals(ansObj.getName()) || "  -  -    ".equals(ansObj.getName())) {
					continue;
				}
				

				qcode = ansObj.getQuestionCode();
				String ans = ansObj.getName();
			
				String firstAnsChr = StringUtils.substring(ans, 0,1);
				rowId = ansObj.getRowId();
	
				//For formating to work correctly -  record O0100A3_1=1 should be O0100A3=1 - one field one question one answer approach
				if(StringUtils.equalsIgnoreCase(qcode, "O0100_1")){
					// indexOf must be greater than 0, so an answer that starts with "|NA" is not
					// treated as not-applicable. For example "B|NA" writes "O0100B1=-".
					if(StringUtils.indexOf(StringUtils.stripToEmpty(ans), "|NA") > 0) {
						prop.setProperty(MessageFormat.format( "O0100{0}1",firstAnsChr),"-");
					} else {
						prop.setProperty(MessageFormat.format( "O0100{0}1",ans),"1");
					} 
				} else if(StringUtils.equalsIgnoreCase(qcode, "O0100_2")){
					if(StringUtils.indexOf(StringUtils.stripToEmpty(ans), "|NA") > 0) {
						prop.setProperty(MessageFormat.format( "O0100{0}2",firstAnsChr),"-");
					} else {
						prop.setProperty(MessageFormat.format( "O0100{0}2",ans),"1");
					} 
				}
			
				if(StringUtils.equalsIgnoreCase("X0400",qcode)) {
					// Convert the birth date to the submission format
					BirthdateCalculator bdCalc = new BirthdateCalculator();
					bdCalc.calculateBirthDate(ans, ProductUtil.getActiveProduct());
					ans = bdCalc.getBirthdate();
					ans = new SimpleDateFormat(Formatter.bdFormat.getSubmissionDatePattern(bdCalc.getBirthdateSubmitCode())).format( 
							Formatter.bdFormat.getDateFromString(ans, Formatter.bdFormat.getDisplayDatePattern("MM-dd-yyyy"))); 
					
				}
					
				sb.delete(0,  sb.length());
				//Format data for the Not Applicable and Blank columns in the answer grid	
				if(StringUtils.indexOf(StringUtils.stripToEmpty(ans), "|NA")>0) {
					String[] chkAnsArr = ans.split("\\|");
					letter = chkAnsArr[0];
					sb.append(qcode).append(letter);
					prop.setProperty(sb.toString(),"-");
				}
				
				Question questionModel = org.brinorel.qms.topic.util.DataModelUtil.getQuestion(topic, qcode); 
				
				// Checkbox items have one flat-file field per letter, such as qcode plus "A", set
				// to "1". All other items take the whole answer under the qcode itself.
				final boolean needsToBeQCodeAndAnswer = isCheckboxType(questionModel) &&  checkBoxValues.containsKey(qcode);
				
				//Initialize question value to null
				qcodeValue=null;

				for (int i=0;i<questions.size();i++) {
					//look for questions that match the same answer concantenated as well 
					xmlItem = questions.get(i);
					
					if(StringUtils.contains(xmlItem, "V0200")){
						sectionV = true;
					}
			   
					sb.delete(0,  sb.length());
					// The key is built by joining the question code and answer. For example
					// "I0010" with "C" gives "I0010C".
					sb.append(qcode).append(ans);  
					
					if(StringUtils.equalsIgnoreCase(StringUtils.stripToEmpty(xmlItem), qcode) && needsToBeQCodeAndAnswer){
						prop.setProperty(sb.toString(), "1");
							
					}else if (StringUtils.equalsIgnoreCase(StringUtils.stripToEmpty(xmlItem), sb.toString()) && needsToBeQCodeAndAnswer){
						prop.setProperty(sb.toString(), "1"); 
					
					} else if (StringUtils.equalsIgnoreCase(StringUtils.stripToEmpty(xmlItem),qcode)) {
						qcodeValue = ans;
					}
				}//end xmlItems for loop
			
				
				// Special formatting for grid diagnosis items
		     	if("I8000A-J".equalsIgnoreCase(qcode) || "I0020A-A".equalsIgnoreCase(qcode) || "I0020B-A".equalsIgnoreCase(qcode)) {
					sb.delete(0, sb.length());
					
					// Grid rows are stored with a row id, and that id becomes the letter suffix of
					// the flat-file field name.
					String gridSuffixLetter = dmu.convertRowNumberToLetter(rowId);
					
					switch (qcode) {
						case "I8000A-J":
							sb.append("I8000").append(gridSuffixLetter);
							break;
						case "I0020A-A": // its a grid we need to trim the grid suffix
							sb.append("I0020").append(gridSuffixLetter);
							break;
						case "I0020B-A":
							sb.append("I0020B");	 
							break;
					}
					//Format diagnosis codes as ICD9 or ICD10 depending on the specification version
					if(specVrsnCd.compareTo(SpecificationsVersionCode.OneDot15Dot0) < 0 ){
						
						 ICD9DiagnosisCodesFormat icd9DiagCdFrmt = new ICD9DiagnosisCodesFormat();
						 ans = icd9DiagCdFrmt.format(ans);
						
					}else{
						 ICD10DiagnosisCodesFormat icd10DiagCdFrmt = new ICD10DiagnosisCodesFormat();
						 ans = icd10DiagCdFrmt.format(ans);
					} 
					
					prop.put(sb.toString(), ans);
			 			
					sb.delete(0, sb.length());
				}	
				
				// Track items answered with X
				if (StringUtils.equalsIgnoreCase(ans, "X")) {
					XList.add(qcode);
				}
	 
				// The item's own key is always written, so checkbox items also leave a qcode
				// entry. It is only dropped later if the flat file has no position for it.
				if (qcodeValue != null) {
					prop.setProperty(qcode, qcodeValue);
				} else {
					prop.setProperty(qcode, ans);
				}
			}//end answers loop
		
			
			//Get the assessment determination items and set onto the Properties object
			Set<AssessmentDetermination> adSet = myTopic.getAssessmentDetermination();
			for (AssessmentDetermination ad : adSet) {
				if (ad == null) {
					continue;
				}
				
				qcode = ad.getQuestionCode();
				qcodeValue = null;
				String ans = ad.getName();
				
				sb.delete(0, sb.length());
				//Format data for the Not Applicable and Blank columns in the answer grid	
				if(StringUtils.endsWith(StringUtils.stripToEmpty(ans), "|NA")) {
					String[] chkAnsArr = ans.split("\\|");
					letter = chkAnsArr[0];
					// The key takes this answer's own letter, as in the answers loop above.
					sb.append(qcode).append(letter);	
					prop.setProperty(sb.toString(),"-");
				}
				
		AxAxisHLoop: for (int i=0;i<questions.size();i++) {
					//look for questions that match the same answer concantenated
					xmlItem = questions.get(i);
						
					sb.delete(0, sb.length());
					sb.append(qcode).append(ans);
					
					if (StringUtils.equalsIgnoreCase(StringUtils.stripToEmpty(xmlItem), sb.toString()) && !"".equals(ans)) {
						prop.setProperty(sb.toString(), "1");
						break AxAxisHLoop; 
					
					} else if (StringUtils.equalsIgnoreCase(xmlItem, qcode)) {
						qcodeValue = ans;
						break AxAxisHLoop;
					
					}
				}
				if(qcodeValue != null){
					prop.setProperty(qcode, qcodeValue);
				}
				// The raw answer is written after the matched value, so the determination's own
				// name always wins.
				prop.setProperty(qcode, ans);
 	    }
		
		//Strip hyphens from X0500
		if (prop.getProperty("X0500") != null) {
			// Hyphens are removed from X0500 before date rewriting, so it never matches the date
			// patterns.
			prop.setProperty("X0500", prop.getProperty("X0500").replace("-", ""));
		}
		
		
		// Force MM-DD-YYYY TO be YYYYMMDD 
		Enumeration<?> enumTest = prop.propertyNames();
		while (enumTest.hasMoreElements()) {
		     String key = (String)enumTest.nextElement();
		     
		    String keyAns = prop.getProperty(key).trim();
		     		    
		     // Only keys whose whole value is a date, with months 01-12, days 01-31 and years
		     // 1800-2099, are rewritten. For example "03-15-1950" becomes "19500315". Both
		     // separators must be "-" for the parse to succeed; a value like "03.15.1950" matches
		     // the pattern, but SimpleDateFormat throws on it, and the break then stops the scan.
		     if(keyAns.matches("^(0[1-9]|1[012])[- -.](0[1-9]|[12][0-9]|3[01])[- -.](18|19|20)\\d\\d$")) { 
		    	 // MM,DD,YYYY
			     String strDate = keyAns;
			     try {
			         SimpleDateFormat sdfSource = new SimpleDateFormat("MM-dd-yyyy");
			         Date date = sdfSource.parse(strDate);
			         SimpleDateFormat sdfDestination = new SimpleDateFormat("yyyyMMdd");
			         strDate = sdfDestination.format(date);
			        
			        prop.setProperty(key, strDate);
			       
			     } catch (ParseException pe) {
			         // A parse failure ends the whole key scan, not just this key, so any later
			         // dates are left unconverted.
			         break;
			     }
		     }else if(keyAns.matches("^(18|19|20)\\d\\d[- -.](0[1-9]|1[012])[- -.](0[1-9]|[12][0-9]|3[01])$")) { 
		    	 
			     String strDate = keyAns;
			     try {
			    	// YYYY,MM,DD 
			    	 
			         SimpleDateFormat sdfSource = new SimpleDateFormat("yyyy-MM-dd");
			         Date date = sdfSource.parse(strDate);
			        
			         SimpleDateFormat sdfDestination = new SimpleDateFormat("yyyyMMdd");
			         strDate = sdfDestination.format(date);
			        prop.setProperty(key, strDate);
			     
			     } catch (ParseException pe) {
			         break;
			     }
		     }

		}
		
		
		//Check the questions to make sure each checkbox has an answer and fill in a zero if there was no answer
		for (final Iterator<String> cbIter = checkBoxValues.keySet().iterator(); cbIter.hasNext();) {
			final String checkBoxItemName = cbIter.next();
			final String checkBoxABC = checkBoxValues.get(checkBoxItemName);
			boolean atLeastOneIsOne = false; // the default
		
			char[] cArray = checkBoxABC.toCharArray();
			
			String xItem = "";
			for(int x = 0 ; x < XList.size(); x++) {
				if((XList.get(x)).equalsIgnoreCase(checkBoxItemName)) {
					xItem = XList.get(x);
				}
			}
			

			// For O0100_1 and O0100_2 the field name puts the letter before the period digit. For
			// example letter "A" with O0100_2 gives "O0100A2".
			for (final char c : cArray) {
				sb.delete(0,  sb.length());
				sb.append(checkBoxItemName).append(c);

				//Special question formatting
				if (checkBoxItemName.equals("O0100_1") || checkBoxItemName.equals("O0100_2")) {
					sb.delete(0, sb.length());
					sb.append("O0100").append(c).append(checkBoxItemName.substring(checkBoxItemName.length() -1, checkBoxItemName.length()));
				} 
				
				// Items answered with X get a zero for every letter
				if(xItem.equalsIgnoreCase(checkBoxItemName)) {	
					prop.setProperty(sb.toString(), "0");
				}
				
				//Make sure each answer grid has an answer
				if(prop.getProperty(sb.toString()) != null) {
					String checkVal = prop.getProperty(sb.toString());
					if(checkVal.equalsIgnoreCase("1") || checkVal.equals("-")) {
						atLeastOneIsOne = true;
					}
				}
			}
			
			//If the radio button has no value put in a 0 for the value
			if(atLeastOneIsOne) {
				for (final char c : cArray) {
					sb.delete(0,  sb.length());
					sb.append(checkBoxItemName).append(c);
					
					//Special question formatting
					if (checkBoxItemName.equals("O0100_1") || checkBoxItemName.equals("O0100_2")) {
						sb.delete(0, sb.length());
						sb.append("O0100").append(c).append(checkBoxItemName.substring(checkBoxItemName.length() -1, checkBoxItemName.length()));
					} 
					
					// Fill unanswered letters with a zero
					if(prop.getProperty(sb.toString()) == null) {
						prop.setProperty(sb.toString(), "0");
					} 
					else if(prop.getProperty(sb.toString()) == "^") {
						prop.setProperty(sb.toString(), "0");
					}  
				}
			}//end if
		}
			


		// sectionV is set when any question contains V0200. The twenty fields V0200A01A to
		// V0200A20A then default to "0" when absent.
		if(sectionV) {
			//Set zeroes for the NCI field in V0200A.
			for (Integer V =1;V<21;V++){
				
				sb.delete(0,  sb.length());
				String thisNum = V.toString();
				if(thisNum.length() == 1)
					thisNum = sb.append("0").append(thisNum).toString();
					
				sb.delete(0,  sb.length());
				sb.append("V0200A").append( thisNum).append("A");
				
				if(!prop.containsKey(sb.toString()))
					prop.setProperty(sb.toString(), "0");
			}
		}
		

		//Check the questions to make sure something was placed in every field needed 
		for (int i=0; i < questions.size()-1;i++) {
			String tagName = questions.get(i);

			//Don't waste time with the fields that are not in the flat file
			int bPos = filePositions.getStart(tagName);
			// A start of 0 means the name has no flat-file position. Such names are dropped;
			// positioned ones that are null or empty become "^".
			if (bPos == 0) {
				//Remove any items that should not be in the XML 
				prop.remove(tagName);
			} else {
				//Set null values to realMdsNullCharacter 
				String theValue = prop.getProperty(tagName);
				if (theValue == null) {
					prop.setProperty(tagName, "^");
				} else if ("".equals(theValue)) {
					prop.setProperty(tagName, "^");
				}
			}
		}
	
		//Remove any items that should not be in the XML - there may be items in your questions array that are not in your flatFile MDS3FlatFilePositions
		Enumeration<?> items = prop.keys();
		String name = null;
		while (items.hasMoreElements()) {
			name = items.nextElement().toString();
			
			int bPos = filePositions.getStart(name);
			if (bPos == 0) {
				//Remove any items that should not be in the XML 
				prop.remove(name);
			}
		}
		
		addPdpmObraFlag(myTopic, prop);
				
		return prop;
	}
	
	/**
	 * Each comma-separated token is one letter, written as "1", or letter plus "|NA", written as
	 * "-". For example "A,C|NA" sets field+"A"=1 and field+"C"=-.
	 */
	private static void populateThreeStateCheckboxAnswers(final Properties prop, final String answersStr, final int pmdFormFieldNamesIdx) {
		String ethnicityEntry = "";
		final StrTokenizer tokenizer = new StrTokenizer(answersStr, ",");
		while( tokenizer.hasNext() ){
			
			ethnicityEntry = tokenizer.nextToken();
			// not an NA state, set it to 1
			if(StringUtils.length(ethnicityEntry)==1) {
				prop.setProperty(PatientMetaData.formFieldNames[pmdFormFieldNamesIdx] + ethnicityEntry, "1");
				continue;
			}else if(StringUtils.contains(ethnicityEntry, "|NA")) { // an NA state, set it to -
				prop.setProperty(PatientMetaData.formFieldNames[pmdFormFieldNamesIdx] + ethnicityEntry.charAt(0), "-");
			}
		}
		
	}

	/**
	 * This removes from the list, in place, items that are inactive for the version, then items
	 * inactive for the assessment type. A0300B is kept only for OSA.
	 */
	private static void doAssessmentWizardItemIdScrub(final Version assmntProjectVersion, String aType, List<String> questions) {
		final ReasonForAssessmentCalculator rfac = new ReasonForAssessmentCalculator();
		// Remove items that do not exist or are not active for this version
		Map<String, Boolean> doTheseItemsExistForThisTimePeriodOrAreActive = rfac.getItemsIntroducedAndRemovedSinceBeginningCollection(assmntProjectVersion);

		for(String key : doTheseItemsExistForThisTimePeriodOrAreActive.keySet()) {
			if ( questions.contains(key) && (!(doTheseItemsExistForThisTimePeriodOrAreActive.get(key)) ) ) {  
					questions.remove(key);
			}

		}

		// A0300B stays only on OSA assessments.
		if(!("OSA".equals(aType))) { 
			if(questions.contains("A0300B")) {
				questions.remove("A0300B");
			}
		}

		// Remove items that are inactive for this assessment type
		SwitchOut: switch(aType) {
		case "OSA":
			String[] inativeOnOsaItems = rfac.getInativeOnOsaItems(assmntProjectVersion);
			for(String key : inativeOnOsaItems) {
				if ( questions.contains(key) ) {
						questions.remove(key);
				} 
			}
			break SwitchOut;
		case "IPA":
			String[] inativeOnIpaItems = rfac.getInativeOnIpaItems(assmntProjectVersion);
			for(String key : inativeOnIpaItems) {
				if ( questions.contains(key) ) {
						questions.remove(key);
				} 
			}
			break SwitchOut;
		case "ST":
		case "NT":
			for(String key : ReasonForAssessmentCalculator.INACTIVE_ON_BOTH_TRACKING) {
				if ( questions.contains(key) ) {
						questions.remove(key);
				} 
			}
			break SwitchOut;
	 
		case "SD":
			for(String key : ReasonForAssessmentCalculator.INACTIVE_ON_SB_DISCHARGE) {
				if ( questions.contains(key) ) {
						questions.remove(key);
				} 
			}
			break SwitchOut;
			
		case "SP":
			for(String key : ReasonForAssessmentCalculator.INACTIVE_ON_SB_PPS) {
				
				if(questions.contains(key) ) {  
					
					questions.remove(key);

				} 
			}
			break SwitchOut;
		
		case "NPE":
			for(String key : ReasonForAssessmentCalculator.INACTIVE_ON_NPE) {
				if ( questions.contains(key) ) {
						questions.remove(key);
				} 
			}
			break SwitchOut; 
			
		default: 
			break SwitchOut;
		}
 	}
	
	/**
	 * A1000 letters, A1100A and A1100B are dropped when the specification version lacks them.
	 */
	private static void doAssessmentHistoryItemIdScrub(Version assmntProjectVersion, List<String> questions) {
		Map<String, Boolean> doTheseItemsExistOrAreActiveForThisTimePeriod = new HashMap<String, Boolean>();

		populateCheckboxExistenceItems(doTheseItemsExistOrAreActiveForThisTimePeriod, "A1000", new String[] { "A", "B", "C", "D" ,"E", "F" }, assmntProjectVersion);
		
		//A1100B:Preferred Language
		doTheseItemsExistOrAreActiveForThisTimePeriod.put("A1100B", itemSpecTimePeriodCalc.doesPreferredLanguageExistByModDev(assmntProjectVersion) );
		
		//A1100A:InterpreterNeeded
		doTheseItemsExistOrAreActiveForThisTimePeriod.put("A1100A", itemSpecTimePeriodCalc.doesInterpreterNeededExistByModDev(assmntProjectVersion) );

		// Remove the items that do not exist for this version
		for(String key : doTheseItemsExistOrAreActiveForThisTimePeriod.keySet()) {
			if ( questions.contains(key) && (!(doTheseItemsExistOrAreActiveForThisTimePeriod.get(key)) ) ) {  
				questions.remove(key);
			}
		}
	}

	public static Properties processFlatFileWithPaddedVals(String assID) throws Exception{
        String chrLength;
        String theValue;
        MDS3FlatFilePositions filePositions = new MDS3FlatFilePositions();

		SortedProperties prop = processFile(assID);
		// The record starts as 3687 spaces followed by "%", and each value is written into it at
		// its one-based start.
		chrLength = String.format("%-3687s", "") + "%";
		@SuppressWarnings("rawtypes")
		Enumeration it = prop.keys();
		int startPnt; //Start pointer
		int endPnt; //end pointer
		while (it.hasMoreElements())
		{
			String tagName = it.nextElement().toString();
			startPnt = (filePositions.getStart(tagName));
			endPnt = (filePositions.getEnd(tagName));
			//Items without start and end points are not in the flat file
			if(startPnt!=0 && endPnt!=0){
				theValue = (prop.getProperty(tagName));
				//Pad single-digit O0600 and O0700 values with a leading zero
				if((tagName.equalsIgnoreCase("O0600")||tagName.equalsIgnoreCase("O0700"))
					&& theValue.replace(" ","").length()==1 && !(theValue.contains("-"))){
					theValue = "0" + theValue.replace(" ","");
				}
				//Zero backfill in special conditions
				if((tagName.equalsIgnoreCase("O0400A1")||tagName.equalsIgnoreCase("O0400B1")
						||tagName.equalsIgnoreCase("O0400C1")||tagName.equalsIgnoreCase("O0400D1")
						||tagName.equalsIgnoreCase("C0500")
						||tagName.equalsIgnoreCase("D0300")
						||tagName.equalsIgnoreCase("D0600"))
						&& theValue.length()>0 && isInteger(theValue)){
					// An integer is zero-filled to the field width, end minus start plus one. For
					// example a field at 100-102 turns "7" into "007".
					Integer sum = (endPnt - startPnt);
					while(theValue.length()<sum+1){
						theValue="0"+theValue;
					}
				}
				chrLength = Formatter.replaceCharAt(chrLength, startPnt - 1, endPnt, theValue);
			}
		}
		prop.setProperty("assToFlat", chrLength.toString());
		return prop;	
}
	// Sets a property, using ^ for a null value
	static void setProp(Properties prop, String propName, String field) throws SQLException {
		  	
		if (field ==null)
			prop.setProperty(propName, "^");
		else
			prop.setProperty(propName, field);
	}
	
	/**
	 * Returns false for null or non-numeric text, and for values outside the int range.
	 */
	public static boolean isInteger(String num) { 
	    try { 
	        Integer.parseInt(num); 	
	    } catch(NumberFormatException | NullPointerException nfe) {
	        return false; 
	    }
	    return true;
	}
	private static void setSuffixedItemIdValueToZero(Properties prop, String itemIdPrefix, String[] letterSuffix) {
		for( int i=0; i < letterSuffix.length; i++ ) {
			prop.setProperty(itemIdPrefix + letterSuffix[i], "0");
		}
	}

	@SuppressWarnings("unused")
	private static String[] getSuffixedItemId(String itemIdPrefix, String[] letterSuffix) {
		List<String> list = new ArrayList<String>();
		
		for( int i=0; i < letterSuffix.length; i++ ) {
			list.add(itemIdPrefix + letterSuffix[i]);
		}
		return list.toArray(new String[] {});
	}
 
	private static void populateCheckboxExistenceItems(Map<String, Boolean> doTheseItemsExistOrAreActiveForThisTimePeriod, String itemIdPrefix, String[] itemIdSuffixes, Version assmntProjectVersion) {
		for( int i=0; i < itemIdSuffixes.length; i++ ) {

			switch (itemIdPrefix) {
				case "A1000":
					// ethnicityRaceCode + LETTER exists for specified modDev of itemSpec
					doTheseItemsExistOrAreActiveForThisTimePeriod.put(itemIdPrefix + itemIdSuffixes[i], itemSpecTimePeriodCalc.doesEthnicityRaceCodeExistByModDev(assmntProjectVersion));
					break;
			}
		
 
		}
	
	}
	
	/**
	 * The flag is only written for target dates on or after 2020-10-01, and it defaults to "0". It
	 * parses the target date's toString with yyyy-MM-dd, so other string forms are skipped after a
	 * printed stack trace.
	 */
	public static void addPdpmObraFlag(org.brinorel.cart.dao.dt.Topic t, SortedProperties prop) {
		Date oct012020 = null;
		Date targetdate = null;
		try {
			oct012020 = new SimpleDateFormat("yyyy-MM-dd").parse("2020-10-01");
			targetdate = new SimpleDateFormat("yyyy-MM-dd").parse(t.getTargetDate().toString());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		if(oct012020 != null && targetdate != null) {
			
			if(targetdate.after(oct012020) || targetdate.equals(oct012020)) {
				
				String pdpmobraflagvalue = "0"; // default value
				
				// t was already dereferenced above, so it cannot be null here.
				if(t != null) {
					
					try {
						PdpmObraFlagCalculator pofc = new PdpmObraFlagCalculator();
						
						pofc.calculatePDPMOBRAFlag(t);
						
						pdpmobraflagvalue = t.getAnswerValue("STATE_PDPM_OBRA_CD");
												
					} catch (ParseException e) {
						e.printStackTrace();
					}
				
				}
				
			    prop.setProperty("STATE_PDPM_OBRA_CD", pdpmobraflagvalue);
				
			}
			
		}
				
	}

}
