/*
 * Form-validation expression method that splits a comma-separated list of topic names and returns
 * true as soon as one topic has no time period at the parsed date. Its arguments are the name
 * list, the date text and the date format. A null date, an empty list, every topic having a
 * period, or an exception gives false.
 */
package org.brinorel.cart.formvalidation;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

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
public class ValidateFromAndToDatesForMultipleTopics extends Method {

	@Override
	public Boolean internalExecute(Context ctx) {

		try {
			String topicNames = parseSingleValueArgument(0);
			String dateStr = parseSingleValueArgument(1);
			String format = parseSingleValueArgument(2);
			ArrayList<String> topicList = new ArrayList<String>();
			StringTokenizer st = new StringTokenizer(topicNames, ",");
			while (st.hasMoreTokens()) {
				// Single quotes become spaces, and trim then strips them from the ends, so 'AMI'
				// yields AMI.
				topicList.add(st.nextToken().replace("'", " ").trim());
			}
			Date date = DateUtils.getDate(dateStr, format);
			TimePeriod dateTP = null;
			if (topicList != null && !topicList.isEmpty()) {
				Iterator itr = topicList.iterator();
				while (itr.hasNext()) {
					String topicName = (String) itr.next();
					if (date != null) {
						dateTP = ProjectUtils.getTimePeriodForSelectedTopic(CARTPlugin.appName(), topicName, date);
						if (dateTP == null) {
							return true;
						}
					} else {
						return false;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Returns the argument at argIndex cast to a List, or null when there are no arguments, the
	 * index is past the end, or that argument is null.
	 */
	@SuppressWarnings("rawtypes")
	public List parseListValueArgument(int argIndex) {

		if (!this.getArguments().isEmpty() && argIndex < this.arguments.size() && this.getArguments().get(argIndex) != null)
			return (List) this.getArguments().get(argIndex);
		else
			return null;
	}

}
