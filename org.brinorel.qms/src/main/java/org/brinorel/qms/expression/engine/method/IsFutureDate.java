package org.brinorel.qms.expression.engine.method;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.util.LogUtils;

/**
 *
 * This method checks whether the date entered for the given field lies after the current date.
 * In grid mode a result is returned for each row.
 *
 */
@Metainfo(name="IsFutureDate",
		  core=false,
		  result=Metainfo.Type.NUMBER,
		  methodType=Metainfo.MethodType.ALL,
		  description="Calculates the BMI using height (in inches) and weight (in pounds)",
		  arguments={@Argument(type=Metainfo.Type.STRING,
				  			   mask="",
				  			   description="Enter the Field to validate. (use value type)"),
				  			   @Argument(type=Metainfo.Type.STRING,
				  					   	   mask="",
				  					   	   description="Enter the date format. (use value type)")},
				  usage="Example: IsFutureDate(V0200A01AD, MM-dd-yyyy)")
public class IsFutureDate extends GridMethod {

	Map<String, ArrayList<String>> inputMap = null;
	private static final String DATE_FORMAT = "MM-dd-yyyy";

	public IsFutureDate() {
		super();
	}

	public Object internalExecute(final Context ctx) throws ExpressionEngineException {

		initializeindeterminateDataMpa(ctx);
		return isFutureDate(ctx);

	}

	private Object isFutureDate(final Context ctx) throws ExpressionEngineException {
		// The input map is stored in a field so that getValueFromMap can read it; each call resets
		// it here.
		inputMap = (Map<String, ArrayList<String>>) ctx.lookup(Context.Type.INPUT);
		List<Boolean> returnList = new ArrayList<Boolean>();

		// The loop runs once per grid row; outside grid mode it returns the result of the first
		// row.
		int size = getMaxDataSize(ctx);

		for (int i=0; i<size; i++) {

			// the positions of the data in the gris are defined when this
			// method is loaded at metadata build.
			// So for the first "field in the grid, retrieve using index = 0,
			// 2nd = 1, 3rd = 2 and so on.
			String q = (String)retrieveDataByMode(0, i, ctx);
			// Only the first listed value is used, and a missing item gives an empty string, so
			// the row counts as not a future date.
			String question = getValueFromMap(q);
			boolean answer = false;

			if (question != null && !question.equals("")) {
				answer = isFutureDate(question, StringUtils.defaultIfEmpty(parseSingleValueArgument(1), DATE_FORMAT));
				if (answer) {
					LogUtils.log("is a future date: " + q,  "pvw");
				}

			}

			// Outside grid mode a single Boolean is returned, while in grid mode a list with one
			// entry per row is returned.
			if(!Mode.GRID.equals(ctx.getCurrentStatementMode())) {
				return answer;
			} else {
				returnList.add(answer);
			}
		}

		return returnList;
	}

	// The pattern is the format argument that the expression passes, DATE_FORMAT when it passes none.
	public static boolean isFutureDate(String date, String format) {
		// Parse the string to check.
		Date answer = null;
		// A new SimpleDateFormat is made on each call because the class is not thread-safe. It is
		// lenient by default, so "13-01-2020" rolls over into January of the next year.
		SimpleDateFormat  sdf = new SimpleDateFormat(format);
		// If not possible to parse return false
		try {
			answer = sdf.parse(date);

			// Obtain current system date/time
			Date currentDate = new Date();
			// The comparison uses the current instant, so a date that is today, parsed as
			// midnight, is never in the future.
			if (answer.after(currentDate)) {
				LogUtils.log("is a future date1: ",  "pvw");
				return true;
			} else
				return false;

		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}

	}

	@Override
	protected void setGridDataPositions(final int[] pos) {
		// Only one grid position slot is allocated, and the positions passed in are ignored.
		gridDataPos = new int[1];
	}

	/** Retrieve A String Value From A List Object Contained In Input Map */
	private String getValueFromMap(final String questionName) {

		String value = "";
		if (inputMap.containsKey(questionName)) {

			ArrayList<String> values = inputMap.get(questionName);

			if (values != null) {
				for (String answer : values) {
					value = answer;
					break;
				}
			}
		}
		return value;
	}


}
