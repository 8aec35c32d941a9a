package org.brinorel.cart.method;

import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.method.Method;

/**
 * This method is used to 
 * 1. Validates the value of OTPTIDENT.
 * 
 *
 */

@Metainfo(name = "IsValidOTPTIDENT", 
		core = false, 
		result = Metainfo.Type.BOOLEAN, 
		methodType = Metainfo.MethodType.ALL, 
		description = "Validates if the data is valid OTPTIDENT", 
		arguments = @Argument(type = Metainfo.Type.STRING, mask = "",
		        			  description = "Enter the data which represents SSN."), 
		        			  usage = "usage: IsValidOTPTIDENT(SOCSECNO)" + "example: OTPTIDENT = A12345_5#" + "Returns false because OTPTIDENT is not a valid format."
		)

public class IsValidOTPTIDENT extends Method
{
	@Override
	protected Boolean internalExecute(Context ctx)
	{
		// The regular expression pattern
  		// matches any sequence of alphabet or digits or underscor or hyphen or blank space
  		String pattern = "[0-9A-Za-z\\_\\-\\ ]*$";
		// Argument 0 is read as a single value, and that value is what gets checked against the
		// pattern below.
		String OTPTIDENT=parseSingleValueArgument(0);
		
		// return true if value of OTPTIDENT is empty
	  	if (isDataEntered(OTPTIDENT) == false) 
		{			
	  		// No value entered counts as valid, so an empty field never fails this check.
	  		return true;		
		}

	  	// returns false if 
	  	// size of the OTPTIDENT is > 40
	  	if (OTPTIDENT.trim().length() > 40)
	  	{
	  		// The length is measured after trimming, so leading and trailing blanks do not count
	  		// toward the 40 limit, though they are still checked by the pattern.
	  		return false;
	  	}
	  	
	  	// validate the pattern
	  	return validateRegExPattern(OTPTIDENT, pattern);
	  	
	}	
}
