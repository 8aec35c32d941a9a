package org.brinorel.qms.expression.engine.operator;

import java.util.HashMap;
import java.util.Map;

import org.brinorel.qms.expression.LogicalOperator;

/**
 * The creates the operator for If and Then statements
 * 
 */
public class IfOperatorFactory
{
    /**
     * A map of the different logical operators for If statements.
     *
     */
    private static Map operators = new HashMap();
    
	static {
        // Keys are the LogicalOperator names, so lookups must use getName() values.
        operators.put(LogicalOperator.OR.getName(), ORLogicOperator.class);
        operators.put(LogicalOperator.AND.getName(), ANDLogicOperator.class);
	} 
	
	/**
	 * Synchronized, although the map is only read after static initialisation.
	 */
	public static synchronized IfOperator createOperator(String type) throws Exception {
		try
		{
			Class cls = (Class)operators.get(type);
            // Return null if a conditional value has not been selected
            // for the if statement already set in the expression.
            if ( cls == null ) {
                // An unknown or unselected operator yields null, so callers must check for it
                // before executing.
                return null;
            }
            
			return (IfOperator) cls.newInstance();
		}
		catch (InstantiationException ie)
		{
			throw new Exception(ie);
		}
		catch (IllegalAccessException ile)
		{
			throw new Exception(ile);
		}
	}
	
}
