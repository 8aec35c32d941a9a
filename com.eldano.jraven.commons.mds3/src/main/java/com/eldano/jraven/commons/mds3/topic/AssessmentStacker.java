/*
 * Groups a patient's stored Topic records that are corrections of one another into one stack, then
 * writes each record's new status and the stack's shared base id back through topicDao.
 * stackRecords drives the flow: findMe finds the stored record that matches the imported
 * assessment map. findAncestor then walks back one correction number at a time and findDescendant
 * walks forward, each adding StackMeItems to one shared sorted set. Every lookup is a
 * CriteriaQuery whose SQL restriction matches the patient id, a two-digit correction number and
 * reason-for-assessment values built by rfaSqlBuilder from rfac and the AssessmentAdapter.
 */
package com.eldano.jraven.commons.mds3.topic;

import com.eldano.jraven.commons.mds3.adapter.MDS3AdaptersManager;
import com.eldano.jraven.commons.mds3.adapter.impl.AssessmentAdapter;
import com.eldano.jraven.topic.AbstractAssessmentStacker;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.StringType;
import org.hibernate.type.Type;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.hibernate.SearchException;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.hibernate.dao.Order;
import org.brinorel.qms.util.EncryptionUtil;
import org.brinorel.qms.util.LogUtils;

public class AssessmentStacker extends AbstractAssessmentStacker {

	/**
	 * Sets the inherited calculators. Every method below casts rfac to
	 * ReasonForAssessmentCalculator, so giving rfac another type would make those casts throw
	 * ClassCastException.
	 */
	public AssessmentStacker() {
		rfac = new ReasonForAssessmentCalculator();
		aioodc = new AssessmentIsOutOfDateCalculator();
	}

