package org.brinorel.qms.expression.engine.operator;

import org.brinorel.qms.expression.MatchType;
import org.brinorel.qms.expression.engine.data.Data;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

/**
 * Base interface for all expression operators.
 *
 */
public interface Operator {
	
    /**
     * These literals are the keys OperatorFactory uses to look up operator classes.
     */
    public static final String LESS_THAN_LITERAL = "Less_Than";
    public static final String GREATER_THAN_LITERAL = "Greater_Than";
    public static final String EQUAL_LITERAL = "Equal";
    public static final String NOT_EQUAL_LITERAL = "Not_Equal";
    public static final String CONTAINS_ALL_LITERAL = "Contains_All";
    public static final String NOT_CONTAINS_ALL_LITERAL = "Not_Contains_All";
    public static final String CONTAINS_ANY_LITERAL = "Contains_Any";
    public static final String NOT_CONTAINS_ANY_LITERAL = "Not_Contains_Any";
    public static final String BETWEEN_LITERAL = "Between";
    public static final String NOT_BETWEEN_LITERAL = "Not_Between";
    public static final String GREATER_THAN_EQUAL_LITERAL = "Greater_Than_Equal";
    public static final String LESS_THAN_EQUAL_LITERAL = "Less_Than_Equal";
    public static final String NOT_EMPTY_LITERAL = "Not_Empty";
    public static final String EMPTY_LITERAL = "Empty";
	
	/**
	 * Executes this operator instance for the given datas.
	 * <p>
	 * @param lhd The left-hand side data on the binary operator.
	 * @param rhd The right-hand side data on the binary operator.
	 * 
	 * @return Resulting data from the execution.
	 */
	public Object operate(Data lhd, Data rhd) throws ExpressionEngineException;
		
	public void setMatch (MatchType match);
	public MatchType getMatch();
	
	/**
	 * Builds a boolean indication if the data is valid for this operation.
	 * <p>
	 * @param lhd The left-hand side data.
	 * @param rhd The right-hand side data.
	 * 
	 * @return True if the data is valid; otherwise false.
	 */
	public boolean isValidData(Data lhd, Data rhd);
}
