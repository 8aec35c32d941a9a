package com.eldano.jraven.commons.impl;

import com.eldano.jraven.commons.Messages;
import com.eldano.jraven.topic.JRAVENTopicRequest;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.emf.edit.provider.Disposable;
import org.brinorel.cart.dao.dt.Answer;
import org.brinorel.cart.dao.dt.AssessmentDetermination;
import org.brinorel.cart.dao.dt.Topic;

/**
 * This class is an abstract adapting class for an <code>Answer</code> object. 
 * 
 * @see Answer.
 */
public abstract class AbstractAnswerAdapter extends Disposable {

    /** The serial version UID */
	private static final long serialVersionUID = 2982402070705769903L;

	/** The "Not Assessed" token */
	protected static final String NOT_ASSESSED = "-";
	/** The "Not Assessed" constant suffix */
	protected static final String NOT_ASSESSED_SUFFIX = "|NA";	
    /** The skipped response */
    protected static final String SKIPPED = "^";	
    /** The string description for an assessed question with no answer(s) */
    protected static final String QUESTION_ASSESSED_NONE_SELECTED_ANSWER_DESCRIPTION = "Question assessed, none selected";

    /** The database date formatter format (e.g., 2005-04-26) */
	protected final SimpleDateFormat dbDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
	/** The date formatter format to display dates to the user */
	protected final SimpleDateFormat displayDateFormatter = new SimpleDateFormat("MM-dd-yyyy");
	/** The date formatter format to format dates read from the assessment */
	protected final SimpleDateFormat dataSpecificationDateFormatter = new SimpleDateFormat("yyyyMMdd");
	
	/**
	 * Creates an <code>Answer</code> object based on the information provided.
	 * 
	 * @param questionNameText The question name (e.g., K0100D).
	 * @param answerText The question answer (e.g., ^)
	 * @param answerDescriptionText The question answer description (e.g., KEPT SKIPPED).
	 * @param rowId A unique row indentifier.
	 * @param parentQuestionNameText The parent question name.
	 * @param specialItemInsList Collects V0200 items instead of creating answers for them; may be null.
	 *  
	 * @return A <code>Answer</code> object representation.
	 */
	protected Answer createAnswerRecord(
			final String questionNameText,
			final String answerText, 
			final String answerDescriptionText,
			final int rowId,
			final String parentQuestionNameText,
			final List<String> specialItemInsList) {

		Answer ans = null;

		// Null or empty answer text produces no answer and nothing is collected, so the method
		// returns null.
		if (StringUtils.length(answerText) > 0) {
			// V0200 items are collected as tab and quote separated text only when a list is given;
			// with a null list they become ordinary answers.
			if (StringUtils.startsWith(questionNameText, "V0200") && specialItemInsList != null) {
				specialItemInsList.add(questionNameText + 
						"\t'\t" + 
						answerText + 
						"\t'\t" + 
						answerDescriptionText);
			}
			else {
				// Create the answer object
				ans = new Answer();
				ans.setQuestionCode(questionNameText);
				ans.setName(answerText);
				ans.setDescription(answerDescriptionText);
				ans.setRowId(rowId);
				ans.setParentQuestionCode(parentQuestionNameText);
			}
		}

		// Null both for empty answers and for collected V0200 items, so callers must skip null
		// results.
		return ans;
	}
	
	/**
	 * Creates a collection of <code>Answer</code> objects with the specified criteria.
	 *  
	 * @param assessmentData The assessment data.
	 * @param specialItemInsList Collects the special items.
	 * @see Answer
	 *  
	 * @return A collection of <code>Answer</code> objects.
	 */
	protected abstract Set<Answer> createAnswerCollection(Map<String, String> assessmentData, final List<String> specialItemInsList) throws ParseException;

