package com.eldano.qutf.residentmatch.checker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.brinorel.cart.dao.PatientDAO;
import org.brinorel.cart.dao.ProviderDAO;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.hibernate.dao.Alias;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.hibernate.criterion.Restrictions;

import com.eldano.qutf.admin.model.patient.IPatient;

/**
 * Tells whether a resident being entered or imported is one the facility already has. The stored residents of the
 * facility are compared with the new one by numbered criteria sets, strictest first; a set matches when every one
 * of its items is given and equal (names ignoring case). Sets 1 to 5 include the social security number, 6 to 10
 * do not, and 11 is the social security number with the birth date. The enhanced match, used for residents already
 * stored, also requires the Medicare number in every set but 1, 6 and 11.
 */
public class ResidentMatch {

	private static final String SSN = "social security number"; //$NON-NLS-1$

	private static final String LAST = "last name"; //$NON-NLS-1$

	private static final String FIRST = "first name"; //$NON-NLS-1$

	private static final String BIRTH = "birth date"; //$NON-NLS-1$

	private static final String GENDER = "gender"; //$NON-NLS-1$

	private static final String MEDICARE = "Medicare number"; //$NON-NLS-1$

	private static final String[][] CRITERIA = {
			{ SSN, LAST, FIRST, BIRTH, GENDER },
			{ SSN, LAST, FIRST, BIRTH },
			{ SSN, LAST, BIRTH, GENDER },
			{ SSN, FIRST, BIRTH, GENDER },
			{ SSN, LAST, FIRST, GENDER },
			{ LAST, FIRST, BIRTH, GENDER },
			{ LAST, FIRST, BIRTH },
			{ LAST, BIRTH, GENDER },
			{ FIRST, BIRTH, GENDER },
			{ LAST, FIRST, GENDER },
			{ SSN, BIRTH } };

	/**
	 * Set by findPatientsForResidentMatch and read by items, so residentMatchCriteria uses the
	 * flag from this instance's last load.
	 */
	private boolean enhanced;

	/**
	 * Loads the stored residents of the new resident's facility into the cache, unless it holds them already.
	 * @param patientDAO the residents
	 * @param providerDAO the facilities
	 * @param newPatient the resident entered or imported, with his facility
	 * @param cache the residents already loaded, by facility id
	 * @param enhancedMatch whether the enhanced criteria are used by {@link #residentMatchCriteria(Map, Patient)}
	 * @return the cache
	 */
	public Map<String, Set<IPatient>> findPatientsForResidentMatch(PatientDAO patientDAO, ProviderDAO providerDAO, Patient newPatient,
			Map<String, Set<IPatient>> cache, boolean enhancedMatch) {
		this.enhanced = enhancedMatch;
		// A null cache gives a new map, so callers must keep the returned map, not the one they
		// passed.
		Map<String, Set<IPatient>> result = cache == null ? new HashMap<String, Set<IPatient>>() : cache;
		String providerId = newPatient.getProvider() == null ? null : newPatient.getProvider().getId();
		// A resident without a facility loads nothing. A facility already in the cache is not
		// queried again, so residents stored later are not seen.
		if (providerId != null && !result.containsKey(providerId)) {
			// TreeSet needs the IPatient implementations to be Comparable; residents equal by
			// compareTo are kept only once.
			Set<IPatient> patients = new TreeSet<IPatient>();
			try {
				CriteriaQuery query = new CriteriaQuery();
				query.add(new Alias("provider", "p")); //$NON-NLS-1$ //$NON-NLS-2$
				query.add(Restrictions.eq("p.id", providerId)); //$NON-NLS-1$
				patients.addAll(patientDAO.find(query));
			} catch (Exception e) {
				ExceptionHandler.handleException(e, getClass().getName(), false);
			}
			// The set is cached even when the query failed, so that facility then matches nothing
			// and is not queried again.
			result.put(providerId, patients);
		}
		return result;
	}

	/**
	 * @param cache the stored residents, by facility id
	 * @param newPatient the resident entered or imported
	 * @return the strictest criteria set any other stored resident of his facility matches
	 */
	public ResidentMatchResult residentMatchCriteria(Map<String, Set<IPatient>> cache, Patient newPatient) {
		String providerId = newPatient.getProvider() == null ? null : newPatient.getProvider().getId();
		Set<IPatient> patients = providerId == null || cache == null ? null : cache.get(providerId);
		// Sets are the outer loop, so a stricter set with any resident wins over a looser set with
		// an earlier one.
		for (int number = 1; patients != null && number <= CRITERIA.length; number++) {
			List<String> items = items(number);
			for (IPatient patient : patients) {
				// Skipping the same id keeps a stored resident from matching itself when it is
				// checked again.
				if (!StringUtils.equals(patient.getId(), newPatient.getId()) && matches(items, patient, newPatient)) {
					return new ResidentMatchResult(newPatient, patient, number, StringUtils.join(items, ", ")); //$NON-NLS-1$
				}
			}
		}
		return new ResidentMatchResult(newPatient, null, 0, null);
	}

	private List<String> items(int number) {
		List<String> items = new ArrayList<String>();
		// number is 1-based, so set 1 is CRITERIA[0].
		for (String item : CRITERIA[number - 1]) {
			items.add(item);
		}
		if (enhanced && number != 1 && number != 6 && number != 11) {
			items.add(MEDICARE);
		}
		return items;
	}

	private static boolean matches(List<String> items, IPatient stored, IPatient entered) {
		for (String item : items) {
			if (!equal(value(item, stored), value(item, entered))) {
				return false;
			}
		}
		return true;
	}

	private static Object value(String item, IPatient patient) {
		if (SSN.equals(item)) {
			// Dashes are removed, so "123-45-6789" and "123456789" compare equal.
			return StringUtils.remove(patient.getSocialSecurityNumber(), '-');
		} else if (LAST.equals(item)) {
			return patient.getLastName();
		} else if (FIRST.equals(item)) {
			return patient.getFirstName();
		} else if (BIRTH.equals(item)) {
			Date birth = patient.getBirthDate();
			// Truncating to the day makes birth dates that differ only in time of day compare
			// equal.
			return birth == null ? null : DateUtils.truncate(birth, Calendar.DATE);
		} else if (GENDER.equals(item)) {
			return patient.getGenderCode();
		}
		// Every other item, which is only MEDICARE in CRITERIA and items, reads the Medicare
		// number.
		return patient.getMedicareNumber();
	}

	private static boolean equal(Object stored, Object entered) {
		if (stored instanceof String || entered instanceof String) {
			// A blank stored value never matches, even when the entered one is blank too. Both
			// sides are trimmed, so " Smith" equals "smith".
			return StringUtils.isNotBlank((String) stored) && StringUtils.equalsIgnoreCase(((String) stored).trim(), StringUtils.trim((String) entered));
		}
		// A null stored value never matches; dates and gender codes compare with equals.
		return stored != null && stored.equals(entered);
	}
}
