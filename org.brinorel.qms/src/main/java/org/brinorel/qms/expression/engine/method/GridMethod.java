package org.brinorel.qms.expression.engine.method;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;
import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.Variable;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.exception.MethodException;
import org.brinorel.qms.expression.engine.utils.DateUtils;

/**
 * 
 * Caters for a method impacted by a grid question and therefore must handle lists.  The number of objects passed
 * into each position of the list may vary.
 * 
 *
 */
public abstract class GridMethod extends Method {
	
	// holds the positions of the grid data from the inout argument list
	protected int[] gridDataPos;
	
	/**
	 * Subclasses must assign gridDataPos here; handleGridParams iterates over it right after this
	 * call.
	 */
	protected abstract void setGridDataPositions( int[] pos ); 
	
	// Holds a map of the result array and the actual positon being accessed.  Certain indexes
	// within the array will be marked as indeterminate.  Therefore the internal counter doesn't increment
	// for these positions and returns only the list of non-activated data.
	// For each record in the array there will be an entry with the actual position and this internal identifier of the
	// non-activated rows.  Useful when working with the external counterpart of the result array
	private Map<Integer,Integer> indeterminateDataMap = new HashMap<Integer, Integer>();
	// used during the processing of the formula - active when GRID mode is invoked.
	private List<Integer> indeterminateDataPositions  = new ArrayList<Integer>();
	private String parentQ = null;
	
	/**
	 * Only runs when a parent question was set; otherwise both row structures stay empty. They are
	 * never cleared, so repeated calls on one instance append duplicates. Example: 4 rows with row
	 * 1 inactivated give positions [1] and map {0:0, 2:1, 3:2}.
	 */
	protected void initializeindeterminateDataMpa(Context ctx){
		if ( parentQ != null) {
			int gridSize = ctx.getEnteredGridRows(parentQ);
			int nonActivatedRowsCounter = 0;	
			
			for ( int i=0; i < gridSize; i++){
				if(ctx.isGridRowInactivated(parentQ, i)){
					 indeterminateDataPositions.add(new Integer(i));    						 
				} else {
					indeterminateDataMap.put(new Integer(i), new Integer(nonActivatedRowsCounter));	
				    nonActivatedRowsCounter++;
				}
			}// end for loop
		}
   }
	
	protected void handleGridParams() throws MethodException {	
		Metainfo m = this.getClass().getAnnotation(Metainfo.class);
		
		// Each gridDataPos entry indexes getArguments; a null, empty, or
		// list-containing-an-empty-row argument aborts with an INFO exception.
		for (int i = 0; i < gridDataPos.length; i++) {
			// With no arguments at all the check is skipped rather than failing.
			if (getArguments().size() > 0 ) {
			Object param = getArguments().get(gridDataPos[i]);
			
				if (param == null || ( param instanceof List && ((List)param).isEmpty())|| (param instanceof List && areEmptyGridRows((List)param))) {				
					String message = " Method Name :" + m.name() + ", Grid Parameter missing at index : " + (i+1);
					throw createMethodException(message, ExpressionEngineException.Severity.INFO);
				}
			}
		}
	}
	
	/**
	 * Returns true if any element that is itself a list is empty; non-list elements are ignored.
	 */
	private boolean areEmptyGridRows(List list ) {
		Iterator iter= list.iterator();
		Object obj;
		List gridData;
		
		while( iter.hasNext() ) {
			obj = iter.next();
			if (obj instanceof List) {
				gridData = (List)obj;
				if ( gridData == null || gridData.isEmpty()) {
					return true;
				}
			}			
		}
		return false;
	}
	
	/**
	 * {@inheritDoc}
	 * <p>
	 * Verifies that the grid method in question contains the appropriate arguments.
	 */
	public void handleParams() throws MethodException {
		// Order matters: arguments must be parsed and gridDataPos set before handleGridParams
		// dereferences it.
		super.handleParams();		
		setGridDataPositions(gridDataPos);
		handleGridParams();
	}
	
	
	
	

	/**
	 * In GRID mode with a grid variable at data_index, the argument is a list of rows and row i is
	 * used; otherwise the same value serves every iteration.
	 */
	protected Object retrieveDataByMode(int data_index, int i,Context ctx) {
		
		if (ctx.getCurrentStatementMode().equals(Mode.GRID) && isAGridQuestion(data_index,ctx)) {	
			//method is nested.  therefore must retrieve data via an index of the parent data's index
			List gridRowData = (List)((List)getArguments().get(data_index)).get(i);
			return extractDataFromGridRow(gridRowData);
			 
		}else {
			// An index past the supplied arguments yields null rather than an exception in
			// non-grid access.
			if (data_index >= getArguments().size()) {
				return null;
			}			
			if (getArguments().get(data_index) instanceof List) {
				return extractDataFromGridRow((List)getArguments().get(data_index));
			} else { 
			  return  getArguments().get(data_index);
			}
		}
	}
	
