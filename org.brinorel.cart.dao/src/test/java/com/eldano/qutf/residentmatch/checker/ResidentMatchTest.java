/*
 * Checks which match set the resident check reports when an entered patient resembles a resident
 * cached for the same facility. The cache maps a provider id to that facility's residents. The
 * stored and entered patients share a birth date and gender code. The test then changes the first
 * name, the enhanced mode and the id, and reads the set number and the matched resident from each
 * result.
 */
package com.eldano.qutf.residentmatch.checker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Provider;
import org.junit.jupiter.api.Test;

import com.eldano.qutf.admin.model.patient.IPatient;

class ResidentMatchTest {

	@Test
	void theStrictestMatchingSetOfAnotherResidentOfTheFacilityIsReported() {
		Provider oak = new Provider();
		oak.setId("oak");
		Patient stored = patient("1", "123-45-6789", "Smith", "Anna", "M1");
		// The key equals the id of the provider given to both patients.
		Map<String, Set<IPatient>> cache = new HashMap<String, Set<IPatient>>();
		Set<IPatient> residents = new HashSet<IPatient>();
		residents.add(stored);
		cache.put("oak", residents);
		stored.setProvider(oak);

		// The number lacks dashes and the last name is in capitals, yet set 1 is expected, so the
		// comparison tolerates both differences.
		Patient entered = patient(null, "123456789", "SMITH", "Anna", null);
		entered.setProvider(oak);
		ResidentMatchResult result = new ResidentMatch().residentMatchCriteria(cache, entered);
		assertEquals(1, result.getResidentMatchNumber());
		assertEquals(stored, result.getExistingIPatient());

		// Once the first names differ, the expected set drops to 3.
		entered.setFirstName("Berta");
		assertEquals(3, new ResidentMatch().residentMatchCriteria(cache, entered).getResidentMatchNumber());

		// the enhanced match also wants the Medicare number, except in sets 1, 6 and 11
		ResidentMatch enhanced = new ResidentMatch();
		// The call is made for its effect on this instance; its result is not checked.
		enhanced.findPatientsForResidentMatch(null, null, entered, cache, true);
		assertEquals(11, enhanced.residentMatchCriteria(cache, entered).getResidentMatchNumber());

		// a resident never matches himself
		stored.setFirstName("Berta");
		// The first names were made equal just above, so the shared id is the only thing that can
		// explain why there is no match.
		entered.setId("1");
		assertFalse(new ResidentMatch().residentMatchCriteria(cache, entered).isMatched());
	}

	/**
	 * Every patient gets the same birth date and gender code, so the cases differ only in the
	 * given fields.
	 */
	private static Patient patient(String id, String ssn, String last, String first, String medicare) {
		Patient patient = new Patient();
		patient.setId(id);
		patient.setSocialSecurityNumber(ssn);
		patient.setLastName(last);
		patient.setFirstName(first);
		patient.setMedicareNumber(medicare);
		patient.setBirthDate(new Date(-1234567890000L));
		patient.setGenderCode("2");
		return patient;
	}
}