	/**
	 * Finds the record this one corrects, adds it to the set and recurses on it, so the set
	 * gathers the whole chain back to the earliest match. The return value reports only whether
	 * the immediate ancestor was found; the result of the recursive call is ignored.
	 */
	@Override
	protected boolean findAncestor( final Topic descendantPojo, final String patientId,
			final SortedSet<StackMeItem> stackMeCollection ) throws SearchException {
		boolean foundTheAncestorRecord = false;

		// X0800 holds this record's correction number as text. The ancestor is looked up by that
		// number minus one.
		String ancestorCorrectionNumber = descendantPojo.getAnswerValue("X0800");
		if ("00".equals(ancestorCorrectionNumber)) {
			return foundTheAncestorRecord; // the record points at the original; no ancestor
		}
		if (StringUtils.equals("00", descendantPojo.getCorrectionNumber())) {
			return foundTheAncestorRecord; // original record has no ancestor!
		}
		
		if (StringUtils.isBlank(ancestorCorrectionNumber)) {
			return foundTheAncestorRecord; // no ancestor.  'nuff said.
		}
		
		final AssessmentAdapter assessmentAdapter =
				MDS3AdaptersManager.getAssessmentAdapter();
		// Decrements and left-pads to two digits: "03" gives 2 and then "02", "10" gives "09", and
		// "01" gives "00". Integer.parseInt throws NumberFormatException on a non-numeric value,
		// which the blank check above does not catch. Values of 100 or more keep all their digits.
		ancestorCorrectionNumber = String.valueOf( Integer.parseInt( ancestorCorrectionNumber ) - 1 );
		if ( StringUtils.length( ancestorCorrectionNumber ) == 1 ) {
			ancestorCorrectionNumber = "0" + ancestorCorrectionNumber;
		}
		final CriteriaQuery q = new CriteriaQuery();
		// Descending order puts the highest matching correction number first, and only that first
		// row is used below.
		q.add(new Order[]{ Order.dec( "correctionNumber" ) });
		// {alias} is Hibernate's placeholder for the Topic table alias, and the single ? is bound
		// to patientId, so the fragments must carry their values inline. Ancestors are limited to
		// record types '1' and '2'. Each value is read from the descendant with the adapter flag
		// true and matched against history or determination items whose ids come from rfac with
		// false. The provider type is passed through EncryptionUtil.en first.
		q.add(new Criterion[]{ Restrictions.sqlRestriction( " {alias}.`patient_id` = ?" +
					rfaSqlBuilder.getCorrectionNumberSqlFragment( ancestorCorrectionNumber ) +
					rfaSqlBuilder.getRecordTypeSqlFragment( "'1', '2'" ) +
					rfaSqlBuilder.getRfAFromAssessmentHistorySqlFragment(
							EncryptionUtil.en( assessmentAdapter.getProviderTypeAnsValue(
									descendantPojo, true ) ),
								((ReasonForAssessmentCalculator)rfac)
										.getProviderTypeAssessmentHistoryItemId() ) +
					rfaSqlBuilder.getRfAFromAssessmentDeterminationSqlFragment(
							assessmentAdapter.getStatePaymentAssessmentPurposeAnsValue(
									descendantPojo, true ),
								((ReasonForAssessmentCalculator)rfac)
										.getStatePaymentAssessmentPurposeItemId( false ) ) +
					rfaSqlBuilder.getRfAFromAssessmentDeterminationSqlFragment(
							assessmentAdapter.getObraAnsValue(
									descendantPojo, true ),
								((ReasonForAssessmentCalculator)rfac)
										.getObraItemId( false ) ) +
					rfaSqlBuilder.getRfAFromAssessmentDeterminationSqlFragment(
							assessmentAdapter.getPpsAnsValue(
									descendantPojo, true ),
								((ReasonForAssessmentCalculator)rfac)
										.getPpsItemId( false ) ) +
					rfaSqlBuilder.getRfAFromAssessmentDeterminationSqlFragment(
							assessmentAdapter.getOmraAnsValue(
									descendantPojo, true ),
								((ReasonForAssessmentCalculator)rfac)
										.getOmraItemId( false ) ) +
					rfaSqlBuilder.getRfAFromAssessmentDeterminationSqlFragment(
							assessmentAdapter.getSwingBedAnsValue(
									descendantPojo, true ),
								((ReasonForAssessmentCalculator)rfac)
										.getSwingBedClinicalChangeItemId( false ) ) +
					rfaSqlBuilder.getRfAFromAssessmentDeterminationSqlFragment(
							assessmentAdapter.getEntryDischargeReportingAnsValue(
									descendantPojo, true ),
								((ReasonForAssessmentCalculator)rfac)
										.getEntryDischargeReportingItemId( false ) ) +
					rfaSqlBuilder.getRfAFromAssessmentDeterminationSqlFragment(
							assessmentAdapter.getSnfPpsPartADischargeAnsValue(
									descendantPojo, true ),
								((ReasonForAssessmentCalculator)rfac)
										.getSnfPpsPartADischargeItemId( false ) ) +
					rfaSqlBuilder.getRfAFromAssessmentDeterminationSqlFragment(
							assessmentAdapter.getTargetDateAnsValueAsDisplayStr(
									descendantPojo, true ),
								assessmentAdapter.getTargetDateItemId(
										assessmentAdapter.getEntryDischargeReportingAnsValue(
													descendantPojo, true ), descendantPojo, false ) ),
					patientId, new StringType() ) }
		);
		
		StackMeItem stackMeItem = null;
		List<Topic> topics = topicDao.find( q );
		if ( topics != null && !topics.isEmpty() ) {
			// Several hits are logged, not rejected; the first row is still taken.
			if ( topics.size() > 1 ) {
				LogUtils.log( MessageFormat.format(
						"This record had multiple hits ({0}) for ancestor records.  This record may not have stacked properly, or its assessment status may be incorrect!",
							topics.size() ),
					this.getClass().getName(), 4 );
			}
			Topic ancestorPojo = topics.get( 0 ); 
			if ( ancestorPojo != null ) {
				// createStackMeItem may return null, which ends the chain here with false.
				stackMeItem = createStackMeItem( ancestorPojo );
				if ( stackMeItem != null ) {
					foundTheAncestorRecord = true;
					stackMeCollection.add( stackMeItem );
					// Recursion ends when an ancestor has X0800 "00" or blank, has correction
					// number "00", or has no match. Each step costs one query and one stack frame.
					findAncestor( ancestorPojo, patientId, stackMeCollection );
				}
			}
		}
		
		return foundTheAncestorRecord;
	}

