package org.brinorel.qms.expression.engine.operator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.math.NumberUtils;
import org.brinorel.qms.expression.engine.data.Data;

/**
 * This an implementation of contains operator to handle all use cases for 
 * expression comparisons
 */
public abstract class ContainsOperator extends AbstractOperator {
	protected static final Boolean MODE_ANY = Boolean.FALSE;

	protected static final Boolean MODE_ALL = Boolean.TRUE;

	protected boolean contains(Data lhd, Data rhd, boolean allValues) {
		List ltOperVals = (List) OperatorUtil.convertToValuesList(lhd.values());
		// The right side supplies the values to test, and the left side is the list searched.
		List rtOperVals = (List) OperatorUtil.convertToValuesList(rhd.values());
		List masterList = createListOfComparableElements(ltOperVals);
		List testList = createListOfComparableElements(rtOperVals);
		return executeContains(masterList, testList, allValues);
	}

	/**
	 * Executes contains operation
	 * @param masterList
	 * @param testList
	 * @param checkAll
	 * @return
	 */
	private boolean executeContains(List masterList, List testList, boolean checkAll) {
		// An empty test list yields false in both modes, including ALL.
		boolean containsFlag = false;
		for (Iterator iterator = testList.iterator(); iterator.hasNext();) {
			Object o = iterator.next();
			if (containsObject(masterList, o)) {
				containsFlag = true;
				if (!checkAll) {
					break;
				}
			} else {
				// In ANY mode a later miss resets the flag, but the loop already broke on the
				// first hit, so it cannot undo a match.
				containsFlag = false;
				if (checkAll) {
					break;
				}
			}
		}
		return containsFlag;
	}

	/**
	 * This method checks to see if the list contains in each element,
	 * In some cases it may be a RangeHandler that can then be compared.
	 * @param masterList
	 * @param object
	 * @return
	 */
	private boolean containsObject(List masterList, Object object) {
		for (Iterator iterator = masterList.iterator(); iterator.hasNext();) {
			Object o = iterator.next();
			if (o == null) {
				continue;
			}
			// The master element's equals is used, so a range handler in the master list can match
			// a plain value.
			if (o.equals(object)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates comparable elements that may be string, a List or a 
	 * RangeHandler that can do a range comparison.
	 * 
	 * @param ltOperVals
	 * @return
	 */
	private List createListOfComparableElements(List ltOperVals) {
		List temp = new ArrayList();
		for (Iterator iterator = ltOperVals.iterator(); iterator.hasNext();) {
			Object operand = iterator.next();
			Object obj = convertToComparableElement(operand);
			if (obj instanceof Collection) {
				// Nested lists are flattened one level into the result.
				temp.addAll((Collection) obj);
				continue;
			}
			temp.add(obj);
		}
		return temp;
	}
	
	/**
     * This will convert the obtect to a comparable element
     * 
     * @param obj
     * @return
     */
    private Object convertToComparableElement(Object obj) {
        // Numbers and decimal strings become BigDecimal, whose equals is scale-sensitive: 1.0 does
        // not equal 1.00.
        if ((obj instanceof Number) || (obj instanceof String && isDecimal(obj.toString()))) {
            return NumberUtils.createBigDecimal(obj.toString());
        }
        if (obj instanceof String && OperatorUtil.isANumericalRangeOrNumber((String) obj)) {
            return RangeHandlerFactory.INSTANCE.createNumberRangeHandler((String) obj);
        }
        if (obj instanceof String) {
            return (String) obj;      // string
        }
        if (obj instanceof List) {
            return createListOfComparableElements((List)obj);
        }
        // Unsupported types become null; null entries in the master list are skipped during
        // lookup.
        return null;
    }
    
	private boolean isDecimal(String dec) {
		try {
			// Any string BigDecimal can parse counts as decimal, including exponent forms such as
			// "1E3".
			new BigDecimal(dec).toString();
			return true;
		} catch (Exception e) {
		}
		return false;
	}

}
