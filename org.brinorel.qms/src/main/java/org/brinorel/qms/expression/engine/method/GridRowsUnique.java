/*
 * Checks that no two rows of a grid repeat the same combination of values across the child
 * questions named in a single list argument. getGrid turns each listed question into its grid
 * column, a list of rows in which each row holds that cell's answer strings. internalExecute then
 * builds one composite key per row index and stops at the first key already seen. Rows are
 * compared without regard to case or surrounding spaces.
 */
package org.brinorel.qms.expression.engine.method;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.keyvalue.MultiKey;
import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.Value;
import org.brinorel.qms.expression.Variable;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.exception.MethodException;

@Metainfo(name="GridRowsUnique", 
		core=false,
		result=Metainfo.Type.BOOLEAN, 
		methodType = Metainfo.MethodType.ALL,
		description="Determines if all rows of a grid are unique, based on the data in the passed-in columns.", 
		arguments={
				@Argument(type=Metainfo.Type.LIST,
						mask="", 
						description="Enter a list of child questions that determines uniqueness of a grid.") 
				}, 
		usage="GridRowsUnique(List{CHILD_QUESTION_CODE, CHILD_QUESTION_CODE, ...)")
public class GridRowsUnique extends Method {
    
	@Override
	public Boolean internalExecute(Context context) throws MethodException {
		List in = getInput();
		
		if (in.isEmpty())
			return true; // nothing to check...
		
		Object first = input.get(0);
		
		org.brinorel.qms.expression.List data = (org.brinorel.qms.expression.List)first;
		
		List<List<List<String>>> columns = getGrid(data, context);
		
		if (columns == null)
			return true; // nothing to check
		
		// Starts at -1 so that an empty column list makes the row loop run zero times and the
		// method returns true. Otherwise it becomes the length of the longest column, so rows in
		// longer columns are still compared even when other columns are shorter.
		int largestColumn = -1;
		
		for (List<List<String>> column : columns) {
			if (column == null) 
				throw new MethodException("All parameters to GridRowsUnique must be variables in a grid.");
			
			largestColumn = Math.max(largestColumn, column.size());
		}

		Set<MultiKey> s = new HashSet<MultiKey>();
		
		for (int i = 0; i < largestColumn; i++) {
			
			ArrayList subkeys = new ArrayList(columns.size());
			
			for (List<List<String>> column : columns) {
				
				StringBuffer sb = new StringBuffer();
				
				// A column with no cell at this row adds an empty string, so a missing cell
				// matches an empty cell in another row.
				if (column.size() > i) {
					Iterator<String> vIterator = column.get(i).iterator();
					
					while (vIterator.hasNext()) {
						// Several answers in one cell are upper-cased, trimmed and joined with
						// '|', so ["a ", "B"] becomes "A|B"; their order affects the key.
						sb.append(vIterator.next().toUpperCase().trim());
						if (vIterator.hasNext())
							sb.append('|');
					}
				}
				
				subkeys.add(sb.toString());
			}
			
			// MultiKey compares element by element, so rows {"X","1"} and {"x ","1"} give equal
			// keys and the method returns false.
			MultiKey key = new MultiKey(subkeys.toArray());
			
			if (s.contains(key)) {
				// The key must be a duplicate...
				return false;
			}
			
			s.add(key);
		}
		
		return true; // all are unique...
		
	}

	private List<List<List<String>>> getGrid(
			org.brinorel.qms.expression.List data, Context context) {
		
		// Named variables take precedence; plain values are read only when the list has no
		// variables, and each value is looked up as a question name in GRID mode.
		List<Variable> variables = data.getVariable();
		
		if (variables != null && !variables.isEmpty()) {
			
			// TODO: we should cache the current grid...
			
			List<List<List<String>>> grid = new ArrayList(variables.size());
			
			for (Variable v : variables) {
				grid.add((List<List<String>>) 
						context.getVariableValueByVariableName(v.getValue(), Mode.GRID));
			}
			
			return grid;
			
		} else {
			List<Value> values = data.getValue();
			
			if (values != null && !values.isEmpty()) {
				
				List<List<List<String>>> grid = new ArrayList(values.size());
				
				for (Value value : values) {
					grid.add((List<List<String>>) 
							context.getVariableValueByVariableName(value.getValue(), Mode.GRID));
				}
				
				return grid;			
				
			} else {
				// Returning null makes internalExecute report the grid as unique.
				return null;
			}
		}
		
	}

	// The empty body means no parameter checks run before execution.
	@Override
	public void handleParams() {
		// TODO: Check all params are grid questions!
		
	}

}// end class
