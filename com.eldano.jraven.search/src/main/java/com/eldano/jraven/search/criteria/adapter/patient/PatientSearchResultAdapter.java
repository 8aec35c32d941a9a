/*
 * Filters lists of Patient search results in memory. Each public method first passes criteria to
 * the inherited populateEncryptedSearchCriteriaCollection, then reads the inherited
 * haveSearchForEncryptedFields flag, and walks the list with a ListIterator only when that flag is
 * true. apply hands each entry to the superclass and then sorts. The three match methods build
 * criteria from a new patient and remove non-matching entries themselves, so the lists they
 * receive must allow removal.
 */
package com.eldano.jraven.search.criteria.adapter.patient;

import com.eldano.jraven.search.criteria.adapter.AbstractSearchResultAdapter;
import com.eldano.jraven.search.engine.PatientQueryBuilder;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.qms.search.util.Operator;
import org.brinorel.qms.search.util.SearchCriteria;
import org.brinorel.qms.search.util.SearchException;

public class PatientSearchResultAdapter extends AbstractSearchResultAdapter {

	/**
	 * Eclipse Assert throws on a null criteria list or patient list before anything else runs.
	 * Each entry goes to the inherited apply together with the live iterator. The list is then
	 * sorted by Patient's natural ordering, whether or not the loop ran.
	 */
	public void apply(List<Patient> patients, List<SearchCriteria> cList)
			throws SearchException {
		Assert.isNotNull(cList);
		Assert.isNotNull(patients);
		super.populateEncryptedSearchCriteriaCollection(cList);

		if (super.haveSearchForEncryptedFields) {
			Patient resident = null;
			ListIterator<Patient> li = patients.listIterator();
			while (li.hasNext()) {
				resident = li.next();
				super.apply(li, resident);
			}
		}

		java.util.Collections.sort(patients);
	}
	/**
	 * The two EQ criteria are never run as a query here. They only feed
	 * populateEncryptedSearchCriteriaCollection, and the loop below does the filtering.
	 * StringUtils.equalsIgnoreCase treats two nulls as equal, so a new patient with no first name
	 * keeps results that also lack one.
	 */
	public void applyResidentMatchCriteriaLastAndFirstNames(
			Patient newPatient, List<Patient> results) throws SearchException {

		SearchCriteria lastNameCriteria = new SearchCriteria();
		lastNameCriteria.setFieldName(PatientQueryBuilder.LASTNAME);
		lastNameCriteria.setValue(newPatient.getLastName());
		lastNameCriteria.setOp(Operator.EQ);

		SearchCriteria firstNameCriteria = new SearchCriteria();
		firstNameCriteria.setFieldName(PatientQueryBuilder.FIRSTNAME);
		firstNameCriteria.setValue(newPatient.getFirstName());
		firstNameCriteria.setOp(Operator.EQ);

		super.populateEncryptedSearchCriteriaCollection(Arrays.asList(lastNameCriteria, firstNameCriteria));

		if (super.haveSearchForEncryptedFields) {
			Patient resident = null;
			ListIterator<Patient> li = results.listIterator();
			while (li.hasNext()) {
				resident = li.next();

				// keep only residents whose names match, ignoring case
				if (!(StringUtils.equalsIgnoreCase(newPatient.getFirstName(),
						resident.getFirstName()) && StringUtils
						.equalsIgnoreCase(newPatient.getLastName(),
								resident.getLastName()))) {
					li.remove();
				}
			}
		}
	}

	/**
	 * Last-name-only variant. For a new patient named Smith, results named SMITH or smith stay and
	 * Smyth is removed.
	 */
	public void applyResidentMatchCriteriaLastName(Patient newPatient,
			List<Patient> results) throws SearchException {

		SearchCriteria lastNameCriteria = new SearchCriteria();
		lastNameCriteria.setFieldName(PatientQueryBuilder.LASTNAME);
		lastNameCriteria.setValue(newPatient.getLastName());
		lastNameCriteria.setOp(Operator.EQ);

		super.populateEncryptedSearchCriteriaCollection(Arrays.asList(lastNameCriteria));

		if (super.haveSearchForEncryptedFields) {
			Patient resident = null;
			ListIterator<Patient> li = results.listIterator();
			while (li.hasNext()) {
				resident = li.next();

				// keep only residents whose last name matches, ignoring case
				if (!StringUtils.equalsIgnoreCase(newPatient.getLastName(),
						resident.getLastName())) {
					li.remove();
				}
			}
		}
	}

	/**
	 * Keeps results born in the new patient's calendar month and year, using the half-open range
	 * from the 1st of that month to the 1st of the next. A null birthdate on the new patient fails
	 * in setTime.
	 */
	public void applyResidentMatchCriteriaMonthYearBirthdate(
			Patient newPatient, List<Patient> results) throws SearchException {

		SearchCriteria fromDateCriteria = new SearchCriteria();
		SearchCriteria toDateCriteria = new SearchCriteria();
		fromDateCriteria.setFieldName(PatientQueryBuilder.BIRTHDATE);
		toDateCriteria.setFieldName(PatientQueryBuilder.BIRTHDATE);

		Calendar birthDate = new GregorianCalendar();
		birthDate.setTime(newPatient.getBirthDate());

		int fromYear = birthDate.get(Calendar.YEAR);
		// MONTH is zero-based. A birthdate of 15 Dec 1980 gives fromMonth 11, so toMonth starts at
		// 12 and the wrap below moves the upper bound into January 1981.
		int fromMonth = birthDate.get(Calendar.MONTH);
		int toYear = fromYear;
		int toMonth = fromMonth + 1;

		// end of December ends up in January.
		if (toMonth == 12) {
			toMonth = 0;
			toYear++;
		}

		// Both bounds fall at midnight in the default time zone. For example, the range runs from
		// 1 Dec 1980 00:00:00 inclusive to 1 Jan 1981 00:00:00 exclusive.
		java.util.Date fromDate = new java.util.Date(new GregorianCalendar(
				fromYear, fromMonth, 1, 0, 0, 0).getTimeInMillis());

		fromDateCriteria.setValue(fromDate);
		fromDateCriteria.setOp(Operator.GTE);

		java.util.Date toDate = new java.util.Date(new GregorianCalendar(
				toYear, toMonth, 1, 0, 0, 0).getTimeInMillis());

		toDateCriteria.setValue(toDate);
		toDateCriteria.setOp(Operator.LT);

		super.populateEncryptedSearchCriteriaCollection(Arrays.asList(fromDateCriteria, toDateCriteria));

		if (super.haveSearchForEncryptedFields) {
			java.util.Date resultBirthdate = null;
			Patient resident = null;

			ListIterator<Patient> iter = results.listIterator();
			while (iter.hasNext()) {
				resident = iter.next();
				resultBirthdate = resident.getBirthDate();

				// A birthdate exactly equal to toDate is removed, matching the query's LT.
				// Null resident birthdates throw here.
				if ((resultBirthdate.before(fromDate))
						|| (!resultBirthdate.before(toDate))) {
					iter.remove();
				}
			}

		}

	}
}
