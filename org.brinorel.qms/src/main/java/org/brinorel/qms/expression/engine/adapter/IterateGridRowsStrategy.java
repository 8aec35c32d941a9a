/*
 * Runs a statement once for each entered row of a grid and combines the per-row decisions by the
 * statement's match type. Rows are skipped if they are already inactivated or if the statement's
 * first ignore-row condition marks them. The grid is the parent question of the first
 * grid-question variable found inside that condition, or inside the statement when no condition is
 * defined. Under USE_FOR_FURTHER_PROCESSING, rows the condition marks are inactivated in the
 * context, and every row is visited. Otherwise the loop returns as soon as one answer decides the
 * result. The fields carry state from preprocess through the loop and isRequiredToRun within an
 * execute call.
 */
package org.brinorel.qms.expression.engine.adapter;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.brinorel.qms.expression.If;
import org.brinorel.qms.expression.MatchType;
import org.brinorel.qms.expression.Statement;
import org.brinorel.qms.expression.Usage;
import org.brinorel.qms.expression.Variable;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

/**
 * Iterate Grid Rows Strategy Helper class to iterate the grid rows
 */
public class IterateGridRowsStrategy implements StatementExecutionStrategy {
	/**
	 * Set after the first run; until then isRequiredToRun always allows the statement to run.
	 */
	private boolean statementExecuted = false;
	/**
	 * Taken from the first ignore condition's usage. When true, early returns are disabled so that
	 * every row can still be inactivated.
	 */
	private boolean usedForFurtherProcessing = false;
	private boolean clearInactivatedGridRows = false;
	/**
	 * Name of the grid's parent question. It is null when no grid-question variable is found, and
	 * it is passed to the context's row methods as it is.
	 */
	String gridParent = null;

	/**
	 * @see org.brinorel.qms.expression.engine.adapter.StatementExecutionStrategy#execute(Statement,
	 *      Context)
	 */
	@Override
	public Boolean execute(Statement stmt, Context ctx) throws Exception {
		Boolean decision = false;
		BasicStatementExecutionStrategy bses = new BasicStatementExecutionStrategy();
		boolean inactivated = false;
		preprocess(stmt, ctx);
		// Number of entered rows; with zero rows, the initial false is returned.
		int gridSize = ctx.getEnteredGridRows(gridParent);
		for (int i = 0; i < gridSize; i++) {

			// Set before the ignore condition runs, so that the condition is evaluated and logged
			// for row i.
			ctx.setCurrentIteratingGridRowIndex(i);
			inactivated = isGridRowInactivatedOrConsiderdForInactvation(stmt,
					ctx, i);
			if (usedForFurtherProcessing && inactivated) {
				ctx.inactivateRowForFurtherProcessing(gridParent, i);
			}
			if (!inactivated) {
				// Once an answer decides the result (true under ANYANSWER, false under
				// ALLANSWERS), later rows keep that decision without running the statement again.
				// This only matters in further-processing mode, where the loop does not return
				// early. If the statement yields null, it is not run again, and null is returned
				// after the loop.
				if (decision != null && isRequiredToRun(stmt, decision)) {
					decision = bses.execute(stmt, ctx);
					statementExecuted = true;
				}
				if (stmt.getMatch().equals(MatchType.ANYANSWER) // when match =
																// ANYANSWER
						&& !usedForFurtherProcessing && decision != null
						&& decision == true) { // decision is true, return with
												// true
					return true;
				} else if (stmt.getMatch().equals(MatchType.ALLANSWERS) // when
																		// match
																		// =
																		// ALLANSWERS
						&& !usedForFurtherProcessing && decision != null
						&& decision == false) { // decision is false, return
												// with false
					return false;
				}
			}

		}
		// Reached only on the fall-through path; the early returns above leave the last row index
		// set in the context.
		ctx.resetIteratingGridRowIndex();
		return decision;
	}

