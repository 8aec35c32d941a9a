package org.brinorel.qms.expression.engine.operator;

import org.brinorel.qms.expression.MatchType;
import org.brinorel.qms.expression.engine.data.Data;
import org.brinorel.qms.expression.engine.exception.ComparatorException;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

/**
 * This is an abstract imlementation of Operator that
 * is used to implement the validation and execution.
 *
 */
public abstract class AbstractOperator implements Operator {

	/**
	 * Shared, unsynchronised per-instance state; the class does not use it itself.
	 */
	protected MatchType match = null;

    /**
     * {@inheritDoc}
     */
    public Object operate(Data lhd, Data rhd) throws ExpressionEngineException {
        
        // Validation runs before internalExecute, so subclasses may assume both values are
        // non-null unless they override isValidData.
        if (!isValidData(lhd, rhd)) {
            throw new ComparatorException ("The operator data was invalid");
        }
        return internalExecute(lhd, rhd);
    }
    
	/**
	 * Method used for an inheriting class to implement the operation.
	 * 
	 * @param lhd the Left-hand Data element.
	 * @param rhd the right-hand Data element.
	 * @return an object for the results of the execution.
	 */
	public abstract Object internalExecute(Data lhd, Data rhd) throws ExpressionEngineException;
	
	/**
     * {@inheritDoc}
     */
	public MatchType getMatch()
	{
		return this.match;
	}
	/**
     * {@inheritDoc}
     */
	public void setMatch(MatchType match)
	{
		this.match = match;
	}

    /* (non-Javadoc)
     * @see org.brinorel.qms.expression.engine.operator.Operator#isValidData(org.brinorel.qms.expression.engine.data.Data, org.brinorel.qms.expression.engine.data.Data)
     */
    public boolean isValidData(Data lhd, Data rhd) {
        // If either input value is null, then the data is invalid.
        if ( lhd.getValue() == null
             || rhd.getValue() == null )
        {
            return false;
        }
        
        return true;
    }
}