	/**
	 * Looks for the record whose correction number is one higher, adds it to the set and recurses
	 * forward. Only the success of the first step is returned.
	 */
	@Override
	protected boolean findDescendant( final Topic ancestorPojo, final String patientId,
			final SortedSet<StackMeItem> stackMeCollection ) throws SearchException {
		boolean foundTheDescendantRecord = false;
		
		// a deletion can have no descendant
		if ( "3".equals( ancestorPojo.getAnswerValue("A0050") ) || "3".equals( ancestorPojo.getAnswerValue("X0100") ) ) {
			return foundTheDescendantRecord; // fail fast
		}
		
		final AssessmentAdapter assessmentAdapter =
				MDS3AdaptersManager.getAssessmentAdapter();
		// A blank X0800 is treated as the original "00", so its first descendant is sought at
		// "01". As another example, "09" gives 10, which stays "10".
		String descendantCorrectionNumber = ancestorPojo.getAnswerValue("X0800");
		if (StringUtils.isBlank(descendantCorrectionNumber)) {
			descendantCorrectionNumber = "00";
		}
		descendantCorrectionNumber = String.valueOf( Integer.parseInt( descendantCorrectionNumber ) + 1 );
		if ( StringUtils.length( descendantCorrectionNumber ) == 1 ) {
			descendantCorrectionNumber = "0" + descendantCorrectionNumber;
		}
		final CriteriaQuery q = new CriteriaQuery();
		// Ascending order puts the lowest matching correction number first, and only that row is
		// used.
		q.add(new Order[]{ Order.asc( "correctionNumber" ) });
		// Descendants are limited to record types '2' and '3' and are matched against stored
		// answer rows rather than history or determination rows. Values come from the ancestor
		// with adapter flag false and item ids from rfac with true, the reverse of findAncestor's
		// flags. The provider type is not passed through EncryptionUtil.en here.
		q.add(new Criterion[]{ Restrictions.sqlRestriction( " {alias}.`patient_id` = ?" +
					rfaSqlBuilder.getCorrectionNumberSqlFragment( descendantCorrectionNumber ) +
					rfaSqlBuilder.getRecordTypeSqlFragment( "'2', '3'" ) +
					rfaSqlBuilder.getRfAFromAnswerSqlFragment(
							assessmentAdapter.getProviderTypeAnsValue( ancestorPojo, false ),
								((ReasonForAssessmentCalculator)rfac)
										.getProviderTypeItemId( true ) ) +
					rfaSqlBuilder.getRfAFromAnswerSqlFragment(
							assessmentAdapter.getStatePaymentAssessmentPurposeAnsValue(
									ancestorPojo, false ),
								((ReasonForAssessmentCalculator)rfac)
										.getStatePaymentAssessmentPurposeItemId( true ) ) +
					rfaSqlBuilder.getRfAFromAnswerSqlFragment(
							assessmentAdapter.getObraAnsValue( ancestorPojo, false ),
								((ReasonForAssessmentCalculator)rfac)
										.getObraItemId( true ) ) +
					rfaSqlBuilder.getRfAFromAnswerSqlFragment(
							assessmentAdapter.getPpsAnsValue( ancestorPojo, false ),
								((ReasonForAssessmentCalculator)rfac)
										.getPpsItemId( true ) ) +
					rfaSqlBuilder.getRfAFromAnswerSqlFragment(
							assessmentAdapter.getOmraAnsValue( ancestorPojo, false ),
								((ReasonForAssessmentCalculator)rfac)
										.getOmraItemId( true ) ) +
					rfaSqlBuilder.getRfAFromAnswerSqlFragment(
							assessmentAdapter.getSwingBedAnsValue( ancestorPojo, false ),
								((ReasonForAssessmentCalculator)rfac)
										.getSwingBedClinicalChangeItemId( true ) ) +
					rfaSqlBuilder.getRfAFromAnswerSqlFragment(
							assessmentAdapter.getEntryDischargeReportingAnsValue(
									ancestorPojo, false ),
								((ReasonForAssessmentCalculator)rfac)
										.getEntryDischargeReportingItemId( true ) ) +
					rfaSqlBuilder.getRfAFromAnswerSqlFragment(
							assessmentAdapter.getSnfPpsPartADischargeAnsValue( ancestorPojo, false ),
								((ReasonForAssessmentCalculator)rfac)
										.getSnfPpsPartADischargeItemId( true ) ) +
					rfaSqlBuilder.getRfAFromAnswerSqlFragment(
							assessmentAdapter.getTargetDateAnsValueAsDisplayStr( ancestorPojo, false ),
								assessmentAdapter.getTargetDateItemId(
										assessmentAdapter.getEntryDischargeReportingAnsValue(
												ancestorPojo, false ), ancestorPojo, true ) ),
					patientId, new StringType() ) }
		);
		
		StackMeItem stackMeItem = null;
		List<Topic> topics = topicDao.find( q );
		if ( topics != null && !topics.isEmpty() ) {
			// Several hits are only logged; the first row is still taken.
			if ( topics.size() > 1 ) {
				LogUtils.log( String.format(
						"This record had multiple hits (%s) for descendant records.  This record may not have stacked properly, or its assessment status may be incorrect!",
							topics.size() ),
					this.getClass().getName(), 4 );
			}
			Topic descendantPojo = topics.get( 0 );
			if ( descendantPojo != null ) {
				stackMeItem = createStackMeItem( descendantPojo );
				if ( stackMeItem != null ) {
					foundTheDescendantRecord = true;
					stackMeCollection.add( stackMeItem );
					// Recursion stops at a deletion, at a null StackMeItem or when no further
					// record matches.
					findDescendant( descendantPojo, patientId, stackMeCollection );
				}
			}
		}
		return foundTheDescendantRecord;
	}

