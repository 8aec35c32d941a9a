/*
 * Works out a 0/1 flag for a topic and stores it on that topic as the STATE_PDPM_OBRA_CD answer.
 * calculatePDPMOBRAFlag first copies the two A0310 item values, the topic measure, the target date
 * and the provider id into public fields. It then runs the checks against those fields. The last
 * check queries the provider's configured time periods through GrouperConfigPdpmDAO. Finally it
 * writes the result into an existing or new answer and saves the topic through TopicDAO. The
 * public fields therefore carry state from setup to the checks within one call.
 */
package com.eldano.jraven.commons.mds3.grouper.pdpm;

import com.eldano.jraven.dao.GrouperConfigPdpmDAO;
import com.eldano.jraven.dao.dt.GrouperConfigPdpm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.brinorel.cart.dao.TopicDAO;
import org.brinorel.cart.dao.dt.Answer;
import org.brinorel.cart.dao.dt.AssessmentDetermination;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.qms.hibernate.PersistenceException;
import org.brinorel.qms.hibernate.SearchException;
import org.brinorel.qms.hibernate.dao.Alias;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;

public class PdpmObraFlagCalculator {
	/**
	 * The topic measure must be one of these values for the flag to be set; the matching sets
	 * below give constant-time lookups.
	 */
	public static final String[] OBRA_ISCS = { "NC", "NQ" };
	public static final Set<String> OBRA_ISCS_SET = new HashSet<String>(Arrays.asList(OBRA_ISCS));
	
	public static final String[] VALID_A0310A_VALUES = { "01", "02", "03", "04", "05", "06" };
	public static final Set<String> A0310A_VALUES_SET = new HashSet<String>(Arrays.asList(VALID_A0310A_VALUES));
	
	public static final String[] VALID_A0310B_VALUES = {"99"};
	public static final Set<String> A0310B_VALUES_SET = new HashSet<String>(Arrays.asList(VALID_A0310B_VALUES));
	
	private final GrouperConfigPdpmDAO gcpDAO = new GrouperConfigPdpmDAO();
	
	public String a0310a;
	public String a0310b;
	public String isc;
	public String provid;
	public Date targetDate;
	public int pdpmobraflag;
	
	/**
	 * The flag is reset to 0 on every call, so any failed check leaves 0. The answer is written
	 * and saved whatever the outcome.
	 */
	public void calculatePDPMOBRAFlag(Topic topic) throws ParseException {
		this.pdpmobraflag = 0;
		setupValuesFromTopicForCalculating(topic);
		
		if (this.todayAfterFlagStartDate()) {
			// The && chain short-circuits, so the database lookup runs only when the three set
			// checks pass. For example, measure "NC" with A0310A "01", A0310B "99" and a stored
			// period covering the target date gives 1. With A0310B "01" it gives 0 and no query is
			// made.
			if ( checkISC(this.isc) && checkA0310A(this.a0310a) && checkA0310B(this.a0310b) && checkIfTimePeriodForFacilityInPDPMOBRATable(this.provid, this.targetDate) ) {
				this.pdpmobraflag = 1;
			} 
		}
		
		addPdpmObraFlagAnswer(topic, this.pdpmobraflag);
	}

	public boolean checkISC(String isc) {
		if (OBRA_ISCS_SET.contains(isc)) {
			return true;
		}
		
		return false;
	}

	public boolean checkA0310A(String a0310a) {
		if (A0310A_VALUES_SET.contains(a0310a)) {
			return true;
		}
		
		return false;
	} 
	
