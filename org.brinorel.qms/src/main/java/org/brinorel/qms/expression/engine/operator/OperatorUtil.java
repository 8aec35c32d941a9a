/*
 * Static helpers that the operators use to recognise and parse operand strings. Comma-separated
 * lists of numbers, numeric ranges such as "10-20", letter ranges such as "A-C" and alphanumeric
 * tokens are matched with regular expressions. They are then turned into DoubleRange, CharRange or
 * String lists and tested for containment. Other helpers flatten nested Data into plain values and
 * unwrap single-element grid data.
 */
package org.brinorel.qms.expression.engine.operator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.CharRange;
import org.apache.commons.lang.math.DoubleRange;
import org.apache.commons.lang.math.Range;
import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.engine.data.Data;
import org.brinorel.qms.expression.engine.data.DataList;
import org.brinorel.qms.expression.engine.data.SingleData;

public class OperatorUtil {
	
	private static String RANGE_DELIMITER = ",";
	/**
	 * Digits and dots, a hyphen, then digits and dots, e.g. "10-20" or "1.5-2.5". There is no
	 * sign, so negative bounds never match.
	 */
	public static String NUMERICAL_RANGE_FORMAT = "[0-9\\.]+-[0-9\\.]+";
	
	/**
	 * Matches a single number or a range: the hyphen and the upper bound are optional, so "15",
	 * "10-20" and "10-" all match.
	 */
	private static Pattern NUMERICAL_RANGE_OR_NUMBER_PATTERN = Pattern.compile("[0-9\\.0-9]+-?[0-9\\.0-9]*");
	private static Pattern CHARACTER_RANGE_PATTERN = Pattern.compile("[a-z A-Z]+-[a-z A-Z]+");
	private static Pattern ALPHA_NUMERIC_LIST_PATTERN = Pattern.compile("[0-9 a-z A-Z _ \\- \\/]+[, 0-9 a-z A-Z  _ \\- \\/]*");
	private static Pattern RANGE_SPLITTER = Pattern.compile("-");
	private static String listDelimiter = ",";
	
	public static boolean isNumericalRangeOrNumbersList(Object obj) {
		String objString = obj.toString();
		boolean retValue = Boolean.TRUE;
		
		// StringTokenizer drops empty tokens, so "10-20,,35" checks two tokens, and an empty
		// string has none and returns true.
		StringTokenizer tokenizer = new StringTokenizer(objString, RANGE_DELIMITER);
		while(tokenizer.hasMoreTokens()) {
			if(!isANumericalRangeOrNumber(tokenizer.nextToken())) {
				retValue = Boolean.FALSE;
				break;
			}
		}
		return retValue;
	}
	
	/**
	 * Checks if the string is a list of character ranges or not e.g. 
	 *                X-Z,A-C 
	 * @param obj the value to check
	 * @return true if every comma separated token is a character range
	 */
	public static boolean isCharacterRangeList(Object obj) {
		String objString = obj.toString();
		boolean retValue = Boolean.TRUE;
		
		StringTokenizer tokenizer = new StringTokenizer(objString, RANGE_DELIMITER);
		while(tokenizer.hasMoreTokens()) {
			if(!isACharacterRange(tokenizer.nextToken())) {
				retValue = Boolean.FALSE;
				break;
			}
		}
		return retValue;
	}
	
	public static boolean isNumber(Object obj) {
		try {
		    // The cast requires a String. Any other type ends in the catch and gives false.
		    // Double.valueOf also accepts forms such as "1e3".
		    Double.valueOf ((String)obj);
		}
		catch(Exception e) {
			return false;
		}
		return true;   	
    }
	
	public static boolean isADecimalNumber(Object obj) {
		try {
		    new BigDecimal ((String)obj);
		}
		catch(Exception e) {
			return false;
		}
		return true;   	
    }
	