	/**
	 * Locates the stored Topic for the imported assessment map. The Topic is added to the set only
	 * when ReasonForAssessmentComparatorWithMapAndTopic reports equal reasons for assessment, but
	 * it is returned either way. A SearchException is thrown when no row matches.
	 */
	@Override
	protected Topic findMe(
			final Map<String, String> assessmentData, final String patientID,
			final SortedSet<StackMeItem> stackMeCollection ) throws SearchException {
		final List<String> results = new ArrayList<String>();

		// isInactivation switches every value and item-id lookup below to its section X form. The
		// same flag is passed to each rfac call so that values and item ids come from the same
		// section.
		final boolean getValuesFromSectionX =
				((ReasonForAssessmentCalculator)rfac)
						.isInactivation( assessmentData );
		final String statePaymentAssessmentPurposeXml =
				((ReasonForAssessmentCalculator)rfac)
						.getStatePaymentAssessmentPurposeValue( assessmentData, getValuesFromSectionX );
		final String providerTypeXml =
				((ReasonForAssessmentCalculator)rfac)
						.getProviderTypeAssessmentValue( assessmentData, getValuesFromSectionX );
		final String obraXml =
				((ReasonForAssessmentCalculator)rfac)
						.getObraAssessmentValue( assessmentData, getValuesFromSectionX );
		final String ppsXml =
				((ReasonForAssessmentCalculator)rfac)
						.getPpsAssessmentValue( assessmentData, getValuesFromSectionX );
		final String omraXml =
				((ReasonForAssessmentCalculator)rfac)
						.getOmraAssessmentValue( assessmentData, getValuesFromSectionX );
		final String sbClinicalChangeXml =
				((ReasonForAssessmentCalculator)rfac)
						.getSwingBedClinicalChangeAssessmentValue( assessmentData, getValuesFromSectionX );
		final String entryDischargeReportingXml =
				((ReasonForAssessmentCalculator)rfac)
						.getEntryDischargeReportingAssessmentValue( assessmentData, getValuesFromSectionX );
		final String snfPpsPartADischargeXml =
				((ReasonForAssessmentCalculator)rfac)
						.getSnfPpsPartADischargeAssessmentValue( assessmentData, getValuesFromSectionX );
		// If the target date cannot be parsed, handleException is called with false and the date
		// stays empty. The empty string is then still used in the query fragment.
		String targetDateDisplayStr = "";
		try {
			final String targetDateItemId =
					((ReasonForAssessmentCalculator)rfac)
						.getTargetDateItemId( assessmentData, getValuesFromSectionX );
			targetDateDisplayStr = ssdddf.format(
					StringUtils.stripToEmpty(
							assessmentData.get( targetDateItemId ) ), targetDateItemId, results );
		} catch (final ParseException e) {
			ExceptionHandler.handleException( e, this.getClass().getName(), false );
		}

		final CriteriaQuery findMeQuery = new CriteriaQuery();
		findMeQuery.add(new Order[]{ Order.asc( "correctionNumber" ) });
		// canonicalize the correction number
		String corrNum = StringUtils.stripToNull( assessmentData.get( "X0800" ) );
		// stripToNull turns blank into null, and StringUtils.length(null) is 0. So a missing or
		// blank X0800 becomes "00", "5" becomes "05", and longer values pass unchanged.
		if ( StringUtils.length( corrNum ) == 0 ) {
			corrNum = "00";
		} else if ( StringUtils.length( corrNum ) == 1 ) {
			corrNum = "0" + corrNum;
		}
		// Requires the stored A0050 or X0100 answer to equal the imported one. The three ?
		// placeholders line up with the three entries of sqlWhereValues and sqlWhereTypes, so any
		// placeholder added here needs a matching value and type.
		final StringBuilder sqlWhereClause = new StringBuilder()
				.append( " {alias}.`patient_id` = ?" )
				.append( rfaSqlBuilder.getCorrectionNumberSqlFragment( corrNum ) )
				.append( " AND (" )
				.append( "(SELECT `ans`.`name` FROM `cart_app`.`answer` AS `ans` WHERE {alias}.`id` = `ans`.`topic_id` AND `ans`.`qcode` = 'A0050') = ?" )
				.append( " OR " )
				.append( "(SELECT `ans`.`name` FROM `cart_app`.`answer` AS `ans` WHERE {alias}.`id` = `ans`.`topic_id` AND `ans`.`qcode` = 'X0100') = ?" )
				.append( ")" ); // if these values match, that's the best most specific match
		// A missing A0050 or X0100 is bound as an empty string, never null.
		final Object[] sqlWhereValues = new Object[]{ patientID,
				StringUtils.stripToEmpty( assessmentData.get( "A0050" ) ),
				StringUtils.stripToEmpty( assessmentData.get( "X0100" ) ) };
		final Type[] sqlWhereTypes = new Type[]{ new StringType(), new StringType(), new StringType() };
		// if the item being imported is not a delete, then go after the exact RFA combo
		if ( !( "3".equals( StringUtils.stripToEmpty( assessmentData.get( "A0050" ) ) ) ||
				"3".equals( StringUtils.stripToEmpty( assessmentData.get( "X0100" ) ) ) ) ) {
			// A "3" in either A0050 or X0100 sends the import to the else branch. Otherwise the
			// same history and determination fragments as findAncestor are used, with the provider
			// type encoded by EncryptionUtil.en.
			sqlWhereClause.append( rfaSqlBuilder.getRfAFromAssessmentHistorySqlFragment(
					EncryptionUtil.en( providerTypeXml ),
						((ReasonForAssessmentCalculator)rfac)
								.getProviderTypeAssessmentHistoryItemId() ) ).
				append(	rfaSqlBuilder.getRfAFromAssessmentDeterminationSqlFragment(
						statePaymentAssessmentPurposeXml,
							((ReasonForAssessmentCalculator)rfac)
									.getStatePaymentAssessmentPurposeItemId( getValuesFromSectionX ) ) ).
				append( rfaSqlBuilder.getRfAFromAssessmentDeterminationSqlFragment(
						obraXml,
							((ReasonForAssessmentCalculator)rfac)
									.getObraItemId( getValuesFromSectionX ) ) ).
				append( rfaSqlBuilder.getRfAFromAssessmentDeterminationSqlFragment(
						ppsXml,
							((ReasonForAssessmentCalculator)rfac)
									.getPpsItemId( getValuesFromSectionX ) ) ).
				append( rfaSqlBuilder.getRfAFromAssessmentDeterminationSqlFragment(
						omraXml,
							((ReasonForAssessmentCalculator)rfac)
									.getOmraItemId( getValuesFromSectionX ) ) ).
				append( rfaSqlBuilder.getRfAFromAssessmentDeterminationSqlFragment(
						sbClinicalChangeXml,
							((ReasonForAssessmentCalculator)rfac)
									.getSwingBedClinicalChangeItemId( getValuesFromSectionX ) ) ).
				append( rfaSqlBuilder.getRfAFromAssessmentDeterminationSqlFragment(
						entryDischargeReportingXml,
							((ReasonForAssessmentCalculator)rfac)
									.getEntryDischargeReportingItemId( getValuesFromSectionX ) ) ).
				append( rfaSqlBuilder.getRfAFromAssessmentDeterminationSqlFragment(
						snfPpsPartADischargeXml,
							((ReasonForAssessmentCalculator)rfac)
									.getSnfPpsPartADischargeItemId( getValuesFromSectionX ) ) ).
				append( rfaSqlBuilder.getRfAFromAssessmentDeterminationSqlFragment(
						targetDateDisplayStr,
							((ReasonForAssessmentCalculator)rfac)
									.getTargetDateItemId( assessmentData, getValuesFromSectionX ) ) );
		} else {
			// deletions are matched against the stored answer values
			sqlWhereClause.append( rfaSqlBuilder.getRfAFromAnswerSqlFragment(
					providerTypeXml,
						((ReasonForAssessmentCalculator)rfac)
								.getProviderTypeItemId( getValuesFromSectionX ) ) ).
				append(	rfaSqlBuilder.getRfAFromAnswerSqlFragment(
						statePaymentAssessmentPurposeXml,
							((ReasonForAssessmentCalculator)rfac)
									.getStatePaymentAssessmentPurposeItemId( getValuesFromSectionX ) ) ).
				append( rfaSqlBuilder.getRfAFromAnswerSqlFragment(
						obraXml,
							((ReasonForAssessmentCalculator)rfac)
									.getObraItemId( getValuesFromSectionX ) ) ).
				append( rfaSqlBuilder.getRfAFromAnswerSqlFragment(
						ppsXml,
							((ReasonForAssessmentCalculator)rfac)
									.getPpsItemId( getValuesFromSectionX ) ) ).
				append( rfaSqlBuilder.getRfAFromAnswerSqlFragment(
						omraXml,
							((ReasonForAssessmentCalculator)rfac)
									.getOmraItemId( getValuesFromSectionX ) ) ).
				append( rfaSqlBuilder.getRfAFromAnswerSqlFragment(
						sbClinicalChangeXml,
							((ReasonForAssessmentCalculator)rfac)
									.getSwingBedClinicalChangeItemId( getValuesFromSectionX ) ) ).
				append( rfaSqlBuilder.getRfAFromAnswerSqlFragment(
						entryDischargeReportingXml,
							((ReasonForAssessmentCalculator)rfac)
									.getEntryDischargeReportingItemId( getValuesFromSectionX ) ) ).
				append( rfaSqlBuilder.getRfAFromAnswerSqlFragment(
						snfPpsPartADischargeXml,
							((ReasonForAssessmentCalculator)rfac)
									.getSnfPpsPartADischargeItemId( getValuesFromSectionX ) ) ).
				append( rfaSqlBuilder.getRfAFromAnswerSqlFragment(
						targetDateDisplayStr,
							((ReasonForAssessmentCalculator)rfac)
									.getTargetDateItemId( assessmentData, getValuesFromSectionX ) ) );
		}
		findMeQuery.add(new Criterion[]{ Restrictions.sqlRestriction( sqlWhereClause.toString(),
				sqlWhereValues, sqlWhereTypes ) });
		
		
		// Ascending correction-number order puts the lowest matching record first, and that is the
		// one taken.
		List<Topic> iHopeItsMeInThere = topicDao.find( findMeQuery );
		StackMeItem stackMeItem = null;
		Topic topicPojo = null;
		if ( iHopeItsMeInThere != null && !iHopeItsMeInThere.isEmpty() ) {
			if ( !iHopeItsMeInThere.isEmpty() ) {
				String msgPattern = "";
				if ( iHopeItsMeInThere.size() > 1 ) {
					// Section X imports log their X0600 items and the others their A0310 items.
					// Both patterns take the hit count and then the values in the order of the
					// arguments below.
					if ( !getValuesFromSectionX ) {
						msgPattern = "This record had multiple hits [{0}] while attempting to locate itself [A0300A={1}, A0310A={2}, A0310B={3}, A0310C={4}, A0310D={5}, A0310F={6}, A0310H={7}, Target Date={8}, Facility Type={9}].  This record may not have stacked properly, or its assessment status may be incorrect!";
					} else {
						msgPattern = "This record had multiple hits [{0}] while attempting to locate itself [A0300A={1}, X0600A={2}, X0600B={3}, X0600C={4}, X0600D={5}, X0600F={6}, X0600H={7}, Target Date={8}, Facility Type={9}].  This record may not have stacked properly, or its assessment status may be incorrect!";
					}
					LogUtils.log(
						MessageFormat.format( msgPattern, iHopeItsMeInThere.size(),
								statePaymentAssessmentPurposeXml, obraXml, ppsXml, omraXml, sbClinicalChangeXml,
								entryDischargeReportingXml, snfPpsPartADischargeXml, targetDateDisplayStr,
								providerTypeXml ),
						this.getClass().getName(), 4 );
				}
				topicPojo = iHopeItsMeInThere.get( 0 ); // assumed it's the right one, will stack later
				if ( topicPojo != null ) {
					// check to make sure the rfa's match
					final ReasonForAssessmentComparatorWithMapAndTopic rfaCompare =
							new ReasonForAssessmentComparatorWithMapAndTopic();
					// A result of 0 means the map's reasons for assessment match the Topic's. On
					// any other result no item is added, but topicPojo is still returned, so
					// stackRecords walks ancestors and descendants from it.
					if ( rfaCompare.compare( assessmentData, topicPojo ) == 0 ) {
						stackMeItem = createStackMeItem( topicPojo );
					}  // ok, it matches the rfa's
					// it still may not be me, but it's closest and -MOST LIKELY- it's me.
					if ( stackMeItem != null ) {
						stackMeCollection.add( stackMeItem );
					}
				}
			}
		} else {
			// Finding no match ends this import. The message lists the values searched for, and
			// the SearchException propagates out of stackRecords before anything is saved.
			String msgPattern = "";
			if ( !getValuesFromSectionX ) {
				msgPattern = "This record had no hits while attempting to locate itself [A0300A={0}, 0310A={1}, A0310B={2}, A0310C={3}, A0310D={4}, A0310F={5}, A0310H={6}, Target Date={7}, Facility Type={8}].  This record will not have stacked properly, or its assessment status may be incorrect!";
			} else {
				msgPattern = "This record had no hits while attempting to locate itself [X0570A={0}, X0600A={1}, X0600B={2}, X0600C={3}, X0600D={4}, X0600F={5}, X0600H={6}, Target Date={7}, Facility Type={8}].  This record will not have stacked properly, or its assessment status may be incorrect!";
			}
			final String formattedMsg = MessageFormat.format(
					msgPattern, statePaymentAssessmentPurposeXml, obraXml, ppsXml, omraXml, sbClinicalChangeXml,
					entryDischargeReportingXml, snfPpsPartADischargeXml, targetDateDisplayStr, providerTypeXml );
			throw new SearchException( formattedMsg );
		}
		sqlWhereClause.delete( 0, sqlWhereClause.length() );
		
		return topicPojo;
	}

