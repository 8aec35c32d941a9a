/*
 * Engine method that returns true when the first argument contains any of the substrings in the
 * second argument, ignoring case; both sides are upper-cased before String.contains.
 */
package org.brinorel.qms.expression.engine.method;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;

@Metainfo(
        name = "ContainsString",
        core = false,
        result = Metainfo.Type.BOOLEAN,
        methodType = Metainfo.MethodType.EDIT,
        description = "Returns true if String1 has String2 as a substring Returns false if otherwise.",
        arguments ={
                    @Argument(type=Metainfo.Type.STRING,mask="",description = "Enter the string which needs to be checked if it contains a substring."),
                    @Argument(type=Metainfo.Type.LIST,mask="",description = "Enter the substring here.")
                    },
        usage = "Example: String1 = 'substring', String2 = 'string'Returns true."
)
public class ContainsString extends Method {

	@Override
	protected Object internalExecute(Context context) {

		String strUnderTest = parseSingleValueArgument(0).toUpperCase();
		
		@SuppressWarnings("unchecked")
		List<String> matches = (List<String>) getArguments().get(1);
		
		// case-insensitive match against any of the given substrings
		for(String strToMatch:matches){
		
			// A null or empty substring ends the check with false at once, even if a later
			// substring would match.
			if(StringUtils.isEmpty(strToMatch)){return false;}
			
			// For example "substring" tested against ["str"] becomes "SUBSTRING" containing "STR",
			// so the result is true.
			if(strUnderTest.contains(strToMatch.toUpperCase())){
				return true;
			}
		}
		
		return false;

	}

}
