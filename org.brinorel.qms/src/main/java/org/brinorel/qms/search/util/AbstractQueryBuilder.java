package org.brinorel.qms.search.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.brinorel.qms.hibernate.dao.Alias;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.hibernate.dao.IQuery;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;

/**
 * Builds a query from the criteria of a search. The subclass turns each criterion into restrictions on the entity
 * it searches, then completes the query, for instance with its default order.
 * <p>
 * Values follow the assessment notation: "^" is a blank (skipped) answer and "-" an item that was not assessed.
 * Dates are entered as MM-dd-yyyy.
 */
public abstract class AbstractQueryBuilder {

	/**
	 * The value of an answer that was left blank (skipped).
	 */
	public static final String SKIPPED = "^"; //$NON-NLS-1$

	/**
	 * The value of an item that was not assessed.
	 */
	public static final String NOT_ASSESSED = "-"; //$NON-NLS-1$

	/**
	 * SimpleDateFormat is not thread-safe, so parseDate builds a new one from this pattern on each
	 * call.
	 */
	private static final String DATE_PATTERN = "MM-dd-yyyy"; //$NON-NLS-1$

	/**
	 * Adds the restrictions of one criterion to the query.
	 * @param query the query
	 * @param criteria the criterion
	 * @throws SearchException when the criterion's value can't be searched for
	 */
	protected abstract void populateQuery(CriteriaQuery query, SearchCriteria criteria) throws SearchException;

	/**
	 * Completes the query once every criterion is in.
	 * @param query the query
	 * @throws SearchException when the query can't be completed
	 */
	protected abstract void postConfigure(CriteriaQuery query) throws SearchException;

	/**
	 * @param criteria the criteria of the search, all of which must hold
	 * @return the query
	 * @throws SearchException when a criterion's value can't be searched for
	 */
	public IQuery buildQuery(SearchCriteria... criteria) throws SearchException {
		// A new query on each call, so nothing carries over from one search to the next.
		CriteriaQuery query = new CriteriaQuery();
		// Null criteria restrict nothing, but postConfigure still runs, so the subclass's
		// completion applies to an empty search too.
		if (criteria != null) {
			for (SearchCriteria criterion : criteria) {
				// Every criterion adds to the same query, so all of them must hold. A
				// SearchException here ends the build and no query is returned.
				populateQuery(query, criterion);
			}
		}
		// Runs last so the subclass can complete the query with what the criteria added.
		postConfigure(query);
		return query;
	}

	/**
	 * @param criteria the criterion, whose operator compares the property with its value
	 * @param property the property path
	 * @return the restriction; a criterion without value restricts nothing
	 */
	protected Criterion getCriterion(SearchCriteria criteria, String property) {
		Object value = criteria.getValue();
		// A criterion without an operator compares for equality.
		Operator op = criteria.getOp() == null ? Operator.EQ : criteria.getOp();
		// An empty conjunction matches every row, so a missing value leaves the query unrestricted
		// instead of testing for null.
		if (value == null) {
			return Restrictions.conjunction();
		}
		switch (op) {
		case NE:
			return Restrictions.ne(property, value);
		case LIKE:
			// Case-insensitive and matched anywhere: "ab" finds "xABy".
			return Restrictions.ilike(property, value.toString(), MatchMode.ANYWHERE);
		case NOT_LIKE:
			// Negates the same case-insensitive, match-anywhere test as LIKE.
			return Restrictions.not(Restrictions.ilike(property, value.toString(), MatchMode.ANYWHERE));
		case GT:
			return Restrictions.gt(property, value);
		case GTE:
			return Restrictions.ge(property, value);
		case LT:
			return Restrictions.lt(property, value);
		case LTE:
			return Restrictions.le(property, value);
		// EQ, and any operator without a case of its own, compares for equality.
		default:
			return Restrictions.eq(property, value);
		}
	}

	/**
	 * Joins the association under the alias unless the query already joins it.
	 * @param query the query
	 * @param path the association path
	 * @param alias the alias
	 */
	protected void addAliasUnique(CriteriaQuery query, String path, String alias) {
		// Both path and alias must match; the same path under another alias is joined again.
		for (Alias existing : query.getAliases()) {
			if (existing.getKey().equals(path) && existing.getAlias().equals(alias)) {
				return;
			}
		}
		query.add(new Alias(path, alias));
	}

