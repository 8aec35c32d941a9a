package org.brinorel.qms.expression.engine.operator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.brinorel.qms.expression.engine.data.Data;
import org.brinorel.qms.expression.engine.data.DataTypes;
import org.brinorel.qms.expression.engine.exception.ComparatorException;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

/**
 * Uses the Comparator to implement AbstractOperator's execute method. Each 
 * ComparisonOperator had specific patterns of rules which determines the data 
 * based on the return value of Comparator. This just does a compare to the 
 * abstract method.
 *
 */
public abstract class ComparisonOperator extends AbstractOperator {
	/**
     * Maps each data type to the comparator class that handles it
     */
	private static Map<DataTypes.Type,Class<?>> allFormats = new HashMap<DataTypes.Type, Class<?>>();

	static {
		// If we find more comparators simply add it here.
        allFormats.put(DataTypes.Type.Number,NumberComparator.class);
        // Keyed by data type; HashMap iteration order makes the fallback search order unspecified.
        allFormats.put(DataTypes.Type.Date,DateComparator.class);
        allFormats.put(DataTypes.Type.DateTime,DateTimeComparator.class);
        allFormats.put(DataTypes.Type.List,ListComparator.class);
	}
	
	/**
     * {@inheritDoc}
     */
	public Object internalExecute(Data lhd, Data rhd) throws ExpressionEngineException {
		try {
            Object retValue = null;
            // check for valid data
			checkForValidData(lhd, rhd);
			// get the valid comparator
			Comparator comparator = getValidComparator(lhd, rhd);
			// Get left and right hand results of Data
			Object ltObj = lhd.getValue(); 
			Object rtObj = rhd.getValue();
        
            // If a valid comparator was found then use it
            if ( comparator != null ) {

                // compare left and right hand side values 
                int comp = comparator.compare(ltObj, rtObj);
                // The comparator's raw result is kept, so it need not be exactly -1, 0 or 1;
                // subclasses test only its sign.
                retValue = new Integer(comp);
            } else
            // If not then compare the string values
            {
                // Fallback ignores case, so "abc" and "ABC" compare equal.
                int comp = ltObj.toString().compareToIgnoreCase(rtObj.toString());
                retValue = new Integer(comp);
            }
            
            // return the comparison
            return retValue;
            
		} catch (ComparatorException ce) {
            // Passed through unchanged so comparator failures are not re-wrapped.
            throw ce;
        } catch (Exception e) {
			throw new ExpressionEngineException("Error occurred in comparing data" + this.getClass().getName(), e);
		}
	}
	
	private void checkForValidData(Object ltObj, Object rtObj) throws ExpressionEngineException {
		if ( ltObj == null || rtObj == null ) {
            ExpressionEngineException eee = new ExpressionEngineException("Parameters missing for ComparisonOperator");
            // INFO severity marks missing operands as an expected condition rather than an error.
            eee.setSeverity(ExpressionEngineException.Severity.INFO);
            throw eee;
        }
	}

	/**
	 * Gets the valid comparator to compare data
	 * 
	 * @param lhd
	 * @param rhd
	 * @return
	 * @throws Exception
	 */
	private Comparator getValidComparator(Data lhd, Data rhd) throws Exception {
		// Search order: exact type match, then the left type checked against the right, then any
		// comparator accepting both sides.
		Comparator cmp = null;
		/*
		 * First Step: Get the comparator object for the same type of data specified
		 */
		if ((cmp = searchCompartorByType(lhd, rhd)) != null) {
			return cmp;
		}
		/*
		 * Second Step: Based on the left hand side data Type Value search the matching comparator and then 
		 * check if its comparable to right hand side value
		 */
		if ((cmp = searchComparatorByDataCompatibility(lhd, rhd)) != null) {
			return cmp;
		}

        // Try to find a matching comparator based on what is comparable.
		Comparator comparator = null;
		for (Iterator<?> iter = allFormats.values().iterator(); iter.hasNext();) {
			Class<?> comparatorCls = (Class<?>) iter.next();
			comparator = (Comparator) comparatorCls.newInstance();
			// isComparable may set a null Data type to Date as a side effect, even when no
			// comparator is returned.
			if (comparator.isComparable(lhd) && comparator.isComparable(rhd)) {
				return comparator;
			}
		}
        
        // Return null and use a straight string comparison.
		return null;
	}

	/**
	 * Search the comparator by type and check if it is comparable to right hand side too
	 * @param lhd
	 * @param rhd
	 * @return
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws Exception
	 */
	private Comparator searchComparatorByDataCompatibility(Data lhd, Data rhd) throws InstantiationException,
			IllegalAccessException, Exception {
		// Only a single-valued left side with a known type drives this search.
		if (lhd.size() == 1 && lhd.getType() != null) {
			Class<?> cls = allFormats.get(lhd.getType());
			if (cls != null) {
				Comparator cmp = (Comparator) cls.newInstance();
				if (cmp != null && cmp.isComparable(rhd)) {
					return cmp;
				}
			}
		}
		return null;
	}

	/**
	 * Searched for the comparator based on the type of data and returns null 
	 * if no comparators are found
	 * @param lhd
	 * @param rhd
	 * @return
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	private Comparator searchCompartorByType( Data lhd, Data rhd) throws InstantiationException, IllegalAccessException{
		if ( lhd.getType() == null || DataTypes.Type.Null.equals(lhd.getType()) ) {
            // Mutates the caller's Data: a null or Null left type becomes String before matching.
            lhd.setType(DataTypes.Type.String);
        }
		// Both sides must be single-valued and share a type; a String type has no entry, so this
		// returns null.
		if ( lhd.size() == 1 && rhd.size() == 1 && lhd.getType().equals(rhd.getType()) ) {
			Class<?> cmp = allFormats.get(lhd.getType());
			if ( cmp != null ) {
				return (Comparator) cmp.newInstance();
			}
          
		}
		return null;
	}
}
