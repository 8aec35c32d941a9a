/*
 * Engine method that reports true when the first argument matches at least one of the format
 * patterns in the second argument. Each pattern is compared position by position: 9 needs a digit,
 * A an uppercase letter, a a lowercase letter, X a letter or digit, and any other character must
 * appear literally. A value matches a pattern only when both have the same length.
 */
package org.brinorel.qms.expression.engine.method;

import java.util.List;

import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.exception.MethodException;

@Metainfo(
        name = "CheckFormat",
        core = false,
        result = Metainfo.Type.BOOLEAN,
        methodType = Metainfo.MethodType.ALL,
        description = "Checks if the value of the variable adheres to specified format.  For format specifier, use following guidelines:"
        				+ " Use 9 - For Number \n A- for Alphabet \n "
        				+ "X -for AlphNumeric literals. \n "
        				+ "All other literals shall be intepreted as are. ",
        arguments ={
                    @Argument(type=Metainfo.Type.STRING,mask="[a-z A-Z]",description = "The variable name"),
                    @Argument(type=Metainfo.Type.LIST,mask="[A-Z 0-9]",description = "The format specifier")
                    },
        usage = "PHONE_NUMBER, '999-999-9999' OR PROVIDER_ID A999999."
)
public class CheckFormat extends Method{

	private static final char NUMBER_SPECIFIER = '9';
	private static final char ALPHABET_SPECIFIER_UPPERCASE = 'A';
	private static final char ALPHABET_SPECIFIER_LOWERCASE = 'a';
	private static final char ALPHANUM_SPECIFIER = 'X';

	@Override
	protected Object internalExecute(Context context) throws MethodException {
		// Positions of the value and of the format list in the method's argument list.
		final int varIndex = 0;
		final int formatIndex = 1;

		String var = parseSingleValueArgument(varIndex);

		@SuppressWarnings("unchecked")
		List<String> formats = (List<String>)  getArguments().get(formatIndex);

		for(String format:formats){
			boolean lengthcheck = true;
			// The lengths must be equal, for example "123-456-7890" against "999-999-9999". When
			// var is null no format matches; when format is null the length check is skipped.
			if (var == null || (format != null &&  var.length() != format.length()) ){lengthcheck = false;}
			if( lengthcheck && isCorrectFormat(var, format))
				return true;
		}

		return false;
	}

	// Walks the value's length and reads format at the same positions, relying on the caller's
	// equal-length check.
	private boolean isCorrectFormat(String var, String format) {
		int i = 0;
		int n = var.length();

		for(; i < n ; i++)
			if(!checkChar(var.charAt(i), format.charAt(i)))
				return false;

		return true;
	}

	// Example: "555-123-4567" against "999-999-9999" passes, while "555.123.4567" fails at the
	// first dot because '-' is literal there. Since 9, A, a and X are always specifiers, a pattern
	// cannot demand those characters literally.
	private boolean checkChar(char cIn , char cFormat){

		if(cFormat == NUMBER_SPECIFIER){
			if(!Character.isDigit(cIn))
				return false;
		}
		else if(cFormat == ALPHABET_SPECIFIER_UPPERCASE){
			if(!Character.isLetter(cIn) || !Character.isUpperCase(cIn))
				return false;
		}

		else if(cFormat == ALPHABET_SPECIFIER_LOWERCASE){
			if(!Character.isLetter(cIn) || !Character.isLowerCase(cIn))
				return false;
		}
		else if(cFormat == ALPHANUM_SPECIFIER ){
			if(!Character.isLetter(cIn) && !Character.isDigit(cIn))
				return false;
		}

		else{
			if(cIn != cFormat)
				return false;
		}

		return true;
	}

}
