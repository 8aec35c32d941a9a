/*
 * Decides whether a value lies inside a range expression. The left value is tried as the range
 * first, then the right value, and the other side becomes the value to test. The first range
 * checker that accepts the range string performs the containment test. If neither side is a
 * supported range, the result is null rather than false.
 */
package org.brinorel.qms.expression.engine.operator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.brinorel.qms.expression.engine.data.Data;
import org.brinorel.qms.expression.engine.exception.ComparatorException;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

public class BetweenOperator extends AbstractOperator {

	private static List allFormats = new ArrayList();
	
	static {
		// Order matters: the numerical checker is tried before the character checker, so a string
		// both accept is handled as a numeric range.
		allFormats.add(NumericalRangeChecker.class);
		allFormats.add(CharacterRangeChecker.class);
	}
	
    /**
     * {@inheritDoc}
     */
	public Object internalExecute(Data lhd, Data rhd) throws ExpressionEngineException {
		String range = null;
		String val = null;
		try {
			// Check which part is the range
			if (getValidRangeCheckers(lhd.getValue().toString().trim()) != null) {
				range = lhd.getValue().toString();
				val = rhd.getValue().toString();
			} else if (getValidRangeCheckers(rhd.getValue().toString().trim()) != null) {
				range = rhd.getValue().toString();
				val = lhd.getValue().toString();
			}
			// Lets get the checker instance
			RangeChecker checker = getValidRangeCheckers(range);
			if (checker == null) {
				return null;
			}
			return checker.rangeContains(range, val);
		} catch (ComparatorException ce) {
            // ComparatorException is rethrown unwrapped so callers still see its type, while other
            // failures, including reflection errors, are wrapped.
            throw ce;
        } catch (Exception e) {
			throw new ExpressionEngineException ("Exception occurred in expression engine", e);
		}
	}

	private RangeChecker getValidRangeCheckers(String range) throws Exception {
		for (Iterator iter = allFormats.iterator(); iter.hasNext();) {
			Class checkerCls = (Class) iter.next();
			// A new checker is created for each candidate on every call, because the static list
			// holds classes, not instances.
			RangeChecker checker = (RangeChecker) checkerCls.newInstance();
			if (checker.isSupportedRangeFormat(range)) {
				return checker;
			}
		}
		return null;
	}

}