	/**
	 * Formats a date read from the assessment for display to the user.
	 * 
	 * @param dataSpecStrDate The string representation of the date stamp read from the assessment.
	 * @param itemId the item ID describing what the date is for.
	 * @param results the error Messages Log
	 * @return date format suitable for display.
	 */
	protected String formatDataSpecificationDateToDisplayDate(final String dataSpecStrDate, final String itemId, final List<String> results) throws ParseException {
		// Return if the string is blank
		if (StringUtils.isBlank(dataSpecStrDate)) {
			return StringUtils.EMPTY;
		}
		else if (StringUtils.equals("--------", dataSpecStrDate)) {
			// Dash placeholders are returned unchanged rather than parsed, since they would fail
			// the strict yyyyMMdd parse.
			return dataSpecStrDate;
		}
		else if (StringUtils.equals("-", dataSpecStrDate)) {
			return dataSpecStrDate;
		}
			
		String strDisplayDate = dataSpecStrDate;
		try {

			// Format the date stamp into the display date format
			dataSpecificationDateFormatter.setLenient(false);
			final Date xmlDate = dataSpecificationDateFormatter.parse(dataSpecStrDate);
			displayDateFormatter.setLenient(false);
			// A stamp of "20050426" becomes "04-26-2005".
			strDisplayDate = displayDateFormatter.format(xmlDate);
			return strDisplayDate;
		}
		catch (final ParseException e) {
			// The error is recorded in results before being rethrown, so the caller gets both the
			// message and the exception.
			final String msgFmt = Messages.getString("dateFormattingParsingError.message");
			results.add(MessageFormat.format(msgFmt, new Object[] { e.getMessage(), itemId }));
			throw e;
		}		
	}	
	
	/**
	 * Whether both the description and the name are non-blank after trimming.
	 * 
	 * @param desc An item description
	 * @param name An item name
	 * 
	 * @return True if the values pass the test; otherwise, false.
	 */
	protected static boolean isDescriptionAndNameNotNull(final String desc, final String name) {
		// Whitespace-only values count as absent, so a name of "  " fails the test.
		if ((StringUtils.trimToNull(name) != null) && (StringUtils.trimToNull(desc) != null)) {
			return true;
		}
		else {
			return false;
		}		
	}
	
	/**
	 * Clears all of the calculated RUGS items from a topic.
	 * 
	 * @param targetTopic The topic that is being edited.
	 */
	protected abstract void clearRUGSCalculatedItems(final Topic targetTopic);
	
	/**
	 * Clears all of the non-calculated RUGS items from a topic.
	 * 
	 * @param targetTopic The topic that is being edited.
	 * @param defaultRfatTopic The default topic.
	 */
	protected abstract void clearRUGSNonCalculatedItems(final Topic targetTopic, Topic defaultRfatTopic);	
	
	/**
	 * Clear the finder record related items from a topic.
	 *
	 * @param targetTopic The topic to be cleared of all finder record information.
	 */
	protected abstract void clearFinderRecordItems(final Topic targetTopic);	
	
	/**
	 * Clears the clinical items from the specified topic.
	 *
	 * @param targetTopic The topic to have the clinical items cleared.
	 * @param defaultRfatTopic The default topic.
	 */
	protected abstract void clearClinicalItems(final Topic targetTopic, final Topic defaultRfatTopic);
	
	/**
	 * Approprately set the type of transaction based on the transaction type value.
	 * 
	 * @param destTopicModel the topic that the source is to be merged into.
	 * @param transactionTypeItem what kind of record is being merged/exported.
	 */
	protected abstract void populateTypeOfTransaction(final org.brinorel.qms.topic.Topic destTopicModel, final JRAVENTopicRequest.Mode transactionTypeItem);
	
	/**
	 * Populate the finder record related items.
	 * 
	 * @param defaultTopic The default topic.
	 * @param targetTopic The current topic that needs to have its finder record items set.
	 * @param isHiddenResidentImport is this import of a hidden resident?
	 */
	protected abstract void populateFinderRecordItems(final Topic defaultTopic, final Topic targetTopic, final boolean isHiddenResidentImport);	
	
	/**
	 * Corrects the answer items based on the RFA-related item definitions.
	 * 
	 * @param answerCol The collection of <code>Answer</code> objects.
	 * @param rfaATPDs The matrix of RFA-related item definitions.
	 */
	protected abstract void correctAnswerItemsFromRfAItems(final Set<Answer> answerCol, final Map<String, AssessmentDetermination[]> rfaATPDs);
}
