package com.eldano.jraven.topic;

import com.eldano.jraven.topic.state.AssessmentStatus;
import com.eldano.qutf.topic.text.SubmissionSpecificationToDisplayDateFormat;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.apache.commons.lang.StringUtils;
import org.brinorel.cart.dao.TopicDAO;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.qms.hibernate.SearchException;

public abstract class AbstractAssessmentStacker {
	
	/**
	 *	Class representing assessment status for determining which assessment status to set
	 *
	 */
	protected class StackMeItem implements Comparable<StackMeItem> {
		private String stackMeId;

		private AssessmentStatus stackMeStatus;

		private AssessmentStatus stackMeNewStatus;

		private String stackMeCorrectionNumber;

		private String stackMeOrigId;

		// items are sorted in order of correction number
		// final correction item may be before or after
		// another original assessment
		// (or be a descendant of that original assessment)
		// so we return to ID as a sorting option
		// If correction numbers are different, return proper result
		// Else, correction numbers are the same, (because the X0800
		// is empty for both original assessments).
		public int compareTo(StackMeItem rhs) {
			if (this == rhs) {
				return 0;
			}
			// Negative if this correction number is less than rhs,
			// 0 if equal, positive if greater
			int result = 0;
			result = compareNullable(this.stackMeCorrectionNumber,
					rhs.stackMeCorrectionNumber);
			if (result != 0) {
				return result;
			}
			result = compareNullable(this.stackMeId, rhs.stackMeId);
			return result;
		}

		// null sorts before any non-null value
		private int compareNullable(String a, String b) {
			if (a == null) {
				return (b == null) ? 0 : -1;
			}
			return (b == null) ? 1 : a.compareTo(b);
		}

		public StackMeItem() {
		}

		// Topic id
		public String getTopicId() {
			return stackMeId;
		}

		public void setTopicId(String topicId) {
			this.stackMeId = topicId;
		}

		// Topic status
		public AssessmentStatus getTopicStatus() {
			return stackMeStatus;
		}

		public void setTopicStatus( AssessmentStatus topicStatus) {
			this.stackMeStatus = topicStatus;
		}

		// Topic new status - if applicable
		public AssessmentStatus getTopicNewStatus() {
			return stackMeNewStatus;
		}

		public void setTopicNewStatus(AssessmentStatus topicNewStatus) {
			this.stackMeNewStatus = topicNewStatus;
		}

		public void setCorrectionNumber(String correctionNumber) {
			this.stackMeCorrectionNumber = correctionNumber;
		}

		public String getOrigId() {
			return this.stackMeOrigId;
		}

		public void setOrigId(String origId) {
			this.stackMeOrigId = origId;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			final int prime = 9859;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result
					+ ((stackMeCorrectionNumber == null) ? 0
							: stackMeCorrectionNumber.hashCode());
			result = prime * result
					+ ((stackMeId == null) ? 0 : stackMeId.hashCode());
			return result;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (!(obj instanceof StackMeItem)) {
				return false;
			}
			StackMeItem other = (StackMeItem) obj;
			if (!getOuterType().equals(other.getOuterType())) {
				return false;
			}
			if (stackMeCorrectionNumber == null) {
				if (other.stackMeCorrectionNumber != null) {
					return false;
				}
			} else if (!stackMeCorrectionNumber
					.equals(other.stackMeCorrectionNumber)) {
				return false;
			}
			if (stackMeId == null) {
				if (other.stackMeId != null) {
					return false;
				}
			} else if (!stackMeId.equals(other.stackMeId)) {
				return false;
			}
			return true;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return String
					.format(
							"StackMeItem%s@%s [stackMeId=%s, stackMeStatus=%s, stackMeNewStatus=%s, stackMeCorrectionNumber=%s, stackMeOrigId=%s]",
							this.getClass().getSimpleName(),
							Integer.toHexString(System.identityHashCode(this)),
							stackMeId, stackMeStatus, stackMeNewStatus,
							stackMeCorrectionNumber, stackMeOrigId);
		}

