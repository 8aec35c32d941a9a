/*
 * Expression-engine check that a changed date falls in a different time period of the topic than
 * the previous date. It returns FALSE when the changed date does not match the format, or when
 * both dates map to periods with equal start, end and version. It returns TRUE in every other
 * case, including when either date has no period or any step throws.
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

public class ValidateCrossDischargeDate extends Method {

	@Override
	public Boolean internalExecute(Context ctx)  {
		
		try{
				String topicName = parseSingleValueArgument(0);
				String changedDateStr = parseSingleValueArgument(1);
				String previousDateStr = parseSingleValueArgument(2);
				String format1 = parseSingleValueArgument(3);
				Date changedDate = null;
				if (!DateUtils.isValidDate(changedDateStr, format1))
					return Boolean.FALSE;
		
				changedDate = DateUtils.getDate(changedDateStr, format1);
				// The previous date is not checked against the format; if parsing it throws, the
				// catch leads to TRUE.
				Date previousDate = DateUtils.getDate(previousDateStr, format1);
				
				TimePeriod changedDateTP =  ProjectUtils.getTimePeriodForSelectedTopic(CARTPlugin.appName(), topicName,changedDate);
				TimePeriod previousDateTP =  ProjectUtils.getTimePeriodForSelectedTopic(CARTPlugin.appName(), topicName,previousDate);
				if(changedDateTP == null || previousDateTP == null)
					return Boolean.TRUE;
				
				// Periods are compared by value: both start dates, both end dates and the versions
				// must all be equal for the two dates to count as the same period.
				if(((XMLCalendar)changedDateTP.getStartDate()).getDate().equals(((XMLCalendar)previousDateTP.getStartDate()).getDate()) &&
						((XMLCalendar)changedDateTP.getEndDate()).getDate().equals(((XMLCalendar)previousDateTP.getEndDate()).getDate()) &&
						changedDateTP.getVersion().equals(previousDateTP.getVersion()))
					return Boolean.FALSE;
				
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return Boolean.TRUE;
	}
}
