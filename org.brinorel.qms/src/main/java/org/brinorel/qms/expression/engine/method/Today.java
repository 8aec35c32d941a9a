/*
 * Formats the current system time with the pattern given as the first argument and returns the
 * resulting string. The formatting uses the default time zone and locale of SimpleDateFormat.
 */
package org.brinorel.qms.expression.engine.method;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.exception.MethodException;

/**
 * Returns today's date formatted with the given format.
 */
@Metainfo(name = "Today", core = false, result = Metainfo.Type.BOOLEAN, methodType = Metainfo.MethodType.ALL, 
        description = "Checks if a date is after today. Returns true if the date is after today." +
                " Returns false if the date is before or equal to today.", 
        arguments = { @Argument(type = Metainfo.Type.STRING, mask = "", description = "Enter the format of the date (MM-dd-yyyy)")
        }, usage = "usage: Today('MM-dd-yyyy')" 
                + "example: Today = '01-02-2006',format= MM-dd-yyyy"
                + "Returns the date string with the specified format.")

public class Today extends Method {

    /**
     * Implements the method logic.
     * 
     * @param context The context.
     * @return  The date based on the system clock. 
     */    
    @Override
    protected Object internalExecute(final Context context) throws MethodException {

        final int dateFormatIndex = 0; 

        // The pattern is trimmed, and when the argument is a list its first element is used; when
        // called through execute, the inherited parameter check has already rejected a null or
        // empty argument.
        String format = parseSingleValueArgument(dateFormatIndex);

        Date today = new Date();
        // With "MM-dd-yyyy" the output is a two-digit month, a two-digit day and a four-digit year
        // joined by dashes; an invalid pattern makes this constructor throw
        // IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(today);
    }
}
