/*
 * Evaluates a comparison expression: its first two terms are each turned into Data by their own
 * adapters, left before right, and compared by an operator built from the expression's operator
 * and match type, applied through a strategy chosen by mode. The mode comes from the enclosing
 * Statement, and otherwise is SINGLE. Method and comparator failures make the result null instead
 * of an error, while other failures are logged and rethrown as ExpressionEngineException.
 */
package org.brinorel.qms.expression.engine.adapter;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.brinorel.qms.expression.Expression;
import org.brinorel.qms.expression.If;
import org.brinorel.qms.expression.MatchType;
import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.Statement;
import org.brinorel.qms.expression.engine.data.Data;
import org.brinorel.qms.expression.engine.data.DataAdapter;
import org.brinorel.qms.expression.engine.exception.ComparatorException;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.exception.MethodException;
import org.brinorel.qms.expression.engine.operator.Operator;
import org.brinorel.qms.expression.engine.operator.OperatorFactory;

public class ExpressionAdapter extends AbstractExpressionEngineAdapter implements Command {
    /**
     * Positions of the left and right terms in the term list; terms after index 1 are not read.
     */
    public static final int LEFT_OPERATOR_INDEX = 0;
    public static final int RIGHT_OPERATOR_INDEX = 1;

    @Override
    public Object evaluate(Context context) throws ExpressionEngineException {
        Object leftTerm = null;
        Object rightTerm = null;
        Boolean retVal = Boolean.TRUE;

        Expression expression = (Expression) target;
        List termList = expression.getTerm();
        int termListSize = termList.size();
        logMessage(context, "\tEvaluate Expression");
        logMessage(context, new StringBuilder("\tOperator : ").append(expression.getOperator().getName()).append(" Executed from : ")
                .append(expression.eContainer().getClass().getSimpleName()).toString());

        try {
            // With no terms the result stays TRUE; a single term gives FALSE without being
            // evaluated.
            if (termListSize > 0) {
                leftTerm = termList.get(LEFT_OPERATOR_INDEX);
                if (termListSize > 1) {
                    rightTerm = termList.get(RIGHT_OPERATOR_INDEX);
                    retVal = evaluateBinaryExpression(leftTerm, rightTerm, expression.getOperator().toString(), findModeOfOperator(expression), expression
                            .getMatch(), context);
                } else {
                    retVal = Boolean.FALSE;
                }
            }
        } catch (MethodException e) { // method and comparator failures yield no result
            return null;
        } catch (ComparatorException e) {
            return null;
        } catch (ExpressionEngineException eee) {
            // Engine errors are rethrown unchanged after logging; any other exception is wrapped
            // below, so callers only see ExpressionEngineException.
            logMessage(context, new StringBuilder("\tExiting Expression with error: ").append(eee.getMessage()).toString());
            throw eee;
        } catch (Exception e) {
            logMessage(context, new StringBuilder(
                    "\tExiting Expression engine with unrecoverable error, look at error log for more details." + "\n Short error message is : ").append(
                    (e.getMessage())).toString());
            throw new ExpressionEngineException("Error Occurred in Expression engine", e);
        }
        logMessage(context, new StringBuilder("\tExiting Expression successful execution, result is : ").append(retVal).toString());
        return retVal;
    }

    private Mode findModeOfOperator(EObject expression) {
        // A Statement carries its own mode; an If container and every other container use SINGLE.
        if (expression.eContainer() instanceof Statement) {
            return ((Statement) expression.eContainer()).getMode();
        } else if (expression.eContainer() instanceof If) {
            return Mode.SINGLE;
        }
        return Mode.SINGLE;
    }

    private Boolean evaluateBinaryExpression(Object leftTerm, Object rightTerm, String boperatorVal, Mode mode, MatchType match, Context context)
            throws Exception {
        Boolean evalResult = Boolean.TRUE;
        DataAdapter da = null;

        Data lhd;
        logMessage(context, "\tEvaluate Left side term.");
        // The left side is evaluated first, so any change it makes to the context comes before the
        // right side's evaluation.
        da = (DataAdapter) createAdapter((EObject) leftTerm);
        lhd = da.evaluateData(context);

        Data rhd;
        logMessage(context, "\tEvaluate right side term.");
        da = (DataAdapter) createAdapter((EObject) rightTerm);
        rhd = da.evaluateData(context);

        evalResult = compare(lhd, rhd, boperatorVal, mode, match);
        return evalResult;
    }

    private boolean compare(Data lhd, Data rhd, String opVal, Mode mode, MatchType match) throws Exception {
        // The operator is looked up by the operator's toString form and given the match type
        // before the mode strategy applies it to both Data values; the strategy's result must be a
        // Boolean for the cast to succeed.
        Operator op = OperatorFactory.createOperator(opVal);
        op.setMatch(match);
        ModeStrategy strategy = createModeStrategy(mode);
        strategy.setOperator(op);

        return ((Boolean) strategy.execute(lhd, rhd)).booleanValue();
    }

    private ModeStrategy createModeStrategy(Mode mode) {
        return ModeStrategyFactory.createStrategy(mode);
    }
}
