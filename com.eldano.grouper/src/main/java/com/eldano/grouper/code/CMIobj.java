package com.eldano.grouper.code;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.brinorel.qms.util.LogUtils;

/**
 * Holds the CMI values for one configuration, in the order of the RUG item list file.
 */
class CMIobj {
	String rugsID;
	String CMIFile;
	String modelNumber;
	String tagName;
	List<String> cmiVals;

	//Format for creating the tag name of custom CMI set in RUGS
	private static final String CUSTOM_CMI_DIVIDER = "_";
	private static final String CUSTOM_CMI_TAG = "CMI";
		
	public CMIobj(RugConfiguration thisConfig) throws Exception {
		// The model number is the first space-separated token of the model, for example "48 group"
		// gives "48".
		modelNumber = StringUtils.split(thisConfig.model, " ")[0];

		// If internal is neither "0" nor "1", tagName and rugsID stay null.
		if (StringUtils.equals("0", thisConfig.internal)) {
			//Use custom CMI - name is rugsID
			rugsID = CMI.getIDforCustomSet(thisConfig.CMItext);
			tagName = CUSTOM_CMI_TAG;
		}
		else if(StringUtils.equals("1", thisConfig.internal)) 
		{
			//Use stored CMI - name constructed from model number and set name
			tagName = "Group" + modelNumber+ CUSTOM_CMI_DIVIDER + thisConfig.setName; //Group48_MyCMI
			rugsID = thisConfig.rugID;
		}
		//Now get the CMI XML and values...
		Properties CMIxmlData = RugsCalculator.getPropertiesForCMI(tagName, rugsID);
				
				
		if (StringUtils.equalsIgnoreCase(CUSTOM_CMI_TAG, tagName)) {
			// For a custom set the rugsID itself is used as the CMI file path.
			CMIFile = rugsID;  
		} else {
			CMIFile = "/" + tagName + ".xml"; 
		}

		BufferedReader isTxt = null;
		try {
		   //The RUG III item list depends on the 5.12 logic switch
		   if(StringUtils.equalsIgnoreCase("IV", thisConfig.rugVersion))
		   {
			 isTxt = new BufferedReader(new InputStreamReader(RugsCalculator.class.getResourceAsStream("/rugValues_IV.txt")));
		   }
		   else if(StringUtils.equalsIgnoreCase("III", thisConfig.rugVersion))
		   {
		   
			 String itemsFile = "/rugValues_III.txt";//Default RUG III
				 
			 if(StringUtils.equals(thisConfig.logic, "5.12"))
			 {
				 //5.12 logic
				 itemsFile = "/rugValues_III_512.txt";
			 } 
			
			 isTxt = new BufferedReader(new InputStreamReader(RugsCalculator.class.getResourceAsStream(itemsFile)));
		   }
		   String lineReaderMDS = "";
		   cmiVals = new ArrayList<String>();
		   // If rugVersion is neither "IV" nor "III", isTxt is null and this throws.
		   while ((lineReaderMDS = isTxt.readLine()) != null) {				
				// Item names are matched with spaces removed; missing keys are logged and skipped,
				// so cmiVals can be shorter than the item list.
				if (CMIxmlData.containsKey(lineReaderMDS.replace(" ", ""))) {
					cmiVals.add(CMIxmlData.getProperty(StringUtils.replace(lineReaderMDS, " ", "")));
				} else {
					LogUtils.log(MessageFormat.format("Key not found in CMI prop: {0}.", StringUtils.replace(lineReaderMDS, " ", "")), RugsCalculator.class.getName());
				}
			}
		} finally {
			if (null != isTxt) {
				try {
					isTxt.close();
				} catch (Exception ex) {

				}
			}
		}
	}
}
