/*
 * Form-validation expression method that rejects certain pairs of selected topics, depending on
 * the topic version in effect at a parsed date. Its arguments are the topic list, the date, a
 * start date, an end date and one format used for all three dates. Recognised topics set flags and
 * fetch a version. When that version is numeric and the date falls in the inclusive start-to-end
 * range, a forbidden pair makes the result false. Other cases, including exceptions, yield true.
 */
package org.brinorel.cart.formvalidation;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.brinorel.cart.CARTPlugin;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.method.Method;
import org.brinorel.qms.util.DateUtils;
import org.brinorel.qms.util.ProjectUtils;

/**
 * Checks that the selected topics do not form a combination that is not allowed
 * for the topic version in effect at the given date.
 *
 */
public class ValidateSelectedTopics extends Method {

	@SuppressWarnings("rawtypes")
	@Override
	public Boolean internalExecute(Context ctx) {
		boolean HFFound = false;
		boolean AMIFound = false;
		boolean PNEFound = false;
		boolean SCIPFound = false;
		String version = null;
		try {
			List validList = parseListValueArgument(0);
			String dateStr = parseSingleValueArgument(1);
			String startDateStr = parseSingleValueArgument(2);
			String endDateStr = parseSingleValueArgument(3);
			String format = parseSingleValueArgument(4);
			Date date = DateUtils.getDate(dateStr, format);
			Date startDate = DateUtils.getDate(startDateStr, format);
			Date endDate = DateUtils.getDate(endDateStr, format);

			if (validList != null && !validList.isEmpty()) {

				Iterator itr = validList.iterator();
				while (itr.hasNext()) {
					String topicName = (String) itr.next();
					if (topicName.equals("PN")) {
						// Each recognised topic overwrites version, so the last recognised topic
						// in list order decides which version is checked.
						version = ProjectUtils.getVersion(CARTPlugin.appName(), topicName, date);
						PNEFound = true;
					} else if (topicName.equals("SCIP")) {
						version = ProjectUtils.getVersion(CARTPlugin.appName(), topicName, date);
						SCIPFound = true;
					} else if (topicName.equals("AMI")) {
						version = ProjectUtils.getVersion(CARTPlugin.appName(), topicName, date);
						AMIFound = true;
					} else if (topicName.equals("HF")) {
						version = ProjectUtils.getVersion(CARTPlugin.appName(), topicName, date);
						HFFound = true;
					}
				}

				if (version != null) {
					// Throws for a non-numeric version, which ends the check as valid
					new Double(version).doubleValue();
					// Both bounds are inclusive, and a null date throws here, which the catch
					// turns into true.
					if ((date.equals(startDate) || date.after(startDate)) && ((date.equals(endDate) || date.before(endDate)))) {

						// Version 1.0 also forbids SCIP with PN, while any other numeric version,
						// such as 2.0, forbids only the AMI/HF, AMI/PN and HF/PN pairs.
						if (version.equals("1.0")) {
							if ((AMIFound && HFFound) || (AMIFound && PNEFound) || (HFFound && PNEFound) || (SCIPFound && PNEFound))
								return false;
							else
								return true;
						} else {
							if ((AMIFound && HFFound) || (AMIFound && PNEFound) || (HFFound && PNEFound))
								return false;
							else
								return true;
						}
					} else if ((date.equals(startDate) || date.after(startDate)) && ((date.equals(endDate) || date.before(endDate))) && (version.equals("1.1") || version.equals("1.2"))) {
						if ((AMIFound && HFFound) || (AMIFound && PNEFound) || (HFFound && PNEFound))
							return false;
						else
							return true;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;

	}

	/**
	 * Returns the argument at argIndex cast to a List, or null when it is absent or null.
	 */
	@SuppressWarnings("rawtypes")
	public List parseListValueArgument(int argIndex) {

		if (!this.getArguments().isEmpty() && argIndex < this.arguments.size() && this.getArguments().get(argIndex) != null)
			return (List) this.getArguments().get(argIndex);
		else
			return null;
	}

}
