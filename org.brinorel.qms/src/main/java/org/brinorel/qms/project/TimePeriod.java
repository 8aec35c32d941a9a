package org.brinorel.qms.project;

import java.math.BigDecimal;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The dates an assessment version is in force, its topics and the buckets of its measures.
 */
public interface TimePeriod extends EObject {
	/**
	 * A BigDecimal, whose equals also compares scale, so 1.1 and 1.10 are not equal.
	 */
	BigDecimal getVersion();

	/**
	 * @return the first day, an {@link org.eclipse.emf.ecore.xml.type.internal.XMLCalendar}
	 */
	Object getStartDate();

	/**
	 * @return the last day, an {@link org.eclipse.emf.ecore.xml.type.internal.XMLCalendar}
	 */
	Object getEndDate();

	EList<Topic> getTopic();

	EList<Bucket> getBucket();
}