	public static boolean isANumericalRangeOrNumber(String rangeStr) {
		Matcher m = NUMERICAL_RANGE_OR_NUMBER_PATTERN.matcher(rangeStr);
		return m.matches();
	}
	
	
	public static boolean isANumericalRange(String rangeStr) {
		// The pattern is compiled again on every call.
		Matcher m = Pattern.compile(NUMERICAL_RANGE_FORMAT).matcher(rangeStr);
		return m.matches();
	}
	
	public static boolean isACharacterRange(String rangeStr) {
		Matcher m = CHARACTER_RANGE_PATTERN.matcher(rangeStr);
		return m.matches();
	}
	
	public static boolean isAlphaNumericList(String listStr) {
		Matcher m = ALPHA_NUMERIC_LIST_PATTERN.matcher(listStr);
		return m.matches();
	}
	
	/**
	 * Turns each comma-separated token into a DoubleRange, for example "10-20,35" into [10..20]
	 * and [35..35]. Tokens must already be numeric, or Double.valueOf throws
	 * NumberFormatException.
	 */
	public static List buildRangeList(Object obj) {
		ArrayList rangeList = new ArrayList(1);
		String objString = obj.toString();
		
		StringTokenizer tokenizer = new StringTokenizer(objString, RANGE_DELIMITER);		
		String rangeStr = "";
		String [] splitedRange = null;
		DoubleRange range = null;
		double startDblNbr = -1.797693134862315700e+308;
		double endDblNbr = Double.MAX_VALUE;
		while(tokenizer.hasMoreTokens()) {
			rangeStr = tokenizer.nextToken();

			splitedRange = RANGE_SPLITTER.split(rangeStr);			
			// "10-" splits into just ["10"] because trailing empty parts are dropped, so it
			// becomes the single-point range [10..10].
			if(splitedRange.length > 1 ) {
				 startDblNbr = Double.valueOf(splitedRange[0]);
				 endDblNbr = Double.valueOf(splitedRange[1]);				 
				 range = new DoubleRange(startDblNbr,endDblNbr);
			}
			else if (splitedRange.length == 1 ) {
				startDblNbr = Double.valueOf(splitedRange[0]);
				range = new DoubleRange(startDblNbr,startDblNbr);
			}	
			
			rangeList.add(range);		
		}
		
		return rangeList;		
	}
	
	/**
	 * Builds one CharRange per comma token from the first character of each side: "A-C,X" gives
	 * [A..C] and [X..X]. Ranges are case-sensitive.
	 */
	public static List buildCharRangeList(Object obj) {
		ArrayList rangeList = new ArrayList(1);
		String objString = obj.toString();
		
		StringTokenizer tokenizer = new StringTokenizer(objString, RANGE_DELIMITER);		
		String rangeStr = "";
		String [] splitedRange = null;
		CharRange range = null;
		while(tokenizer.hasMoreTokens()) {
			rangeStr = tokenizer.nextToken();

			splitedRange = RANGE_SPLITTER.split(rangeStr);			
			if(splitedRange.length > 1 ) {
				 range = new CharRange(splitedRange[0].charAt(0),splitedRange[1].charAt(0));
			}
			else if (splitedRange.length == 1 ) {
				range = new CharRange(splitedRange[0].charAt(0),splitedRange[0].charAt(0));
			}			
			
			rangeList.add(range);		
		}
		
		return rangeList;		
	}
	
	/**
	 * Returns null when the whole string does not match the pattern. Tokens are split on commas
	 * only and are not trimmed, so "A1, B2" gives "A1" and " B2".
	 */
	public static List buildAlphaNumericList(String listStr) {
		ArrayList list = null;
		Matcher m = ALPHA_NUMERIC_LIST_PATTERN.matcher(listStr);
		
		if (m.matches()) {
			list = new ArrayList(1);
			StringTokenizer token = new StringTokenizer(listStr, listDelimiter);
			
			while (token.hasMoreElements()) {
				list.add((String)token.nextElement());				
			}
			
			return list;
		}		
		return list;
	}
	