	/**
	 * @param value the value searched for
	 * @throws SearchException when it is blank, skipped or not assessed
	 */
	protected void validateAgainstBlankOrNotAssessedOrSkipped(String value) throws SearchException {
		validateAgainstBlankOrSkipped(value);
		// Both checks trim first, so " - " is refused like "-".
		validateAgainstNotAssessed(value);
	}

	/**
	 * @param value the value searched for
	 * @throws SearchException when it is the not-assessed value
	 */
	protected void validateAgainstNotAssessed(String value) throws SearchException {
		// A null value trims to "" and passes this check.
		if (NOT_ASSESSED.equals(trim(value))) {
			throw new SearchException("Items that were not assessed (\"-\") can't be searched for."); //$NON-NLS-1$
		}
	}

	/**
	 * @param value the value searched for
	 * @throws SearchException when it is blank or the skipped value
	 */
	protected void validateAgainstBlankOrSkipped(String value) throws SearchException {
		String trimmed = trim(value);
		// Null, empty and whitespace-only values all trim to "" and are refused.
		if (trimmed.length() == 0 || SKIPPED.equals(trimmed)) {
			throw new SearchException("Enter a value to search for."); //$NON-NLS-1$
		}
	}

	/**
	 * @param value a date, or its text as MM-dd-yyyy
	 * @return the date, or null when the value is none
	 */
	protected Date parseDate(Object value) {
		// A Date passes through unchanged; anything else is parsed from its toString().
		if (value instanceof Date) {
			return (Date) value;
		}
		return value == null ? null : parseDate(value.toString());
	}

	/**
	 * @param value the text of a date as MM-dd-yyyy
	 * @return the date, or null when the text is not one
	 */
	protected Date parseDate(String value) {
		SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
		// Not lenient: month 13 or the 30th of February fails instead of rolling over, and the
		// method returns null.
		format.setLenient(false);
		try {
			// A null value trims to "" and fails to parse. DateFormat.parse ignores text after a
			// complete date.
			return format.parse(trim(value));
		} catch (ParseException e) {
			// Unparseable text gives null instead of an exception, so callers must check for it.
			return null;
		}
	}

	/**
	 * @param value a correction number, e.g. "1"
	 * @return it as stored, with two digits, e.g. "01"
	 * @throws SearchException when the value is not a number from 0 to 99
	 */
	protected String parseCorrectionNumber(String value) throws SearchException {
		try {
			// Surrounding spaces are allowed. A sign is allowed too, so "-1" parses and is then
			// refused by the range check.
			int number = Integer.parseInt(trim(value));
			if (number >= 0 && number <= 99) {
				// Zero-padded to two digits: 7 becomes "07", and 42 stays "42".
				return String.format("%02d", Integer.valueOf(number)); //$NON-NLS-1$
			}
		} catch (NumberFormatException e) {
			// reported below
		}
		// Reached for non-numbers and out-of-range numbers alike; the message shows the value as
		// entered.
		throw new SearchException("A correction number is a number from 0 to 99: " + value); //$NON-NLS-1$
	}

	/**
	 * @param value a social security number, with or without dashes
	 * @return it as stored, e.g. "123-45-6789"
	 * @throws SearchException when the value is not nine digits
	 */
	protected String parseSocialSecurityNumber(String value) throws SearchException {
		// Dashes and spaces are dropped wherever they are: "123 45-6789" becomes "123456789".
		String digits = trim(value).replace("-", "").replace(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// Exactly nine digits; letters or a tenth digit are refused.
		if (!digits.matches("\\d{9}")) { //$NON-NLS-1$
			throw new SearchException("A social security number has nine digits: " + value); //$NON-NLS-1$
		}
		// Regrouped as 3-2-4 digits: "123456789" becomes "123-45-6789".
		return digits.substring(0, 3) + "-" + digits.substring(3, 5) + "-" + digits.substring(5); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static String trim(String value) {
		// Null becomes "", so callers can trim without checking for null.
		return value == null ? "" : value.trim(); //$NON-NLS-1$
	}
}
