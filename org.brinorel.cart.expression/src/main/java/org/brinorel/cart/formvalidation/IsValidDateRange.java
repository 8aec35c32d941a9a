/*
 * Expression-engine check that a date lies inside a topic's time period. A date that does not
 * parse passes. When the topic has a period for the date, the date must fall between that period's
 * start and end, both inclusive. Otherwise it is compared with the latest end date across all
 * project periods and fails only when it is later. Any exception becomes an INFO-severity
 * MethodException.
 */
package org.brinorel.cart.formvalidation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.emf.ecore.xml.type.internal.XMLCalendar;
import org.brinorel.cart.CARTPlugin;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.expression.engine.exception.MethodException;
import org.brinorel.qms.expression.engine.method.Method;
import org.brinorel.qms.project.TimePeriod;
import org.brinorel.qms.util.DateUtils;
import org.brinorel.qms.util.ProjectUtils;

/*
 * This method is used to check if the given input date is within the timeperiod of the selected topics.
*/
public class IsValidDateRange extends Method{
	@Override
	public Boolean internalExecute(Context ctx) throws MethodException {
		Boolean retValue = Boolean.TRUE;
		String topicName = parseSingleValueArgument(0);
		String dateStr = parseSingleValueArgument(1);
		String format = parseSingleValueArgument(2);
		Date date = null;
		Date fromDate = null;
		Date toDate = null;
		
		try{
			// A date that does not match the format returns TRUE here, so this rule does not
			// reject format errors.
			if (!DateUtils.isValidDate(dateStr, format))
				return retValue;

			date = DateUtils.getDate(dateStr,format);
			
			/*
			 * Get the selected topic's time period.
			 */
			date = DateUtils.getDate(dateStr, format);
			TimePeriod timePeriod = ProjectUtils.getTimePeriodForSelectedTopic(CARTPlugin.appName(), topicName,date);
			if(timePeriod!=null){
				// Start and end are only recorded here; the range test runs after the try block.
				fromDate = ((XMLCalendar)timePeriod.getStartDate()).getDate();
		        toDate = ((XMLCalendar)timePeriod.getEndDate()).getDate();
			}else{
			         /*
			          * Get latest end date of the time period dates of all topics.
			          */
					  List<TimePeriod> timePeriods = new ArrayList<TimePeriod>();
					  timePeriods = (List) ProjectUtils.getTimePeriodsForCurrentProject(CARTPlugin.appName());
				      Date latestEndDate = null;
				      // latestEndDate starts at the first period's end and moves forward to any
				      // later end. With no periods it stays null, the comparison below throws, and
				      // the catch turns that into the MethodException.
				      for (TimePeriod tp:timePeriods) {
				    	  XMLCalendar endDate = (XMLCalendar)tp.getEndDate();
				    	  if (latestEndDate == null)
				    		  latestEndDate = endDate.getDate();
				    	  
				    	  if (endDate.getDate().after(latestEndDate))
				    		  latestEndDate = endDate.getDate();
				      }

				      // A date equal to latestEndDate matches neither branch. It falls through to
				      // the final return, where fromDate is null, so it yields TRUE.
				      if (date.after(latestEndDate)) 
				    	  return false;
				      else 
				      if (date.before(latestEndDate)) 
				    	  return true;
				}
		       }catch(Exception e)
		       {
	             throw createMethodException((new StringBuilder("One of the dates or times received are not valid ")).append(dateStr).append(" , From Date= ").append(fromDate).append(" ,  To Date = ").append(toDate).toString(),org.brinorel.qms.expression.engine.exception.ExpressionEngineException.Severity.INFO);
		      }
		       // The range is inclusive: with a period of 1 Jan to 31 Mar, 31 Mar passes and 1 Apr
		       // fails.
		       if (fromDate != null && toDate != null && (date.before(fromDate) || date.after(toDate)))
		       retValue = Boolean.FALSE;
		       return retValue;
		}
}
