/*
 * Holds one closed numeric range parsed from a "low-high" string and tests numbers against it. The
 * constructor splits on the hyphen; equals and containsNumber check that the argument is a Number
 * whose string form is numeric, then whether it lies inside the range, bounds included.
 */
package org.brinorel.qms.expression.engine.operator;

import java.util.regex.Pattern;

import org.apache.commons.lang.math.DoubleRange;
import org.apache.commons.lang.math.NumberUtils;

public class NumberRangeHandler implements RangeHandler {
	
	private DoubleRange range = null;
	
	private Pattern RANGE_SPLITTER = Pattern.compile("-");
	
	
	public NumberRangeHandler(String rangeStr) {
		String [] splitRange = RANGE_SPLITTER.split(rangeStr);
		// Only a string that splits into at least two parts builds a range, e.g. "10-20" gives
		// 10.0 to 20.0. A plain "15" leaves range null.
		if(splitRange.length > 1 ) {
			 range = new DoubleRange(Double.valueOf(splitRange[0]), Double.valueOf(splitRange[1]));
		}	
	}
	
	public boolean equals(Object obj) {
		if (! (obj instanceof Number)) {
			return false;
		}
		if (NumberUtils.isNumber(obj.toString().trim())) {
			// Example: with "10-20", the values 10, 15 and 20 give true and 25 gives false.
			return range.containsDouble(((Number)obj).doubleValue());
		}
		else {
			return false;
		}
		
	}
	
	public boolean containsNumber(Number num) {
		return equals(num);
	}

	public String toString(){
		return new StringBuilder().append(range.getMinimumDouble()).append("-").append(range.getMaximumFloat()).toString();
	}
}