		private AbstractAssessmentStacker getOuterType() {
			return AbstractAssessmentStacker.this;
		}
	}

	protected static final TopicDAO topicDao = new TopicDAO();

    protected static final ReasonForAssessmentSQLBuilder rfaSqlBuilder = new ReasonForAssessmentSQLBuilder();

	protected IReasonForAssessmentCalculator rfac = null;

	protected IAssessmentIsOutOfDateCalculator aioodc = null;

	// Define items for processing stack records
	// 'Submission Specification To Display Date Format '
	protected final SubmissionSpecificationToDisplayDateFormat ssdddf = new SubmissionSpecificationToDisplayDateFormat();

    // Looks for the assessments this one was derived from and adds them to the set
    protected abstract boolean findAncestor(Topic topicPojo, String recordTypeListAsString, SortedSet<StackMeItem> assessmentStatusSet) throws SearchException;
    
    // Looks for the corrections of this assessment and adds them to the set
    protected abstract boolean findDescendant(Topic topicPojo, String recordTypeListAsString, SortedSet<StackMeItem> assessmentStatusSet) throws SearchException;
    
    // Looks for the current assessment
    protected abstract Topic findMe(Map<String, String> answers, String recordTypeListAsString, SortedSet<StackMeItem> assessmentStatusSet) throws SearchException;

	// Set the stack me item Updated Status: every item except the last one
	// is marked as exported; the last one gets its status from the flags
	// unless it has edit errors
	protected void setStackMeItemUpdatedStatus( boolean userMarkedExportedFlag,
			boolean markAsOutOfDateFlag, boolean markAsCompleteFlag,
			Set<StackMeItem> stackMeItemCollection) {

		StackMeItem stackMeItem = null;
		Iterator<StackMeItem> stackMeIter = stackMeItemCollection.iterator();
		while (stackMeIter.hasNext()) {
			stackMeItem = stackMeIter.next();
			if (stackMeItem != null) {
				if (stackMeIter.hasNext()) { // Not the last item
					stackMeItem.setTopicNewStatus(AssessmentStatus.EXPORTED);
				} 
				else if (stackMeItem.getTopicStatus() == AssessmentStatus.EDIT_ERRORS) {
					// Leave the status as is - edit errors
				}
				else {
					if (markAsCompleteFlag) {
						stackMeItem
								.setTopicNewStatus(AssessmentStatus.COMPLETE2);
					} else if (markAsOutOfDateFlag) {
						stackMeItem
								.setTopicNewStatus(AssessmentStatus.OUT_OF_DATE);
					} else if (userMarkedExportedFlag) {
						// Mark it as EXPORTED
						stackMeItem
								.setTopicNewStatus(AssessmentStatus.EXPORTED);
					} else {
						// Mark it as EXPORT READY
						stackMeItem
								.setTopicNewStatus(AssessmentStatus.EXPORT_READY);
					}
				}
			}
		}
	}

	public abstract String stackRecords(Map<String, String> answers, String origId, boolean saveMe) throws Exception;
	
	protected StackMeItem createStackMeItem(Topic topicPojo) {

		// Correction number is taken from X0800 (Correction Number),
		// falling back to the correction number column.
		// A blank original id becomes "".
		String correctionNum = topicPojo.getAnswerValue("X0800");
		correctionNum = (StringUtils.isNotBlank(correctionNum)) ? correctionNum
				: topicPojo.getCorrectionNumber();

		String origId = StringUtils.isBlank(topicPojo.getOrigId()) ? "" : topicPojo
				.getOrigId();

		StackMeItem stackMeItem = new StackMeItem();
		stackMeItem.setTopicId(topicPojo.getId());
		stackMeItem.setTopicStatus( AssessmentStatus.get(topicPojo
				.getStatus()));
		stackMeItem.setCorrectionNumber(correctionNum);
		stackMeItem.setOrigId(origId);
		return stackMeItem;
	}

}
