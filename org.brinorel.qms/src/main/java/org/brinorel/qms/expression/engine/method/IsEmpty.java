/*
 * Reports whether the first argument holds no value, treating null and any value whose text is
 * empty or only whitespace as empty.
 */
package org.brinorel.qms.expression.engine.method;

import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;

/**
 * Checks if a value is empty.
 * 
 *
 */
@Metainfo(name="IsEmpty", core=true,
		result=Metainfo.Type.BOOLEAN, methodType=Metainfo.MethodType.ALL,
		description="Checks if field is empty (not answered). Returns true if the field is empty. Returns false if the field is not empty.",
        arguments={@Argument(type=Metainfo.Type.STRING, mask="", description="Enter the question code to be validated")},
        usage="IsEmpty(ARRVLDATE)Returns true if ARRVLDATE is empty")
public class IsEmpty extends Method 
{
     
    protected Boolean internalExecute(Context context)
    {
        int objIndex = 0;
        Boolean retValue = Boolean.FALSE;
        Object obj = parseSingleValueArgument(objIndex);
        
        // A null value counts as empty without calling toString.
        if(obj == null)
            return Boolean.TRUE;
        
        // Any other value is judged by its trimmed text, so "  " gives true and " 0 " gives false.
        if(obj.toString().trim().length() == 0)
            retValue = Boolean.TRUE;
        
        return retValue;
    }

	// The empty override means no parameter checks run before execution.
	public void handleParams() 
	{
	}
}