	/**
	 * Each grid row is a list whose first element is taken as the row's value; null or empty rows
	 * give null.
	 */
	private Object extractDataFromGridRow(List gridRowData) {
		//method is retrieving date from the current row, therefore get the first position as only one per row
		if(gridRowData == null || gridRowData.isEmpty()) {
			return null;
		}
		return gridRowData.get(0);
	}
	
	protected boolean isAGridQuestion(int date_index,Context ctx) {
		EObject eo = (EObject)getInput().get(date_index);
		if (eo instanceof Variable && ctx.isAGridQuestion(((Variable)eo).getValue()) ) {
			return true;//method is nested.  must retrieve data via an index of the parent's index
		} 
		return false;
		
	}
	
	
	
	
	/**
	 * Returns the longest row count among grid-question arguments, at least 1; non-grid mode
	 * always returns 1, so callers loop once.
	 */
	protected int getMaxDataSize(Context ctx){		
		// determine the number of fields to be processed with the method
		int datasize =1;
		//first check mode
		if (!Mode.GRID.equals(ctx.getCurrentStatementMode()))
		    {
			 return 1;
		    }  
		
		// check the input - it will contain the field names that must be resolved
		for (int i=0;i <getInput().size();i++)
		{		
			EObject eo = (EObject)getInput().get(i);
			if (eo instanceof Variable) {
				String question = ((Variable)eo).getValue();
				if (ctx.isAGridQuestion(question)) {					
					int size = ((List)getArguments().get(i)).size();
			        if ( size > datasize ) {
						datasize = size;
					}
				}		
		    }			
        }		
	return datasize;
 }
	
	//in grid mode "UTD" is also accepted, provided the current statement mode is GRID
	protected void applyDateValidationPolicy( String  dateval,Context ctx, boolean isGrid ) throws MethodException {
		if (!isGrid )  {
		  if ( ! DateUtils.isValidDate(dateval) ) {	      
		      throw createMethodException("Date received is not valid " + dateval, ExpressionEngineException.Severity.INFO);	
		  }
		} else {
		// In grid mode "UTD" passes the first check, but the second check still rejects it unless
		// the statement mode is GRID.
		if ( dateval== null || 
				(! DateUtils.isValidDate(dateval) && !dateval.equalsIgnoreCase("UTD")) ){	      
			      throw createMethodException("Date received is not valid " + dateval, ExpressionEngineException.Severity.INFO);	
			}	
		if (!DateUtils.isValidDate(dateval) && !Mode.GRID.equals(ctx.getCurrentStatementMode())) {// do not apply in the case of a valid UTD date
					throw createMethodException("Date received is not valid " + dateval, ExpressionEngineException.Severity.INFO);	
		  }
		}
	}
	
	protected void applyTimeValidationPolicy( String  time ,Context ctx, boolean isGrid ) throws MethodException {
		if (!isGrid )  {
		  if ( ! DateUtils.isValidTime(time) ) {	      
		      throw createMethodException("Time received is not valid " + time, ExpressionEngineException.Severity.INFO);	
		  }
		} else {
		  // In grid mode an indeterminate time value is accepted alongside valid times.
		  if ( ! DateUtils.isValidTime(time) && !Method.isIndeterminate(time) ) {	      
		      throw createMethodException("Time received is not valid " + time, ExpressionEngineException.Severity.INFO);	
		  }
		}
	}
	
	/**
	 * Converts the active-row index i back to a grid row, records it as indeterminate, and drops
	 * it from the map; a lookup miss returns null and row.intValue() then throws.
	 */
	protected void markThisRowForIndereminateResult(int i){	
		Integer row = findActualRowForThisDataInputPosition(i);
		indeterminateDataPositions.add(new Integer(row.intValue()));	
		indeterminateDataMap.remove(row);	
	}
	
	//The object passed in identifies an position of the non-activated available rows.  This method returns a position within the grid that is related to the passed in position.
	private Integer findActualRowForThisDataInputPosition(int i) {
		Integer inputRowIndx = new Integer(i);
		Set<Integer> rows = indeterminateDataMap.keySet();
		Iterator iterator = rows.iterator();
		Integer row;
		Integer dataRow; 
		
		while (iterator.hasNext()) {
			row = (Integer)iterator.next();
		    dataRow = indeterminateDataMap.get(row);
			if (dataRow.equals(inputRowIndx)) {
				return row;
			}
		}
		return null;
	}
	
	/**
	 * Returns the live internal list, so callers share its changes.
	 */
	public List<Integer> getIndeterminateResultRows() {
		return indeterminateDataPositions;		
	}
	
	public void	 setParentQuestion(String parentQ) { 
		this.parentQ = parentQ;
	}
	
	public String  getParentQuestion() {
	  return this.parentQ;
	}
	
	
	
	

}// end class
