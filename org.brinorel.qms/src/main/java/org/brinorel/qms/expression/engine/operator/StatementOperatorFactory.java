package org.brinorel.qms.expression.engine.operator;

import java.util.HashMap;
import java.util.Map;

public class StatementOperatorFactory {
	
	 private static Map operators = new HashMap();
	 static {
		 operators.put(StatementOperator.OR_LITERAL, ORLogicOperator.class);
		 operators.put(StatementOperator.AND_LITERAL, ANDLogicOperator.class);
		 operators.put(StatementOperator.ALL_LITERAL, ALLLogicOperator.class);
	 }
	 
	    /**
	     * Creates a single operator instance; suitable for multi-threaded environments.
	     * @param type the statement operator literal
	     * @return a new operator, or null if the type is unknown
	     * @throws Exception if the operator cannot be instantiated
	     */
	    public synchronized static StatementOperator createOperator(String type) 
	    throws Exception {
	        try {
	            Class cls = (Class) operators.get(type);
	            if (cls == null) {
	                return null;
	            }
	                
	            return (StatementOperator)cls.newInstance();
	        }
	        catch (InstantiationException ie) {
	            throw new Exception(ie);
	        }
	        catch (IllegalAccessException ile) {
	            throw new Exception(ile);
	        }    
	    }
}
