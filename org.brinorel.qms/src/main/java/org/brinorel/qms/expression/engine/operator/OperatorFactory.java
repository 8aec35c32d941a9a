/*
 * Maps each operator literal from Operator to its implementing class and creates operators by
 * reflection. Callers pass a literal such as "Contains_All" and receive a fresh instance from that
 * class's no-argument constructor, so operator objects are never shared between calls.
 */
package org.brinorel.qms.expression.engine.operator;

import java.util.HashMap;
import java.util.Map;

public class OperatorFactory {

    /**
     * Filled once in the static block and only read afterwards. Keys are the literal strings, and
     * values are the Class objects to instantiate.
     */
    private static Map operators = new HashMap();
    static {
        operators.put(Operator.BETWEEN_LITERAL, BetweenOperator.class);
        operators.put(Operator.CONTAINS_ALL_LITERAL, ContainsAllOperator.class);
        operators.put(Operator.CONTAINS_ANY_LITERAL, ContainsAnyOperator.class);
        operators.put(Operator.EQUAL_LITERAL, EqualOperator.class);
        operators.put(Operator.GREATER_THAN_LITERAL, GreaterThanOperator.class);
        operators.put(Operator.LESS_THAN_LITERAL, LessThanOperator.class);
        operators.put(Operator.NOT_BETWEEN_LITERAL, NotBetweenOperator.class);
        operators.put(Operator.NOT_CONTAINS_ALL_LITERAL, NotContainsAllOperator.class);
        operators.put(Operator.NOT_CONTAINS_ANY_LITERAL, NotContainsAnyOperator.class);
        operators.put(Operator.NOT_EQUAL_LITERAL, NotEqualOperator.class);
        operators.put(Operator.GREATER_THAN_EQUAL_LITERAL, GreaterThanEqualOperator.class);
        operators.put(Operator.LESS_THAN_EQUAL_LITERAL, LessThanEqualOperator.class);
        operators.put(Operator.NOT_EMPTY_LITERAL, NotEmptyCheckOperator.class);
        operators.put(Operator.EMPTY_LITERAL, EmptyCheckOperator.class);
    }
    
    /**
     * Creates a single operator instance; suitable for multi-threaded environments.
     * @param type the operator literal
     * @return a new operator, or null if the type is unknown
     * @throws Exception if the operator cannot be instantiated
     */
    public synchronized static Operator createOperator(String type) 
    throws Exception {
        try {
            Class cls = (Class) operators.get(type);
            if (cls == null) {
                // An unknown or null literal yields null rather than an exception, so callers must
                // check the result.
                return null;
            }
                
            // Each call builds a new instance, so any state an operator holds stays with one
            // caller.
            return (Operator)cls.newInstance();
        }
        catch (InstantiationException ie) {
            // Reflection failures are rethrown as a plain Exception that wraps the cause.
            throw new Exception(ie);
        }
        catch (IllegalAccessException ile) {
            throw new Exception(ile);
        }    
    }
}
