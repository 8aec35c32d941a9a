package org.brinorel.qms.expression.engine.adapter;

import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.Statement;
import org.brinorel.qms.expression.engine.data.Result;
import org.brinorel.qms.expression.engine.exception.ComparatorException;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.exception.MethodException;

/**
 * Override evaluate method to process Statement.
 *
 */
public class StatementAdapter extends AbstractExpressionEngineAdapter implements Command {

    private Result aResult = null;
    
    /*
     * Mode is set in the Context before evaluating the
     * Statement.
     * Checks whether the mode of the statement is permissible, evaluates it with the
     * execution strategy for that mode and stores the handled result.
     */
    @Override
    public Object evaluate(Context context) throws ExpressionEngineException {
    	// The result is reset on each call, so a skipped or failed evaluation leaves no stale
    	// result behind.
    	aResult = null;
    	Boolean retVal = Boolean.FALSE;
		try {
			Statement statement = (Statement) target;

			if (statement.getName() != null
					&& statement.getName().equals("A2000<A1600")) {
				aResult = null;
			}
			logMessage(context,
					"\n-------------------------------------------------------");
			logMessage(context, "Evaluate Statement : " + statement.getName()
					+ " Operator :" + statement.getOperator().toString()
					+ " Mode: " + statement.getMode());
		
			Mode mode = statement.getMode();
			// A statement whose mode the context does not allow is not evaluated; it returns FALSE
			// and sets no result.
			boolean doEvaluate = context.isPermissibleMode(mode);
			if (doEvaluate) {
				retVal = evaluateStatementWithOperator(statement, context, mode);
				//a null result means there was no data to evaluate; it is returned as null
				//and no statement result is set
				if (retVal != null) {
					setStatementResult(AdapterUtil.handleResult(statement.getResult(), retVal, context));
				}
			} 	
		} 
		catch (MethodException e) {
			logMessage(context, "method data missing \n");
			return null;
		}  catch (ComparatorException e) {
			logMessage(context, "comparator data missing \n");
			return null;
		} catch (ExpressionEngineException eee) {
			throw eee;
		} catch (Exception e) {
			throw new ExpressionEngineException("Exception occured in statement",e);
		}	
		logMessage(context,"Exiting "+ ((Statement)target).getName()+" ,Result : "+retVal+" ,Status : Normal Exit.");
		logMessage(context,"-------------------------------------------------------");
        return retVal;
    }
    
    
    private Boolean evaluateStatementWithOperator(Statement stmt, Context ctx, Mode mode) throws Exception {
    	// The current statement mode is stored in the context before the strategy runs.
    	ctx.setCurrentStatementMode(mode);
		StatementExecutionStrategy ses = StatementExecutionStrategyFactory.createStrategy(mode); 
		return ses.execute(stmt, ctx);
	} 
    
    /*
     * stores the result of the statement evaluation
     */
    public void setStatementResult(Result result) {
    	aResult = result;
    }
    
    public Result getStatementResult() {
    	return aResult;
    }
    
}
