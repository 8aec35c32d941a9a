package com.eldano.grouper.code;

import MDS2.basMDS2Validation;

import MDS3.basMDS3Validation;

import com.eldano.grouper.ui.editors.Grouper2Form;
import com.eldano.grouper.ui.editors.GrouperForm;
import com.eldano.grouper.util.CmiSetUtil;
import com.eldano.importexport.code.Export;
import com.eldano.importexport.code.Export20;
import com.eldano.importexport.code.IO;
import com.eldano.importexport.code.Processor;
import com.eldano.importexport.util.MDS2SpecCollections;
import com.eldano.importexport.util.MDS3SpecCollections;
import com.eldano.jraven.commons.mds3.grouper.pdpm.PdpmObraFlagCalculator;
import com.eldano.qutf.admin.model.patient.IPatient;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.NullArgumentException;
import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.brinorel.cart.dao.GrouperConfig2DAO;
import org.brinorel.cart.dao.GrouperConfigDAO;
import org.brinorel.cart.dao.PatientDAO;
import org.brinorel.cart.dao.dt.GrouperConfig;
import org.brinorel.cart.dao.dt.GrouperConfig2;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.qms.hibernate.SearchException;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.PerspectiveUtils;
import org.brinorel.qms.util.ProjectUtils;
import org.jdom.Document;

public class RugsCalculator {

	private static final String newLine = System.getProperty("line.separator");
	private static final Properties HIPPS_Modifier = new Properties(); //HIPPS modifier lookup
	static {
		HIPPS_Modifier.setProperty("00100","01"); HIPPS_Modifier.setProperty("00110","18");
		HIPPS_Modifier.setProperty("00200","02"); HIPPS_Modifier.setProperty("00210","28"); HIPPS_Modifier.setProperty("00211","28"); HIPPS_Modifier.setProperty("00201","32");
		HIPPS_Modifier.setProperty("00300","03"); HIPPS_Modifier.setProperty("00310","38"); HIPPS_Modifier.setProperty("00311","38"); HIPPS_Modifier.setProperty("00301","33");
		HIPPS_Modifier.setProperty("00400","04"); HIPPS_Modifier.setProperty("00410","48"); HIPPS_Modifier.setProperty("00411","48"); HIPPS_Modifier.setProperty("00401","34");
		HIPPS_Modifier.setProperty("00500","05"); HIPPS_Modifier.setProperty("00510","18"); HIPPS_Modifier.setProperty("00511","18"); HIPPS_Modifier.setProperty("00501","31");
		HIPPS_Modifier.setProperty("00700","07"); HIPPS_Modifier.setProperty("00710","78"); HIPPS_Modifier.setProperty("00711","78"); HIPPS_Modifier.setProperty("00701","37");
		HIPPS_Modifier.setProperty("00910","08"); HIPPS_Modifier.setProperty("00911","08"); HIPPS_Modifier.setProperty("00901","30");
	}

	private static final GrouperConfig2DAO gc2DAO = new GrouperConfig2DAO();

	/**
	 * Calculates the rugs groupings for an assessment.
	 * 
	 * @return the <code>Properties</code> object that contains the groups as named in the grouper config table
	 */
	public static Properties calculateRug(Topic topic, String locationOfAss, Shell shell) {

		Properties ret = new Properties();

		try {

			String ISC = topic.getName();
			String patID = topic.getPatient().getId();
			// Only version "2.0" goes to the MDS 2.0 path; every other version is treated as MDS
			// 3.0.
			if(topic.getVersion().equalsIgnoreCase("2.0")){  ret=calculateRug2(topic, shell, patID);	}
			else{  
				ret=calcRugMDS3(topic, locationOfAss, shell, ISC, patID); 
			}
		} catch (Exception e) {
			// Any exception is logged and the empty result created above is returned. A null
			// result from either path is passed on as is.
			DataModelUtil.printStackTrace(e);
		}
		return ret;
	} //end calculateRug			
	