	/**
	 * Creates the stack.
	 * @param assessmentData The values of the imported assessment
	 * @param patientDbPk The database key of the patient to which this topic belongs
	 * @param userMarkedExported Value indicating whether or not the user has marked this topic
	 *     for inclusion while stacking
	 * @return An empty string if there was nothing to stack, otherwise null.
	 */
	@Override
	public String stackRecords( final Map<String, String> assessmentData, final String patientDbPk,
			final boolean userMarkedExported ) throws Exception {
		// TreeSet orders items by StackMeItem's own ordering and keeps only one of any items that
		// compare equal. The first item in that order becomes the base of the stack.
		final SortedSet<StackMeItem> stackMeCollection =
				new TreeSet<StackMeItem>();
		Topic topicPojo = null;
		
		topicPojo = findMe( assessmentData, patientDbPk, stackMeCollection );
		// Both walks start from the Topic that findMe returned, whether or not findMe added it to
		// the set.
		findAncestor( topicPojo, patientDbPk, stackMeCollection );
		findDescendant( topicPojo, patientDbPk, stackMeCollection );
		topicPojo = null;
		
		// Fewer than two items, such as a lone record with no ancestor or descendant, means there
		// is no stack, so nothing is saved.
		if ( stackMeCollection.size() < 2 ) {
			// there isn't anything to stack
			return ""; // no stacking; return an empty string
		}
		
		// The imported assessment's out-of-date flag, the user's export mark and whether A0410
		// equals "1" are passed to setStackMeItemUpdatedStatus. It fills in each item's new status
		// before the loop compares that status with the current one.
		boolean currentIsOutOfDate =
				aioodc.isOutOfDate( assessmentData );
		setStackMeItemUpdatedStatus( userMarkedExported, currentIsOutOfDate,
				( "1".equals( StringUtils.stripToEmpty( assessmentData.get("A0410") ) ) ),
					stackMeCollection );
		int counter = 0;
		String origId = "";
		for (StackMeItem stackMeItem : stackMeCollection) {
			// The first item in sorted order is the base, and its topic id becomes origId for
			// every later item.
			if ( counter == 0 ) { 
				origId = stackMeItem.getTopicId();
				
				// The base is loaded and saved only when its status changes or its origId is
				// blank. Rerunning on an unchanged stack therefore writes nothing for it.
				if ( stackMeItem.getTopicStatus() != stackMeItem.getTopicNewStatus() ||
						StringUtils.isBlank(stackMeItem.getOrigId()) ) {
					topicPojo = topicDao.find( stackMeItem.getTopicId() );
					// A topic id that no longer loads is skipped without error.
					if ( topicPojo != null ) {
						topicPojo.setOrigId( stackMeItem.getTopicId() );  // our base topic points to itself
						topicPojo.setStatus( stackMeItem.getTopicNewStatus().toString() );
						topicDao.save( topicPojo );
					}
				}
			} else {
				// A later item is saved only when its status changes or its origId is not the
				// base's id. For example, with items A, B and C in set order, A gets origId A, and
				// B and C get origId A.
				if ( stackMeItem.getTopicStatus() != stackMeItem.getTopicNewStatus() ||
						!StringUtils.equals( origId, stackMeItem.getOrigId() ) ) {
					topicPojo = topicDao.find( stackMeItem.getTopicId() );
					if ( topicPojo != null ) {
						topicPojo.setOrigId( origId );
						topicPojo.setStatus( stackMeItem.getTopicNewStatus().toString() );
						topicDao.save( topicPojo );
					}
				}
			}
			// Cleared so that a null result from the next find is not confused with this Topic.
			topicPojo = null;
			counter++;
		}
		return null; // no errors, return null String
	}
}
