/*
 * Form-validation expression method that returns true when no time period is found for one named
 * topic at a parsed date. Its three string arguments are the topic name, the date text and the
 * date format. An empty topic name or any exception yields false.
 */
package org.brinorel.cart.formvalidation;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.brinorel.cart.CARTPlugin;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.method.Method;
import org.brinorel.qms.project.TimePeriod;
import org.brinorel.qms.util.DateUtils;
import org.brinorel.qms.util.ProjectUtils;

/**
 * Checks to see if the specified Topic has been added to the project at the given date.
 *
 */
public class ValidateFromAndToDates extends Method {

	@Override
	public Boolean internalExecute(Context ctx) {

		try {
			String topicName = parseSingleValueArgument(0);
			String dateStr = parseSingleValueArgument(1);
			String format = parseSingleValueArgument(2);
			Date date = DateUtils.getDate(dateStr, format);
			if (!StringUtils.isEmpty(topicName)) {
				boolean validate = false;
				TimePeriod dateTP = null;
				if (date != null || StringUtils.isNotEmpty(topicName)) {
					dateTP = ProjectUtils.getTimePeriodForSelectedTopic(CARTPlugin.appName(), topicName, date);
					// A null period from the lookup makes the result true, and a found period
					// leaves it false.
					if (dateTP == null) {
						validate = true;
					}
				} else {
					validate = false;
				}
				return validate;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

}
