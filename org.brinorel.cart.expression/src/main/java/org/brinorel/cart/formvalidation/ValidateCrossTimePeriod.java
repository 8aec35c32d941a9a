/*
 * Expression-engine check that a from date and a to date fall in different time periods of one
 * topic. It returns FALSE when either date parses to null, when either date has no period, or when
 * both periods share start, end and version. It returns TRUE when the periods differ, and also
 * when any step throws, since the catch only prints the trace.
 */
package org.brinorel.cart.formvalidation;

import java.util.Date;

import org.eclipse.emf.ecore.xml.type.internal.XMLCalendar;
import org.brinorel.cart.CARTPlugin;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.method.Method;
import org.brinorel.qms.project.TimePeriod;
import org.brinorel.qms.util.DateUtils;
import org.brinorel.qms.util.ProjectUtils;

public class ValidateCrossTimePeriod   extends Method {

	@Override
	public Boolean internalExecute(Context ctx)  {
		try{
				String topicName = parseSingleValueArgument(0);
				String fromDateStr = parseSingleValueArgument(1);
				String toDateStr = parseSingleValueArgument(2);
				String format = parseSingleValueArgument(3);
				Date fromDate=DateUtils.getDate(fromDateStr,format);
				Date toDate=DateUtils.getDate(toDateStr,format);
				TimePeriod fromDateTP=null;
				TimePeriod toDateTP=null;
				
				// A missing date or a missing period fails here, whereas the changed-date check
				// passes when a period is missing.
				if(fromDate==null || toDate==null)
					return Boolean.FALSE;
				
				fromDateTP=ProjectUtils.getTimePeriodForSelectedTopic(CARTPlugin.appName(), topicName,fromDate);
				toDateTP=ProjectUtils.getTimePeriodForSelectedTopic(CARTPlugin.appName(), topicName,toDate);
				if(fromDateTP==null || toDateTP==null)
					return Boolean.FALSE;
				
				if(((XMLCalendar)fromDateTP.getStartDate()).getDate().equals(((XMLCalendar)toDateTP.getStartDate()).getDate()) &&
						((XMLCalendar)fromDateTP.getEndDate()).getDate().equals(((XMLCalendar)toDateTP.getEndDate()).getDate()) &&
						fromDateTP.getVersion().equals(toDateTP.getVersion()))
					return Boolean.FALSE;
				
		}catch(Exception e){
			e.printStackTrace();
		}
		return Boolean.TRUE;
	}
}
