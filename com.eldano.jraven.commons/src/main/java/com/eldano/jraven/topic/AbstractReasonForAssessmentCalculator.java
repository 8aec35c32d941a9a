package com.eldano.jraven.topic;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.brinorel.cart.dao.dt.AssessmentDetermination;
import org.brinorel.qms.util.LogUtils;

/**
 *
 * Base class for reason for assessment (RFA) calculators.
 */
public abstract class AbstractReasonForAssessmentCalculator implements IReasonForAssessmentCalculator {
	
	protected final SimpleDateFormat defaultDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT_DISPLAY);
	
	/**
	 * Replaces the contents of the target collection with the assessment
	 * determinations from the source map that have a name.
     * 
	 * @param target
	 *            Collection of assessment determination items that receives the
	 *            RFA
	 * @param source
	 *            Assessment determination items by question code.
	 */
	public final void populateReasonForAssessment(Set<AssessmentDetermination> target, Map<String, AssessmentDetermination[]> source) {
		
		Assert.isNotNull(target);
		Assert.isNotNull(source);
		
		// The question codes are joined with commas only to identify the source in the failure
		// log. For example, keys A and B give "A,B".
		StringBuilder errMsg = new StringBuilder();
		Iterator<String> iter = source.keySet().iterator();
		while (iter.hasNext()) {
			errMsg.append(iter.next());
			
			if (iter.hasNext()) {
				errMsg.append(",");
			}
		}
		
		try {
			// The target is always emptied first, so the call replaces its contents rather than
			// merging. A failure partway through leaves only the items added so far.
			if (!target.isEmpty()) {
                target.clear();
            }
			AssessmentDetermination[] adArray = null;
			for (String qCode : source.keySet()) {
				adArray = source.get(qCode);
				for (AssessmentDetermination adItem : adArray) {
					// Ignore the record if it does not have the name field populated.
					if (StringUtils.isNotBlank(adItem.getName())) {
						// Add the assessment determination record to the target collection.
						target.add(adItem);
					}
				}
			}
		} catch (Throwable t) {
			// Any error is logged and swallowed, including a null array for a key or a null item,
			// and callers get no exception.
			LogUtils.log(MessageFormat.format("Unable to create assessment" 
            		+ " determination collection from assessment id {0}.",
            		errMsg.toString()), getClass().getName(), t);
		}
	}
}