	public boolean checkA0310B(String a0310b) {
		if (A0310B_VALUES_SET.contains(a0310b)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Any exception from the lookup is printed and treated like an empty result, so the check
	 * returns false rather than failing the calculation.
	 */
	public boolean checkIfTimePeriodForFacilityInPDPMOBRATable(String provid, Date targetDate) {
		List<GrouperConfigPdpm> gcpList = null;
		try {
			gcpList = this.getSetOfFacilityTimePeriods(provid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (gcpList != null && gcpList.size() >= 1) {
			if (this.targetDateFallsInAFacilityDateRange(gcpList, targetDate)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public List<GrouperConfigPdpm> getSetOfFacilityTimePeriods(String provid) throws Exception {
		CriteriaQuery q = new CriteriaQuery();
		q.add(new Alias[] {new Alias("provider", "prov")});
		// Matches configuration rows through the joined provider's id.
		q.add(new Criterion[] {Restrictions.eq("prov.id", provid)});
		List<GrouperConfigPdpm> gcpList = gcpDAO.find(q);
		
		return gcpList;
	}
	
	/**
	 * Both bounds are inclusive: a target date equal to a period's start or end counts as inside.
	 * The loop stops at the first matching period.
	 */
	public boolean targetDateFallsInAFacilityDateRange(List<GrouperConfigPdpm> gcpList, Date targetdate) {
		boolean istargetdateinrange = false;
		
		for (GrouperConfigPdpm gcp : gcpList) {
			Date startdate = gcp.getStartDate();
			Date enddate = gcp.getEndDate();
		
			if (!targetdate.before(startdate) && !targetdate.after(enddate)) {
				istargetdateinrange = true;
				break;
			}
		}
		
		return istargetdateinrange;
	}

	/**
	 * The start date is parsed at midnight in the default time zone. The equals branch only
	 * matches that exact instant, so in practice "after" decides the result.
	 */
	public boolean todayAfterFlagStartDate() throws ParseException {
		Date oct012020 = new SimpleDateFormat("yyyy-MM-dd")
                .parse("2020-10-01");
		Date today = new Date();
		
		if (today.after(oct012020) || today.equals(oct012020)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * If several determinations share a question code, the last one the set yields wins.
	 */
	private void setupValuesFromTopicForCalculating(Topic topic) {
		Set<AssessmentDetermination> assessmentDeterCol = topic.getAssessmentDetermination();
		for (AssessmentDetermination tempAd : assessmentDeterCol) {
			if ("A0310A".equals(tempAd.getQuestionCode())) {
				this.a0310a = tempAd.getName();
			}
			
			if ("A0310B".equals(tempAd.getQuestionCode())) {
				this.a0310b = tempAd.getName();
			}
		}
		
		this.isc = topic.getTopicMeasure();
		
		this.targetDate = topic.getTargetDate();

		this.provid = topic.getPatient().getProvider().getId();
	}
	
	/**
	 * An answer already on this topic takes precedence, and the last match wins. Only if none is
	 * found does the method look at the stored copy or create a new answer.
	 */
	public void addPdpmObraFlagAnswer(Topic topic, int pdpmobraflagvalue) {
		Set<Answer> answers = topic.getAnswers();
		Answer answerPojo = null;
		for (Answer ap : answers) {
			if (ap.getQuestionCode().equals("STATE_PDPM_OBRA_CD")) {
				answerPojo = ap;
			}
		}
		if (answerPojo == null) {
			answerPojo = storedPdpmObraFlagAnswer(topic);
		}
        // Description and name both hold the flag as text, "0" or "1". Row id and parent code are
        // reset every time, including on a reused answer.
        answerPojo.setDescription(Integer.toString(pdpmobraflagvalue));
        answerPojo.setName(Integer.toString(pdpmobraflagvalue));
        answerPojo.setQuestionCode("STATE_PDPM_OBRA_CD");
        answerPojo.setRowId(0);
        answerPojo.setParentQuestionCode(null);
        
        answers.add(answerPojo);
        topic.getAnswers().add(answerPojo);
        
        TopicDAO dao = new TopicDAO();
        // Save failures are printed and not rethrown, so callers cannot tell whether the answer
        // was persisted.
        try {
        	dao.save(topic);
        }
        catch (PersistenceException e) {
        	e.printStackTrace();
        }
	}

	/**
	 * The answer that another copy of the topic, such as the one the flat file reads from the
	 * database, has already stored, so that it is updated rather than added again; a new answer
	 * when there is none.
	 */
	private Answer storedPdpmObraFlagAnswer(Topic topic) {
		// The database is consulted only for a topic that already has an id. A search failure
		// falls through to a new Answer.
		if (topic.getId() != null) {
			try {
				Topic stored = new TopicDAO().find(topic.getId());
				if (stored != null) {
					for (Answer ap : stored.getAnswers()) {
						if ("STATE_PDPM_OBRA_CD".equals(ap.getQuestionCode())) {
							return ap;
						}
					}
				}
			} catch (SearchException e) {
				e.printStackTrace();
			}
		}
		return new Answer();
	}
}