	/**
	 * 
	 * @param rangeList - list of DoubleRange objects e.g. 10-20, 35-80
	 * @param answerValues - String e.g. 15, 36, 2-3
	 * @param checkAll - check if the rangeList contains all of the ranges specified in the answerValue
	 * @return true if the range list contains the value(s)
	 */
	public static boolean rangeListContains(List rangeList, Object answerValues, boolean checkAll) {
		DoubleRange dblrange = null;
		boolean containsFlag = false;
		// A single number gives true when any range in rangeList contains it, e.g. "15" against
		// 10-20 and 35-80.
		if(OperatorUtil.isNumber(answerValues)) {
			Iterator itr = rangeList.iterator();
			while (itr.hasNext()) {
				dblrange = (DoubleRange)itr.next();
				double nbr = Double.valueOf(answerValues.toString());
				
				if(dblrange.containsDouble(nbr)) {
					containsFlag = true;
					break;
				}			
			}
		}
		else if(OperatorUtil.isNumericalRangeOrNumbersList(answerValues)){
			List rightList = OperatorUtil.buildRangeList(answerValues);
			for(int i=0; i<rightList.size(); i++) {
				if(hasRangeListThisRangeObj(rangeList, (Range)rightList.get(i))) {
					containsFlag = true;
					if(checkAll)
						continue;
					else
						break;
				}
				else {
					containsFlag = false;
					if (checkAll)
						break;
				}
			}			
		}
		
		return containsFlag;		
	}

	/**
	 * Each test range must fit inside a single master range. 15-40 is not found in 10-20 and 35-80
	 * even though the two together cover most of it.
	 */
	public static boolean hasRangeListThisRangeObj (List masterRangeList, Range rangeToTest) {
		Iterator itr = masterRangeList.iterator();
		DoubleRange dblrange = null;
		
		while (itr.hasNext()) {
			dblrange = (DoubleRange)itr.next();
			if(dblrange.containsRange(rangeToTest)) 
				return true;			
		}
		
		return false;
	}
	
	/**
	 * Flattens nested Data in order: a SingleData adds its value, and any other Data is recursed
	 * through values().
	 */
	public static Collection convertToValuesList(Collection<Data> dataList) {
		List<Data> data = new ArrayList<Data>(dataList);
		List values = new ArrayList();
		
		for (int i=0; i < data.size(); i++) {
			if(data.get(i) instanceof SingleData ) {
				values.add(data.get(i).getValue());
			}
			else {
				values.addAll(convertToValuesList(data.get(i).values()));
			}
		}
		
		return values;
	}
	
	/**
	 * Follows the first element of nested lists down to a non-list value and returns its string.
	 * For example [[a, b]] gives "a", and an empty list gives its own toString.
	 */
	public static Object getEmbeddedData(Object data) {
		if (data instanceof List && !((List)data).isEmpty()) {
			return getEmbeddedData(((List)data).get(0));
		}
		else {
			return data.toString();
		}
	}
	
	/**
	 * Extracts data value.
	 * 
	 * @param mode Checks for GRID mode
	 * @param obj1 Value to be extracted (Range List with only ONE element is returned as an object)
	 * @return New datas for operation
	 */
	public static Object extractData(Mode mode, Object obj1) {

		// mode must not be null, since isGridMode calls equals on it. Outside GRID mode the object
		// is returned unchanged.
		if (isGridMode(mode)) {
			// A grid DataList with only one element is unwrapped to that element.
			if (obj1 instanceof DataList) {
				DataList inData = (DataList) obj1;
				if (inData.size() == 1) {
					return ((DataList) obj1).getValue().get(0);
				}
			}
			return obj1;
		}		
		return obj1;

	}
	
	public static boolean isGridMode(Mode mode) {
		return mode.equals(Mode.GRID);
	}
	

}