	/**
	 * calculate rugs by calling the corresponding dll by the rug version. Then mapping the property to the screen.
	 * 
	 * @param Topic topic 
	 * @param String asmtLoc
	 * @param Shell
	 *            shell 
	 * @param String ISC
	 * @param String patID
	 *            
	 * @return a Property that contains rugs calculation, or null if it could not be calculated
	 * @throws Exception
	 */
	private static Properties calcRugMDS3(Topic topic, String asmtLoc, Shell shell, String ISC, String patID) throws Exception{
		
		Properties calcRug3Prop = new Properties();
		MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR);
		String[] ISCarr = ISC.split("-");
		// Any suffix after the first '-' is ignored, so "ND-1" is tested as "ND".
		ISC=ISCarr[0]; //remove suffix in case one
		// These ISC codes never get a RUG calculation; the user is told and null is returned.
		if(ISC.equalsIgnoreCase("ND") || ISC.equalsIgnoreCase("NT") || ISC.equalsIgnoreCase("SD") || ISC.equalsIgnoreCase("ST") || 
		   ISC.equalsIgnoreCase("XX")) {
			messageBox.setText("Error - Incorrect ISC.");
			messageBox.setMessage("Rugs cannot be calculated for this assessment because the assessment ISC is invalid.  Assessments "
					+ "with an ISC of ND, NT, SD, ST, or XX do not have rugs calculations.");
			messageBox.open();
			return null;
		} else {
			// GET PROVIDER ID
			PatientDAO patDao = new PatientDAO();
			IPatient pat = null;
			try {	pat = (IPatient) patDao.find(patID);	}
			catch (SearchException e) {	e.printStackTrace();  }
			String provDbId = "";
			// If the patient lookup fails, the provider id stays empty and the applicable sets are
			// looked up with it.
			if (pat != null){      	provDbId = pat.getProvider().getId();	   }
			
			// GET ALL RELEVANT CONFIGURATIONS
			List<String> availableSets = Collections.emptyList();
			try{ availableSets = GrouperForm.applicableSets_withVars(provDbId); } //Get all valid configuration IDs
			catch(Exception e){ LogUtils.log(e.toString(), RugsCalculator.class.getName()); }
			// The target date must stay in yyyy-MM-dd form because databaseDateFormat parses it in
			// that layout.
			String targetDate = com.eldano.importexport.code.Database.getTargetDate(topic.getId()); //MUST LEAVE AS YYYY-MM-DD        
			Date targetDate_databaseFormat = databaseDateFormat.parse(targetDate); //TARGET DATE AS A DATE
			String targetDate_presentationFormat = presentationDateFormat.format(targetDate_databaseFormat); //TARGET DATE AS MM-DD-YYYY FOR MESSAGES
			// With no configuration at all, the message blames the date range.
			if (availableSets == null || availableSets.size() == 0){ // THERE ARE NO CONFIGURATIONS!!! --> NOTIFY USER
				messageBox.setText("Calculation Failed!");
				messageBox.setMessage(MessageFormat.format("The grouper was unable to calculate RUG for this assessment because the "
						+ "assessment''s target date({0}) falls within a range not covered by the configuration. "
						+ " Please navigate to the grouper configuration screen, and add an option set that covers the target date {1}.",
						targetDate_presentationFormat, targetDate_presentationFormat));
				messageBox.open();		    
				return null;
			} else { // VALID CONFIGURATIONS FOUND
				LogUtils.log(MessageFormat.format("{0} applicable config records found.", availableSets.size()), 
						RugsCalculator.class.getName());
				
				// NOW THAT WE HAVE THE RELEVANT CONFIGURATIONS, LETS GET THE VALID ONES
				Map<String,RugConfiguration> validSets = validConfigurations(availableSets, targetDate_databaseFormat);
				LogUtils.log(MessageFormat.format("Size of valid sets: {0}.", validSets.size()),
						RugsCalculator.class.getName());
				
				// ITERATE THROUGH ALL POSSIBLE CONFIGURATIONS
				for (int i = 0; i < availableSets.size(); i++){
					String thisID = availableSets.get(i);
					// Only configurations whose range covers the target date are processed, but
					// they are visited in availableSets order, not map order, so the merge order
					// stays stable.
					if (validSets.containsKey(thisID)){
						RugConfiguration thisConfig = validSets.get(thisID);
						// FORMAT REHAB TYPE
						String rehabType = (StringUtils.replace(thisConfig.rehabType, "null", "")); 
						if ("".equalsIgnoreCase(rehabType)){
							// STILL DON'T KNOW REHAB TYPE, DETERMINE BY CONFIGURATION NAME
							if (StringUtils.equalsIgnoreCase(thisConfig.setName, "E01") ||
									StringUtils.equalsIgnoreCase(thisConfig.setName, "E02")){
								rehabType = "mcare"; // mcare = medicare
							} else if (StringUtils.equalsIgnoreCase(thisConfig.setName, "E03") ||
									StringUtils.equalsIgnoreCase(thisConfig.setName, "E04")){
								// E03 and E04 are told apart only by exact start and end date
								// strings. Any other range leaves rehabType empty, which is then
								// upper-cased and passed to the grouper as an empty string.
								if (StringUtils.equals(thisConfig.endDate, "2013-09-30") && 
										StringUtils.equals(thisConfig.startDate, "2011-10-01")){
									rehabType = "mcar2";
								} else if (StringUtils.equals(thisConfig.endDate, "2099-01-01") && 
										StringUtils.equals(thisConfig.startDate, "2013-10-01")){
									rehabType = "mcar3";
								}
							} else {
								rehabType = "other";
							}
						} if (StringUtils.equalsIgnoreCase(thisConfig.settingsType, "S")){ 
							rehabType = "other";
						} rehabType = StringUtils.upperCase(rehabType);
						
						// FORMAT ZVALUE
						String zValue = StringUtils.replace(thisConfig.zValue, "null", "");
						
						// FORMAT CMI SET
						CMIobj cmiSet = new CMIobj(thisConfig);
						LogUtils.log(MessageFormat.format("REHAB TYPE: {0}{1}GROUP: {2}{3}CMI FILE: {4}{5}TAGNAME: {6}{7}", 
								rehabType, newline(), cmiSet.modelNumber, newline(), cmiSet.CMIFile, newline(), cmiSet.tagName, newline()), 
								RugsCalculator.class.getName());
						
						// FORMAT SPEC VERSION CODE
						Properties flatFileConversion = Processor.processFlatFileWithPaddedVals(topic.getId()); //Generate Flat File
						// String.valueOf turns a missing "assToFlat" entry into the text "null"
						// instead of failing. The line separator is appended so the grouper always
						// receives one terminated record.
						String flatFile = (new StringBuilder(String.valueOf(flatFileConversion.getProperty("assToFlat")))
								.append(System.getProperty("line.separator"))).toString(); 
						// The spec version code is read from fixed columns 23 to 31 of the flat
						// file and trimmed. StringUtils.substring gives an empty string rather
						// than throwing when the flat file is shorter, so a short file just logs
						// an empty code.
						String specVrsnCd = StringUtils.stripToEmpty(StringUtils.substring(flatFile, 23, 32));
						
						// LOGGING CONFIGURATION INFORMATION
						LogUtils.log(MessageFormat.format("Rug settings for this assessment: {0}TARGET DATE: {1}{2}START: {3}{4}END: {5}{6}"
								+ "MODEL: {7} passed in as ({8}){9}CALC METHOD: {10}{11}CMI: {12}{13}zValue: {14}{15}Rehab Type: {16}{17}"
								+ "VERSION: {18}{19}Spec Version Code: {20}{21}INTERNAL: {22}",
								newline(), targetDate, newline(), thisConfig.startDate, newline(), thisConfig.endDate, newline(), 
								thisConfig.model, cmiSet.modelNumber, newline(), thisConfig.calc, newline(), thisConfig.CMItext, 
								newline(), zValue, newline(), rehabType, newline(), thisConfig.rugVersion, newline(), specVrsnCd, 
								newline(), thisConfig.internal), RugsCalculator.class.getName());

						// RUN THE CALCULATIONS
						Properties rugResults = new Properties();
						// A rugVersion other than IV or III leaves rugResults empty. Unless the
						// PDPM branch fills it, this ends in the failure message below.
						if (StringUtils.equalsIgnoreCase("IV",thisConfig.rugVersion)){
							rugResults = CallRugDll.getRugIV(flatFile, cmiSet.modelNumber, rehabType, cmiSet.cmiVals);
						} else if (StringUtils.equalsIgnoreCase("III", thisConfig.rugVersion)){
							rugResults = CallRugDll.getRugIII(flatFile, cmiSet.modelNumber, rehabType, cmiSet.cmiVals);
						}
						// PDPM GROUPING
						boolean isPDPM = false; 
						PdpmObraFlagCalculator pofc = new PdpmObraFlagCalculator(); 
						pofc.calculatePDPMOBRAFlag(topic);
						String a0310b  = pofc.a0310b; 
						int pdpmobraflag = pofc.pdpmobraflag; 
						  
						Date oct1st2019 = new GregorianCalendar(2019, Calendar.OCTOBER, 1).getTime();
						Date oct1st2020 = new GregorianCalendar(2020, Calendar.OCTOBER, 1).getTime();
						// Because && binds tighter than ||, the later rule reads as: on or after
						// the second cutoff, PDPM applies when A0310B is 01 or 08, or whenever the
						// OBRA flag is 1. Between the first cutoff (inclusive) and the second
						// (exclusive), only A0310B 01 or 08 qualifies. Before the first cutoff,
						// PDPM never applies.
						if( ((targetDate_databaseFormat.after(oct1st2019) || targetDate_databaseFormat.equals(oct1st2019)) && targetDate_databaseFormat.before(oct1st2020) 
						       && (a0310b!=null && (a0310b.equalsIgnoreCase("01") || a0310b.equalsIgnoreCase("08"))))
						   ||
						   ((targetDate_databaseFormat.after(oct1st2020) || targetDate_databaseFormat.equals(oct1st2020)) && (a0310b!=null && (a0310b.equalsIgnoreCase("01")||
						     a0310b.equalsIgnoreCase("08")) || pdpmobraflag==1))
						   ){   //PDPM from Oct 2019 when A0310B is 01 or 08, and from Oct 2020 also when the OBRA flag is set
							isPDPM = true; 
						    // The PDPM grouper is handed the RUG results already computed, and its
						    // output replaces them. The RUG call above must therefore run first.
						    rugResults = CallRugDll.getPDPMGrouper(flatFile, rugResults);
						 }  // END PDPM
						
						// LOG ALL OF THE RESULTS
						Enumeration<?> e = rugResults.propertyNames();
						StringBuilder logStr = new StringBuilder();
						while (e.hasMoreElements()){
							String key = (String) e.nextElement();
							logStr.append(key + " -- " + rugResults.getProperty(key) + newLine);
						}
						LogUtils.log(newLine + "Items returned by grouper: " + newLine + logStr.toString() + newLine,
								RugsCalculator.class.getPackage().getName());
						logStr.delete(0, logStr.length());
						if (rugResults == null || rugResults.isEmpty()) {
							messageBox.setText("Calculation Failed!");
							messageBox.setMessage("The grouper was unable to calculate RUG for this assessment.");
							messageBox.open();
							// A single configuration that yields nothing aborts the whole
							// calculation, discarding results already merged from earlier
							// configurations.
							return null;
						} else {
							// Settings type "M" with RUG IV fills the Z0100 and Z0150 items; other
							// versions under "M" are merged without mapping.
							if (thisConfig.settingsType.equalsIgnoreCase("M")){ 
								if (thisConfig.rugVersion.equalsIgnoreCase("IV")){
									if (isPDPM) {
									 // With PDPM, Z0100A and Z0100B come from the HIPPS results.
									 // Otherwise they are the max RUG joined with the AI code. A
									 // missing property is concatenated as the text "null".
									 rugResults.setProperty("Z0100A", rugResults.getProperty("HIPPSCode"));
									 rugResults.setProperty("Z0100B", rugResults.getProperty("HIPPSVersionCode"));
									 } else{
									 rugResults.setProperty("Z0100A", rugResults.getProperty("sRugMax") + rugResults.getProperty("sAI_code"));
									 rugResults.setProperty("Z0100B", rugResults.getProperty("sRugsVersion"));
									 }
									rugResults.setProperty("Z0100C", rugResults.getProperty("l_Mcare_short_stay"));
									rugResults.setProperty("Z0150A", rugResults.getProperty("sRugMax_NT") + rugResults.getProperty("sAI_code"));
									rugResults.setProperty("Z0150B", rugResults.getProperty("sRugsVersion"));
								}
							} else if (thisConfig.settingsType.equalsIgnoreCase("S")){
								if (thisConfig.rugVersion.equalsIgnoreCase("IV")){
									if (thisConfig.calc.equalsIgnoreCase("Hierarchical")){
										// Only Z0200 and Z0250 are written for state settings; any
										// other zValue leaves the raw grouper keys alone.
										if ((zValue.equalsIgnoreCase("Z0200")) || (zValue.equalsIgnoreCase("Z0250"))){
											rugResults.setProperty(zValue + "A", rugResults.getProperty("sRugHier"));
											rugResults.setProperty(zValue + "B", rugResults.getProperty("sRugsVersion"));
										}
									} else {
										if ((zValue.equalsIgnoreCase("Z0200")) || (zValue.equalsIgnoreCase("Z0250"))){
											rugResults.setProperty(zValue + "A", rugResults.getProperty("sRugMax"));
											rugResults.setProperty(zValue + "B", rugResults.getProperty("sRugsVersion"));
										}
									} //end else thisConfig not Hierarchical 
								} else if (thisConfig.rugVersion.equalsIgnoreCase("III")){
									if (thisConfig.calc.equalsIgnoreCase("Hierarchical")){
										if ((zValue.equalsIgnoreCase("Z0200")) || (zValue.equalsIgnoreCase("Z0250"))){
											rugResults.setProperty(zValue + "A", rugResults.getProperty("sRugHier"));
											rugResults.setProperty(zValue + "B", rugResults.getProperty("sRugsVersion"));
										}
									} else {
										if ((zValue.equalsIgnoreCase("Z0200")) || (zValue.equalsIgnoreCase("Z0250"))){
											rugResults.setProperty(zValue + "A", rugResults.getProperty("sRugMax"));
											rugResults.setProperty(zValue + "B", rugResults.getProperty("sRugsVersion"));
										}
									} //END else thisConfig not Hierarchical
								}
							}  //END settings type "S"
				
							Enumeration<?> enumTest = rugResults.propertyNames();
							while (enumTest.hasMoreElements()) {
								String key = (String) enumTest.nextElement();
								// Results from every matching configuration are merged into one
								// set, in availableSets order. When two configurations return the
								// same key, the later one wins.
								calcRug3Prop.setProperty(key, rugResults.getProperty(key));
							}
						}
 
					}
				} // END for (int i = 0; i < availableSets.size(); i++)
				// An empty result is returned, not null, when no configuration covers the target
				// date.
				return calcRug3Prop;
			} // END else --> valid configs found
		} // END else --> valid ISC found
		
    }
	//end calcRugMDS3 
		
	/**
	 * calculate rugs for an MDS 2.0 assessment by calling the corresponding dll.
	 * 
	 * @param Topic topic 
	 * @param Shell shell
	 * @param String patID
	 *            
	 * @return a Property that contains rugs calculation, or null if it could not be calculated
	 * @throws Exception
	 */
	private static Properties calculateRug2(Topic topic, Shell shell, String patID) throws Exception {
    	
		Properties returnedProp = new Properties();
		MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR);
		
		//We need to get provider ID first
		PatientDAO patDao = new PatientDAO();
		// Unlike the MDS 3.0 path, a failed patient lookup is not caught here; the exception goes
		// to calculateRug.
		IPatient pat = (IPatient) patDao.find(patID);
	    String provID = pat.getProvider().getId();
	    
        // facility type (NH or SWB) decides which result items are filled
        String nh_swb = "";
        // If the facility type cannot be read it stays empty, and neither the NH nor the SWB items
        // are filled.
        try { nh_swb = com.eldano.importexport.code.Database.getFacType(provID);  }
        catch (Exception e) { /* facility type stays empty */ }
        //1. gets all of the configuration IDs that are marked as "Medicare" type for mds 2.0
        ArrayList<String> availableSets = Grouper2Form.applicableSets_WithType(provID, "M"); //Type == MEDICARE
        String targetDate = com.eldano.importexport.code.Database.getTargetDate20(topic.getId()); //MUST LEAVE AS YYYY-MM-DD	
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); //FOR PARSING DATES!!!
        Date convertedARD = new Date(); //RETRIEVED AS STRING, NEED TO BE SAVED AS DATE TYPE
        // An empty target date leaves convertedARD at the current time, so range checks and
        // messages then use today.
        if (!targetDate.equals("")) { convertedARD = sdf.parse(targetDate);	}
        String td = sdf.format(convertedARD);
        // Only the absence of Medicare configurations stops the MDS 2.0 calculation; state
        // configurations are optional.
        if (availableSets.size() == 0) { //IF THERE ARE NO MEDICARE CONFIGURATIONS:
	      SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd-yyyy"); //Used for presentation format of Dates
		  td = sdf2.format(convertedARD);
		  messageBox.setText("Calculation Failed!");
		  messageBox.setMessage("The grouper was unable to calculate RUG for this assessment because the " 
		    + "assessment's target date(" + td + ") falls within a range not "
		    + "covered by the configuration.  Please navigate to the grouper configuration "
		    + "screen, and add an option set that covers the target date " + td + ".");		    
		  messageBox.open();		    
		  return null;
		} 
        // check each "Medicare" configuration against the target date
        String calc = "";
        Date convertedStartDate = null;
        Date convertedEndDate = null;
        boolean atLeastOneFound = false;
        int i = 0;
        // The first configuration whose range covers the target date is grouped with, and ends the
        // search; later Medicare configurations are not tried.
        for (i = 0; i < availableSets.size(); i++) {
        	String model = "", internal = "", CMItext = "", rugID = "", setName = "", rehab = "mcare";

        	/* 2. load this configuration and check whether the target date is in its range */
          	GrouperConfig2 gc = gc2DAO.find(availableSets.get(i));
          	convertedStartDate = gc.getStartDate();
          	convertedEndDate = gc.getEndDate();          	
          	if ((convertedARD.after(convertedStartDate) || convertedARD.equals(convertedStartDate)) && //Target date must have start and end date range
          			(convertedARD.before(convertedEndDate) || convertedARD.equals(convertedEndDate))) {	           	        			    
    	        // configuration model
    	        model = gc.getModel();
    	        // calculation method (hierarchical or standard)
    	        calc = gc.getCalc();
    	        //internal (whether or not the group uses internal db settings or an external file)
    	        internal = gc.getInternal();
    	        rugID = gc.getId();
    	        CMItext = gc.getCmi();
    	        setName = gc.getSetName();
    	        atLeastOneFound = true;
    	    }
        if (!rugID.equalsIgnoreCase("")) { 
            LogUtils.log("Configuration found!", "EC");
            //LOG REHAB TYPE
            if (calc.equalsIgnoreCase("Medicare")) rehab = "mcare";  //mcare = medicare
            else  rehab = "other";

            //LOG CMI SET
            if (internal.equalsIgnoreCase("0")) rugID = CMI.getIDforCustomSet(CMItext);
            
            // determine which xml file to pull cmi info from
            String tagName = "", CMIFile = "";
            // getMod = part of model that has modelnumber (before space)
            String[] getMod = model.split(" ");
            // Internal sets name a bundled resource built from the model number (the part before
            // the first space) and the set name. Everything else is treated as a custom "CMI" set.
            if (internal.equalsIgnoreCase("1")) tagName = "Group" + getMod[0] + "_" + setName;
            else tagName = "CMI";

          	Properties CMIxmlData = getPropertiesForCMI(shell, tagName, rugID);        

            if (tagName.equalsIgnoreCase("CMI")) CMIFile = rugID;
            else CMIFile = "/" + tagName + ".xml";

            //LOG ALL OF THE INFORMATION
            String passingIn = "GROUP: " + getMod[0].trim() + newline() + "CMI FILE: " + CMIFile + newline() + 
                    "TAGNAME: " + tagName + newline();
            LogUtils.log(passingIn, "KH");

            //DETERMINE ALL OF THE VALUES FOR THE CMI OF THIS ASSESSMENT, AND ADD THEM TO THE LIST
            ArrayList<String> cmiVals = new ArrayList<String>();
            String assToFlat = Export20.exportSingleTXT(topic.getId(), shell);
            // Each line of the bundled list, with spaces removed, is a key into the CMI data.
            // Values are collected in file order, and keys missing from the CMI data are skipped,
            // so the list can be shorter than the file.
            BufferedReader isTxt = new BufferedReader(new InputStreamReader(RugsCalculator.class.getResourceAsStream("/rugValues_III.txt")));
            String lineReaderMDS;
            while ((lineReaderMDS = isTxt.readLine()) != null) {
          	  if (CMIxmlData.getProperty(lineReaderMDS.replace(" ", "")) != null)  cmiVals.add(CMIxmlData.getProperty(lineReaderMDS.replace(" ", "")));
            }
            isTxt.close(); //This is just to create the ArrayList cmiVals

            // A '3' in the second character of the flat record selects the SWB variant of the MDS
            // 2.0 grouper; any other value uses the standard one.
            if (assToFlat.charAt(1) == '3') returnedProp = CallRugDll.getMDS2RugIIISWB(assToFlat, getMod[0].trim(), rehab, cmiVals);
            else returnedProp = CallRugDll.getMDS2RugIII(assToFlat, getMod[0].trim(), rehab, cmiVals );

            //FOR HIPPS, HIPPS CODE, AND HIPPS VERSION
            String rfa11a = assToFlat.substring(259,261), rfa11b = assToFlat.substring(261,262), rfa11c = assToFlat.substring(143,144),
                   rfa11d = assToFlat.substring(144,145); //hipps modifier
            // The lookup key is five characters built from four fixed-column slices of lengths 2,
            // 1, 1 and 1. For example, slices "00", "1", "0", "0" give key "00100", which maps to
            // "01". A combination not in the table yields an empty modifier.
            String hippsMod = HIPPS_Modifier.getProperty(rfa11a + rfa11b + rfa11c + rfa11d, "");
                
            if (returnedProp.isEmpty()) {
            	messageBox.setText("Calculation Failed!");
            	messageBox.setMessage("The grouper was unable to calculate RUG for this assessment.");
            	messageBox.open();
            	return null;
            } else {
              	 // HM is set only once the grouper has returned a result.
              	 returnedProp.setProperty("HM", hippsMod);
              	 if (nh_swb.equalsIgnoreCase("NH")) {  
            		 returnedProp.setProperty("T3MDCR", returnedProp.getProperty("sRugMax") + returnedProp.getProperty("sRugsVersion"));
                     returnedProp.setProperty("43a", returnedProp.getProperty("sRugMax") + returnedProp.getProperty("sRugsVersion"));
                     String t3mdcr = returnedProp.getProperty("43a");
                     // Only the first three characters of the RUG plus version are kept before the
                     // HIPPS modifier is appended. For example, "ABCDE" becomes "ABC", and with HM
                     // "01" item 44 becomes "ABC01".
                     if (t3mdcr.length()>2)  t3mdcr = t3mdcr.substring(0, 3);
                     returnedProp.setProperty("44", t3mdcr + returnedProp.getProperty("HM","") );

                 } else  if (nh_swb.equalsIgnoreCase("SWB"))  {
                	 returnedProp.setProperty("43MDCR", returnedProp.getProperty("sRugMax") + returnedProp.getProperty("sRugsVersion"));
                	 returnedProp.setProperty("43a", returnedProp.getProperty("sRugMax") + returnedProp.getProperty("sRugsVersion"));
                	 String swb43mdcr = returnedProp.getProperty("43a");
                     if (swb43mdcr.length()>2)  swb43mdcr = swb43mdcr.substring(0, 3);
                     returnedProp.setProperty("44", swb43mdcr + returnedProp.getProperty("HM","") );
                 }
         	}
            break;
        }
		else {
           	LogUtils.log("Configuration " + rugID + " not valid.  Continuing.  availableSets at " + Integer.toString(availableSets.size()), "EC");
        	// The "not covered" message appears only when the last Medicare configuration has been
        	// checked without any match.
        	if((i == availableSets.size()- 1) && (!atLeastOneFound)) { 
      		  SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd-yyyy");
      		  td = sdf2.format(convertedARD);
      		  messageBox.setText("Calculation Failed!");
      		  messageBox.setMessage("The grouper was unable to calculate RUG for this assessment because the " 
      				  + "assessment's target date(" + td + ") falls within a range not "
      				  + "covered by the configuration.  Please navigate to the grouper configuration "
      				  + "screen, and add an option set that covers the target date " + td + ".");		    
      		  messageBox.open();		    
      		  return null;
      	  } 	       
        }
    	} //end getting configuration


       //3. gets all of the configuration IDs that are marked as "State" type for mds 2.0

       ArrayList<String> availableSets_S = Grouper2Form.applicableSets_WithType(provID, "S"); //Type == State
       // State results are written into returnedProp under state keys, next to any Medicare keys.
       if (availableSets_S.size() > 0) {
       // check each "State" configuration against the target date
       for (int j = 0; j < availableSets_S.size(); j++) {
    	   // rehab is reset for each state configuration; calc is shared with the Medicare pass
    	   // and is overwritten when a state configuration matches.
    	   String model = "", internal = "", CMItext = "", rugID = "", setName = "", rehab = "mcare";

           GrouperConfig2 gc = gc2DAO.find(availableSets_S.get(j));
           convertedStartDate = gc.getStartDate();
           convertedEndDate = gc.getEndDate();
           boolean found = false;
           if ((convertedARD.after(convertedStartDate) || convertedARD.equals(convertedStartDate)) && //Target date must have start and end date range
        		   (convertedARD.before(convertedEndDate) || convertedARD.equals(convertedEndDate))) {	   
           	// configuration model
        	model = gc.getModel();
           	// calculation method (hierarchical or standard)
           	calc = gc.getCalc();
           	//internal (whether or not the group uses internal db settings or an external file)
           	internal = gc.getInternal();
           	rugID = gc.getId();
           	CMItext = gc.getCmi();
           	setName = gc.getSetName();
           	found = true;
            atLeastOneFound = true;
           }
		if (found) {
			//LOG REHAB TYPE
			if (calc.equalsIgnoreCase("Medicare")) rehab = "mcare";  //mcare = medicare
			else rehab = "other";
			//LOG CMI SET
			if (internal.equalsIgnoreCase("0")) rugID = CMI.getIDforCustomSet(CMItext);
			// determines which xml file to pull cmi data from

			String tagName = "", CMIFile = "";
			String[] getMod = model.split(" ");
			if (internal.equalsIgnoreCase("1")) tagName = "Group" + getMod[0] + "_" + setName;
			else tagName = "CMI";

			// rugPath is built from the working directory and is used only in the log text below.
			File currentDir = new File("");
			String dir = currentDir.getAbsolutePath();
			String rugPath = dir + "\\rug\\";

        	Properties CMIxmlData = getPropertiesForCMI(shell, tagName, rugID);        

			if (tagName.equalsIgnoreCase("CMI"))  CMIFile = rugID ;
			else CMIFile = "/" + tagName + ".xml";

			//LOG ALL OF THE CMI INFORMATION
            String passingIn = "RUGPATH: " + rugPath + newline() + "GROUP: " + getMod[0].trim() + newline() + 
                    "CMI FILE: " + CMIFile + newline() + "TAGNAME: " + tagName + newline();
			LogUtils.log(passingIn, "KH");
			//DETERMINE ALL OF THE VALUES FOR THE CMI OF THIS ASSESSMENT, AND ADD THEM TO THE LIST
			ArrayList<String> cmiVals = new ArrayList<String>();
			String assToFlat = Export20.exportSingleTXT(topic.getId(), shell);
			BufferedReader isTxt = new BufferedReader(new InputStreamReader(RugsCalculator.class.getResourceAsStream("/rugValues_III.txt")));
			String lineReaderMDS;
			while ((lineReaderMDS = isTxt.readLine()) != null) {
				if (CMIxmlData.getProperty(lineReaderMDS.replace(" ", "")) != null) cmiVals.add(CMIxmlData.getProperty(lineReaderMDS.replace(" ", "")));
			}
			isTxt.close(); //This is just to create the ArrayList cmiVals

			Properties stateProp = new Properties();
           if (assToFlat.charAt(1) == '3') stateProp = CallRugDll.getMDS2RugIIISWB(assToFlat, getMod[0].trim(), rehab, cmiVals);
           else stateProp = CallRugDll.getMDS2RugIII(assToFlat, getMod[0].trim(), rehab, cmiVals );

            //FOR HIPPS, HIPPS CODE, AND HIPPS VERSION
            String rfa11a = assToFlat.substring(259,261),rfa11b = assToFlat.substring(261,262),rfa11c = assToFlat.substring(143,144),
            		rfa11d = assToFlat.substring(144,145); //hipps modifier
            String hippsMod = HIPPS_Modifier.getProperty(rfa11a + rfa11b + rfa11c + rfa11d, "");
			if (!stateProp.isEmpty()) {
				 // As in the Medicare branch, HM is set only once the grouper has returned a result.
				 stateProp.setProperty("HM", hippsMod);
				 if (nh_swb.equalsIgnoreCase("NH")) {
					 // Hierarchical state settings report sRugHier; all others report sRugMax.
					 // Both are followed by the RUG version. The comparison is case-sensitive
					 // here, unlike the Medicare checks.
					 if (calc.equals("Hierarchical")) {
						 returnedProp.setProperty("T3STATE",stateProp.getProperty("sRugHier") + stateProp.getProperty("sRugsVersion"));
						 returnedProp.setProperty("43b",stateProp.getProperty("sRugHier") + stateProp.getProperty("sRugsVersion"));
					 } else {
						 returnedProp.setProperty("T3STATE", stateProp.getProperty("sRugMax") + stateProp.getProperty("sRugsVersion"));
						 returnedProp.setProperty("43b",stateProp.getProperty("sRugMax") + stateProp.getProperty("sRugsVersion"));
					 }

				 } else if (nh_swb.equalsIgnoreCase("SWB")) {
					 if (calc.equals("Hierarchical")) {
						 returnedProp.setProperty("43STATE", stateProp.getProperty("sRugHier") + stateProp.getProperty("sRugsVersion"));
						 returnedProp.setProperty("43b",stateProp.getProperty("sRugHier") + stateProp.getProperty("sRugsVersion"));
					 } else {
						 returnedProp.setProperty("43STATE", stateProp.getProperty("sRugMax") + stateProp.getProperty("sRugsVersion"));
						 returnedProp.setProperty("43b",stateProp.getProperty("sRugMax") + stateProp.getProperty("sRugsVersion"));
					 }
				 }
			   } // end of if not empty
			   break;
			} //end if found for State Configuration
        } //end loop for State configurations
        } //end if State configurations exists

       atLeastOneFound = false;
       if (atLeastOneFound) {
    	   if (!targetDate.equals("")) { convertedARD = sdf.parse(targetDate); }
    	   SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd-yyyy");
    	   targetDate = sdf2.format(convertedARD);
    	   messageBox.setText("Rug Calculation Failed!");
    	   messageBox.setMessage("The grouper was unable to calculate RUG for this assessment because the " 
    			   + "assessment's target date(" + targetDate + ") falls within a range not "
    			   + "covered by the configuration.  Please navigate to the grouper configuration "
    			   + "screen, and add an option set that covers the target date " + targetDate + ".");
    	   messageBox.open();
    	   return null;
       }
       
    return returnedProp;

    } //end calculateRug2()  


 	/**
	 *  returns the system-dependent line separator string
	 */
	public static String newline() { return System.getProperty("line.separator"); }

    // Code to convert the date format (MM-DD-YYYY) to (YYYY-MM-DD)
	public static String convertAnsDate(String name) {
		String orig = name;
		String strDate = name;
		// The pattern accepts month, day and a year in the 1800s to 2000s, separated by '-', space
		// or '.'. Parsing uses '-' only, so "03-15-2021" becomes "2021-03-15", while "03.15.2021"
		// fails to parse and the input is returned unchanged.
		if (name.matches("^(0[1-9]|1[012])[- -.](0[1-9]|[12][0-9]|3[01])[- -.](18|19|20)\\d\\d$")) {
			try {
				SimpleDateFormat sdfSource = new SimpleDateFormat("MM-dd-yyyy");
				Date date;
				date = sdfSource.parse(strDate);
				SimpleDateFormat sdfDestination = new SimpleDateFormat("yyyy-MM-dd");
				strDate = sdfDestination.format(date);
				name = strDate;
			} catch (ParseException pe) {  DataModelUtil.printStackTrace(pe);  return orig; }
		}
	    // Input that does not match the pattern is returned as given.
	    return name;
	 }
	
    // Code to run the MDS 3.0 Validation Utility Tool		 		
	public static void ProcessMDS3File(String xmlFileName) {
	     // source string filename,  directory for validation data files,  directory to write output files to,  add full SUMMARY tag,  add detail to Validity Report
		basMDS3Validation.ProcessMDS3File(xmlFileName, "./", "\\vut\\", false, true); //Process MDS 3.0 file, add detail to validity report
	}

    // Code to run the MDS 2.0 or MDS 3.0 Validation Utility Tool		 		
	public static void callTheVUT(String assID, String version, Shell shell) {
		// MDS 2.0 is validated from the flat text with the state of the current session; every
		// other version is exported to Assessment.xml and validated from that file.
		if (version.equals("2.0")) {
	      MDS2SpecCollections.loadMDS2SpecCollections();
		  String asmt = Export20.exportSingleTXT(assID, shell);
		  //GET THE SESSION TO FIND OUT WHAT STATE WE ARE IN
		  ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		  // The state comes from the "visibleState" session attribute of the current perspective.
		  String state = (String)session.getAttribute("visibleState");
		  ProcessMDS2File(asmt, state);
		} else {
		  MDS3SpecCollections.loadMDS3SpecCollections();
		  Export.exportSingleXML(assID, shell);
		  ProcessMDS3File("Assessment.xml");
		}
	}

	// Code to run the MDS 2.0 Validation Utility Tool		 		
	public static void ProcessMDS2File(String asmt, String state) {
	     // source string asmt,  state,  directory for validation data files,  directory to write output files to,  whether to print status messages to console		 
		basMDS2Validation.ProcessMDS2String(asmt, state, "./Assessment_results", "\\vut\\", false); //Process MDS 2.0 String		
	}	
	
	/**
	 * These formats are shared static instances, used for parsing database dates and for
	 * formatting dates in messages.
	 */
	private static SimpleDateFormat databaseDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat presentationDateFormat = new SimpleDateFormat("MM-dd-yyyy");

	/**
	 * Returns the properties containing all CMI values for a given tag and id.
	 * Built-in sets are read from the bundled xml resource. Custom sets ("CMI") are read from the database,
	 * or else from the workspace file, which is then stored in the database.
	 * 
	 * @param tagName
	 *            "CMI" for a custom set, otherwise the name of the bundled cmi xml resource
	 * @param rugID
	 *            the id of the custom CMI set
	 * @return the CMI Values which are the required properties for grouper calculations, or null if the file was not found
	 */
    public static Properties getPropertiesForCMI(String tagName, String rugID) {
    	// This overload uses the active workbench shell for any message box.
    	Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
    	return getPropertiesForCMI(shell, tagName, rugID);
    }

	/**
	 * Built-in sets are copied from the bundled resource to a workspace file and parsed from
	 * there; that copy is deleted afterwards. Custom sets are read from the database first.
	 * Otherwise they are read from the workspace file and then saved to the database, so later
	 * calls skip the file.
	 */
	private static Properties getPropertiesForCMI(Shell shell, String tagName, String rugID) {
      	Document doc = null;
      	String CMIFile = "";
      	String cmiCopyLoc = "";
      	try {
      	  if (!tagName.equalsIgnoreCase("CMI")) {
 		    cmiCopyLoc = ProjectUtils.getWorkspacePath() + "cmiCopy.xml";
		    Writer outputCopy = new BufferedWriter(new FileWriter(cmiCopyLoc));  
		    BufferedReader outputBR = new BufferedReader(new InputStreamReader(RugsCalculator.class.getResourceAsStream("/" + tagName + ".xml")));
		    String lineRead = "";
		    while ((lineRead = outputBR.readLine()) != null) {
			  outputCopy.write(lineRead + newline());
		    }
		    outputBR.close();
		    outputCopy.close();
      	    CMIFile = cmiCopyLoc;
      	  } else {
      		doc = CmiSetUtil.getCMIXMLfromDatabase(rugID);
      		if (doc == null) CMIFile = ProjectUtils.getWorkspacePath() + rugID + ".xml";
      	  }
      	} catch (Exception e ) { DataModelUtil.printStackTrace(e); }
      	InputStream cmiXml = null;
        Properties CMIxmlData = new Properties();
      	if (doc == null) {
          File cmiF = new File(CMIFile);
    	  try {
      	    cmiXml = new FileInputStream(cmiF);
  		    doc = CmiSetUtil.createJDOMDocument(cmiXml);
  		    // Only custom sets are written back to the database; built-in sets always come from
  		    // the bundled resource.
  		    if ((doc != null) && (tagName.equalsIgnoreCase("CMI"))) CmiSetUtil.putCMIXMLinDatabase(rugID, doc); // ONLY SAVE CUSTOM SETS
  	      } catch (FileNotFoundException ex) {
  		    DataModelUtil.printStackTrace(ex);
            MessageBox fnfMessageBox = new MessageBox(shell, SWT.ICON_ERROR);
            fnfMessageBox.setText("Custom CMI set file not found");
            fnfMessageBox.setMessage("Custom CMI set file not found: " + CMIFile + ". The scores will not be calculated.");
            fnfMessageBox.open();
            // A missing file returns null, not an empty set. Callers that read from the result
            // will then fail.
            return null;
  	     }
    	}

      	// If neither the database nor the file produced a document, an empty Properties object is
      	// returned.
      	if (doc != null) CMIxmlData = LoadXml.loadXMLAsPropertiesFromDocument(doc);
      	// For custom sets cmiCopyLoc is still empty, and any failure here is only logged.
      	try { IO.deleteFile(cmiCopyLoc); } catch (Exception ex) { DataModelUtil.printStackTrace(ex); }

      	return CMIxmlData;
      }
      
      /**
  	 * Grab all valid configurations from a provided list of configurations.  Configurations are
  	 * only applicable if the target date falls within the configuration ranges.
  	 * 
  	 * @param availableSets IDs of all configurations for a given patient
  	 * @param targetDate the target date of the assessment
  	 * @throws NullArgumentException if either arguments are null.  However,
  	 * an available sets list with a length of zero is acceptable.
  	 * @return map of configuration ID to valid configuration
  	 */
  	private static HashMap<String, RugConfiguration> validConfigurations(
  			List<String> availableSets, Date targetDate) {
  		HashMap<String, RugConfiguration> returnHM = new HashMap<String, RugConfiguration>();
  		// Null checks come before any lookup. An empty list is allowed and yields an empty map.
  		if (availableSets == null) throw new NullArgumentException("availableSets");
  		if (targetDate == null) throw new NullArgumentException("targetDate");
  		String setID = "";
  		try {
  			GrouperConfigDAO gcDao = new GrouperConfigDAO();
  			for (int i = 0; i < availableSets.size(); i++){
  				setID = availableSets.get(i);
  				GrouperConfig gc = gcDao.find(setID);
  				// The dates are copied into plain Date objects so that after, before and equals
  				// compare plain timestamps. A record with a null date throws here.
  				Date startDate = new Date(gc.getStartDate().getTime());
  	    		Date endDate = new Date(gc.getEndDate().getTime());
  	    		// is target date in range for this config?
  	    		if ( (targetDate.after(startDate) || targetDate.equals(startDate)) && 
  	    				(targetDate.before(endDate) || targetDate.equals(endDate))){
  					// Blank or null fields become empty strings, and others are trimmed. The
  					// trailing numbers give the constructor argument positions.
  					RugConfiguration rc = new RugConfiguration((gc.getStartDate()!=null ? gc.getStartDate().toString() : ""), //start   //0
	    					(gc.getEndDate()!=null ? gc.getEndDate().toString() : ""), //end      //1 
	    					(StringUtils.stripToNull(gc.getModel())!=null ? StringUtils.stripToEmpty(gc.getModel()) : ""), //model    //2
	    					(StringUtils.stripToNull(gc.getCalc())!=null ? StringUtils.stripToEmpty(gc.getCalc()) : ""), //calc      //3
	    					(StringUtils.stripToNull(gc.getInternal())!=null ? StringUtils.stripToEmpty(gc.getInternal()) : ""), //internal      //4
	    					(StringUtils.stripToNull(gc.getCmi())!=null ? StringUtils.stripToEmpty(gc.getCmi()) : ""), //CMItext      //5
	    					(StringUtils.stripToNull(gc.getRugVersion())!=null ? StringUtils.stripToEmpty(gc.getRugVersion()) : ""), //rugVersion      //6
	    					(StringUtils.stripToNull(gc.getId())!=null ? StringUtils.stripToEmpty(gc.getId()) : ""), //config id //7
	    					(StringUtils.stripToNull(gc.getSetName())!=null ? StringUtils.stripToEmpty(gc.getSetName()) : ""), //setName    //8
	    					(StringUtils.stripToNull(gc.getSettingsType())!=null ? StringUtils.stripToEmpty(gc.getSettingsType()) : ""), //settings type      //9
	    					(StringUtils.stripToNull(gc.getZvalue())!=null ? StringUtils.stripToEmpty(gc.getZvalue()) : ""), //zValue     //10
	    					(StringUtils.stripToNull(gc.getMcare())!=null ? StringUtils.stripToEmpty(gc.getMcare()) : ""), //rehab type   //11
	    					(StringUtils.stripToNull(gc.getLogic())!=null ? StringUtils.stripToEmpty(gc.getLogic()) : "")  //logic
  				  );
  					
  	    			returnHM.put(setID, rc);
  	    		}
  			}
  		} catch(Exception e) {
  			// Any failure ends the whole loop. Configurations already accepted are still returned,
  			// and the failing setID is logged.
  			LogUtils.log(MessageFormat.format("Unable to get configuration for setID = {0}.", setID),
  					RugsCalculator.class.getName(), e);
  		}
  		return returnHM;
  	} //end validConfigurations()

} //end RugsCalculator Class
