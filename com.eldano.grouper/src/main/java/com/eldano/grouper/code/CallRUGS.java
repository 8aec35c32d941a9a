package com.eldano.grouper.code;

import java.io.File;

import org.brinorel.qms.util.LogUtils;

public class CallRUGS {
	
	/**
	 * Call the external calculator executable to generate the RUG IV classification.
	  * 
	 * @param RUGpath Path where the calculator executable is located
	 * @param AsmtPathAndFile Full path of assessment XML file to get data
	 * @param RehabType Must be Mcare / Other
	 * @param Model Must be 48 / 57 / 66
	 * @param CMIPathAndFile Full path of CMI file to be used
	 * @param CMITagName Must be CMI or Group--- 
	 * @param OutputPathAndFile Full path to output generated RUG class
	 * @return a status code.
	 */
	public static int generateRUGIV(
			String RUGpath, 
			String AsmtPathAndFile, 
			String RehabType, 
			String Model, 
			String CMIPathAndFile, 
			String CMITagName,
			String OutputPathAndFile, 
			String LogSwitch) 
	{
		
		// Result code
		int ReturnCode = 0;
		
		// Sanity checks on passed through values
		 if(!new File(RUGpath + "GetRUGIV.exe").exists()) {
			// Return codes are checked in order and only the first failure is reported: 1
			// executable, 2 assessment, 3 rehab type, 4 model, 5 CMI file, 6 output already
			// exists.
			ReturnCode = 1;
		  } else if(!new File(AsmtPathAndFile).exists()) {
			ReturnCode = 2;
		  } else if(!RehabType.equalsIgnoreCase("Mcare") && !RehabType.equalsIgnoreCase("Other")){ 
			 ReturnCode = 3;
		  } else if(!Model.equalsIgnoreCase("48") && !Model.equalsIgnoreCase("57") && !Model.equalsIgnoreCase("66")){
			 ReturnCode = 4;
		  } else if(!new File(CMIPathAndFile).exists()){
			 ReturnCode = 5;
		  } else if(new File(OutputPathAndFile).exists()){
			 ReturnCode = 6;
		  } 
			
		  if(ReturnCode == 0) 
		  { // No errors so far...
			String RUGcmd = "";
			 
			 // Create command to call external executable with needed parameters
			// RUGpath is joined directly to the file name, so it must end with a path separator.
			RUGcmd = "\"" + RUGpath + "GetRUGIV.exe\" \"" + AsmtPathAndFile + "\" " + RehabType + " " + Model +  " \"" + CMIPathAndFile + "\" " + CMITagName + " \"" + OutputPathAndFile+"\"";
			// A null LogSwitch throws here; only exactly "LOG" adds the flag.
			if (LogSwitch.equals("LOG")) 
			{
				RUGcmd += " LOG"; //Add optional logging parameter
			}
			 
			  LogUtils.log( RUGcmd,"KH");
			 
			  // The exit value of the process is not checked; 0 means only that it ran and
			  // finished, and -1 means it could not be started or was interrupted.
			  try {
			  //Run the Calculator
				// Its output and error text are discarded, so a full pipe never blocks it.
				Process proc = new ProcessBuilder(RUGcmd.split("\\s+")).redirectErrorStream(true)
						.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
				//Wait for calculation to be completed prior to continuing
    			proc.waitFor();
    		 } catch (Throwable e) {
				ReturnCode = -1;
    		 }
    		}// END IF

			  return ReturnCode;
	}// ENDFUNCTION   
		
	
	/**
	  * Call the external calculator executable to generate the RUG III classification.
	  * 
	 * @param RUGpath Path where the calculator executable is located
	 * @param AsmtPathAndFile Full path of assessment XML file to get data
	 * @param RehabType Must be Mcare / Other
	 * @param Model Must be 34 / 44 / 53
	 * @param CMIPathAndFile Full path of CMI file to be used
	 * @param CMITagName Must be CMI or Group--- 
	 * @param OutputPathAndFile Full path to output generated RUG class
	 * @return a status code.
	 */
	public static int generateRUGIII(
				String RUGpath, 
				String AsmtPathAndFile,
				String RehabType, 
				String Model, 
				String CMIPathAndFile, 
				String CMITagName,
				String OutputPathAndFile,
				String LogSwitch)
	{

	  // Result code
	  int ReturnCode = 0;
	  
	  // Sanity checks on passed through values
	  if(!new File(RUGpath + "GetRUGIII.exe").exists()) {
		ReturnCode = 1;
	  } else if(!new File(AsmtPathAndFile).exists()) {
		ReturnCode = 2;
	  } else if(!RehabType.equalsIgnoreCase("Mcare") && !RehabType.equalsIgnoreCase("Other")){ 
		 ReturnCode = 3;
	  } else if(!Model.equalsIgnoreCase("34") && !Model.equalsIgnoreCase("44") && !Model.equalsIgnoreCase("53")){
		 ReturnCode = 4;
	  } else if(!new File(CMIPathAndFile).exists()){
		 ReturnCode = 5;
	  } else if(new File(OutputPathAndFile).exists()){
		 ReturnCode = 6;
	  } 
		
	  if(ReturnCode == 0)	  { // No errors so far...
		String RUGcmd = "";
		 
		 // Create command to call .exe with needed parameters
		 // Same argument order as RUG IV: assessment, rehab type, model, CMI file, tag name,
		 // output.
		 RUGcmd = "\"" + RUGpath + "GetRUGIII.exe\" \"" + AsmtPathAndFile + "\" " + RehabType + " " + Model +  " \"" + CMIPathAndFile + "\" " + CMITagName + " \"" + OutputPathAndFile+"\"";
		if (LogSwitch.equals("LOG")) 
		{
			RUGcmd += " LOG"; //Add optional logging parameter
		}
		 
		  try {
		  //Run the Calculator
			// Its output and error text are discarded, so a full pipe never blocks it.
			Process proc = new ProcessBuilder(RUGcmd.split("\\s+")).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			//Wait for calculation to be completed prior to continuing
			proc.waitFor();
	      } catch (Throwable e) {
				ReturnCode = -1;
	      }
		} // END IF

	return ReturnCode;
}// ENDFUNCTION   

	
}