	/*
	 * Helper methods
	 */
	private boolean isGridRowInactivatedOrConsiderdForInactvation(
			Statement stmt, Context ctx, int i)
			throws ExpressionEngineException {
		// A row that is already inactivated skips the ignore condition, so the condition is not
		// re-evaluated for it.
		boolean inactivated = ctx.isGridRowInactivated(gridParent, i);
		if (!inactivated)
			inactivated = executeIgnoreCondition(stmt, ctx);
		return inactivated;
	}

	/**
	 * Only the first ignore-row condition is used. Inactivation indicators are cleared once,
	 * before any row is visited, and only when that condition is for further processing and
	 * requests a reset.
	 */
	private void preprocess(Statement stmt, Context ctx) {
		if (isIgnoreRowDefined(stmt)) {
			// Only the first ignore row condition is used.
			If ignoreRowCond = stmt.getIgnoreRowIf().get(0);
			this.usedForFurtherProcessing = ignoreRowCond.getUsage().equals(
					Usage.USE_FOR_FURTHER_PROCESSING);
			if (this.usedForFurtherProcessing) {
				this.clearInactivatedGridRows = ignoreRowCond
						.isResetInactivatedGridRows();
			}
			this.gridParent = getGridParent(ctx, ignoreRowCond.eContents());
			if (this.usedForFurtherProcessing && this.clearInactivatedGridRows) { // clear
																					// inactivate
																					// indicators
																					// incase
																					// when
																					// reset
																					// option
																					// is
																					// true.
				ctx.clearInactivateIndicators(this.gridParent);
			}
		} else {
			this.gridParent = getGridParent(ctx, stmt.eContents());
		}
	}

	/**
	 * Example: under ALLANSWERS, after a run that returned false this returns false, so the false
	 * decision is kept for the remaining rows.
	 */
	private boolean isRequiredToRun(Statement stmt, boolean decision) {
		if (statementExecuted == false) {
			return true;
		} else {
			// Check next iteration if required to run
			if ((stmt.getMatch().equals(MatchType.ANYANSWER) && decision == true)
					|| (stmt.getMatch().equals(MatchType.ALLANSWERS) && decision == false))
				return false;
			else
				return true;
		}
	}

	/**
	 * True only when the first ignore-row condition has contents; a condition with no contents
	 * counts as not defined.
	 */
	private boolean isIgnoreRowDefined(Statement stmt) {
		if (stmt.getIgnoreRowIf() != null && stmt.getIgnoreRowIf().isEmpty() == false) {
			if (stmt.getIgnoreRowIf().get(0).eContents().isEmpty() == false)
				return true;
			else
				return false;
		} else
			return false;
	}

	private String getGridParent(Context ctx, List<EObject> eContents) {
		Variable varName = getVariableInstance(eContents, ctx); // First Grid
																// question
		if (varName == null) {
			return null;
		}
		return ctx.getParentQuestionNameFromStoredData(varName.getValue());
	}

	/**
	 * A null result from the condition, which IfAdapter returns on missing data, counts as not
	 * ignored.
	 */
	private boolean executeIgnoreCondition(Statement stmt, Context ctx)
			throws ExpressionEngineException {
		if (isIgnoreRowDefined(stmt)) {
			Command c = AdapterFactory.createAdapter(((EObject) stmt
					.getIgnoreRowIf().get(0)));
			Boolean retVal = (Boolean) c.evaluate(ctx);
			if (retVal == null)
				return false;
			else
				return retVal;
		}
		return false;
	}

	/*
	 * Helper Method. Find a variable instance from the if condition or
	 * statement within a grid contents
	 */
	private Variable getVariableInstance(List<EObject> contents, Context ctx) {
		for (EObject c : contents) {
			EObject eo;
			if (c instanceof Variable
					&& ctx.isAGridQuestion(((Variable) c).getValue())) {
				return (Variable) c;
			}
			eo = getVariableInstance(c.eContents(), ctx);
			if (eo != null) {
				return (Variable) eo;
			}
		}
		return null;
	}
}
