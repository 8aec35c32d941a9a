package org.brinorel.cart.dao.dt;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.eclipse.core.runtime.Assert;
import org.brinorel.qms.security.dao.IUser;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PerspectiveUtils;

/** 
 * Assessment record holding its patient, answers, assessment determinations, assessment history and measures.
 */
public class Topic implements Serializable, Cloneable, java.lang.Comparable<Topic> {

    private static final long serialVersionUID = 4678683271144190972L;

	private String id;
	private String name;
	private String status;
	private String version;
	private String abstractor;

	private Patient patient;
	
	private Date exportDate;

	private Date admitDate;
	
	private int totalAbstractionTime;
	
	private Date importDate;
    
	private String mds2RecType;

	private Date reabCompleteDate;
	
	private Date dischargeDate;

	private Date abstractionDate;

	private Date createDate;

	private String createUser;
	
	private Date updateDate;
	private String updateUser;
	
	private String correctionNumber;

	private Date targetDate;

	private String origId;
	
	private String topicMeasure;
	
	private Set<AssessmentDetermination> assessmentDetermination = new HashSet<AssessmentDetermination>();	
	private Set<AssessmentHistory> assessmentHistory = new HashSet<AssessmentHistory>();

	private Set<Measure> measures = new HashSet<Measure>();
	private Set<Answer> answers = new HashSet<Answer>();
	
	public String getCorrectionNumber() {
		return correctionNumber;
	}
	public void setCorrectionNumber(String correctionNumber) {
		this.correctionNumber = correctionNumber;
	}
	public String getOrigId() {
		return origId;
	}
	public void setOrigId(String origId) {
		this.origId = origId;
	}
	public Set<AssessmentDetermination> getAssessmentDetermination() {
		return assessmentDetermination;
	}
	public void setAssessmentDetermination(
			Set<AssessmentDetermination> assessmentDetermination) {
		this.assessmentDetermination = assessmentDetermination;
	}
	public String getAbstractor() {
		return abstractor;
	}
	public void setAbstractor(String abstractor) {
		this.abstractor = abstractor;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public Set<Measure> getMeasures() {
		return measures;
	}
	public void setMeasures(Set<Measure> measures) {
		this.measures = measures;
	}
	public Set<Answer> getAnswers() {
		return answers;
	}
	public void setAnswers(Set<Answer> answers) {
		this.answers = answers;
	}
	public Patient getPatient() {
		return patient;
	}
	public void setPatient(Patient patient) {
		this.patient = patient;
	}
	public Date getAdmitDate() {
		return admitDate;
	}
	public void setAdmitDate(Date admitDate) {
		this.admitDate = admitDate;
	}
	public Date getAbstractionDate() {
		return abstractionDate;
	}
	public void setAbstractionDate(Date abstractionDate) {
		this.abstractionDate = abstractionDate;
	}
	public Date getDischargeDate() {
		return dischargeDate;
	}
	public void setDischargeDate(Date dischargeDate) {
		this.dischargeDate = dischargeDate;
	}
	public int getTotalAbstractionTime() {
		return totalAbstractionTime;
	}
	public void setTotalAbstractionTime(int totalAbstractionTime) {
		this.totalAbstractionTime = totalAbstractionTime;
	}
	public Date getExportDate() {
		return exportDate;
	}
	public void setExportDate(Date exportDate) {
		this.exportDate = exportDate;
	}
	public Date getReabCompleteDate() {
		return reabCompleteDate;
	}
	public void setReabCompleteDate(Date reabCompleteDate) {
		this.reabCompleteDate = reabCompleteDate;
	}
	public Date getImportDate() {
		return importDate;
	}
	public void setImportDate(Date importDate) {
		this.importDate = importDate;
	}
	public String getMds2RecType() {
		return mds2RecType;
	}
	public void setMds2RecType(String mds2RecType) {
		this.mds2RecType = mds2RecType;
	}
	public Date getCreateDate() {
		return createDate;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	public String getCreateUser() {
		return createUser;
	}
	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}
	public Date getUpdateDate() {
		return updateDate;
	}
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}
	public String getUpdateUser() {
		return updateUser;
	}
	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}
	public Date getTargetDate() {
		return targetDate;
	}
	public void setTargetDate(Date targetDate) {
		this.targetDate = targetDate;
	}
	public String getTopicMeasure() {
		return topicMeasure;
	}
	public void setTopicMeasure(String topicMeasure) {
		this.topicMeasure = topicMeasure;
	}
	public Set<AssessmentHistory> getAssessmentHistory() {
		return assessmentHistory;
	}
	public void setAssessmentHistory(Set<AssessmentHistory> assessmentHistory) {
		this.assessmentHistory = assessmentHistory;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {

		// Reads the current user from the session of the active perspective, so clone() works only
		// while a session with a "USER" attribute exists. If there is none, the calls below fail
		// with an exception before any copy is made.
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		IUser user = (User) session.getAttribute( "USER");
		// A user with no id is recorded as the abstractor "SYSTEM".
		String userId = (user.getId() != null) ? user.getId() : "SYSTEM";
		
		// Builds a fresh, unsaved topic instead of calling super.clone(). id, origId, create,
		// update, import and export stamps are left null, status starts as "IN_USE" and the
		// abstraction time restarts at 0.
		Topic newTopic = new Topic();
		newTopic.setAbstractionDate(new java.util.Date());
		newTopic.setAbstractor(userId);
		newTopic.setAdmitDate(this.admitDate);
		newTopic.setCreateDate(null);	
		newTopic.setCreateUser(null);
		newTopic.setDischargeDate(this.dischargeDate);
		newTopic.setExportDate(null);
		newTopic.setId(null);
		newTopic.setImportDate(null);
		newTopic.setName(this.name);
		newTopic.setOrigId(null);
		// The patient is shared by reference, not cloned, so changes to it show through both
		// topics.
		newTopic.setPatient(this.patient);
		newTopic.setReabCompleteDate(this.reabCompleteDate);
		newTopic.setStatus("IN_USE");
		newTopic.setTargetDate(this.targetDate);
		newTopic.setTopicMeasure(this.topicMeasure);
		newTopic.setTotalAbstractionTime(0);
		newTopic.setUpdateDate(null);
		newTopic.setUpdateUser(null);
		newTopic.setVersion(this.version);
		// The correction number is copied unchanged, so the clone and its source differ only where
		// compareTo looks at origId and the other fields cleared above.
		newTopic.setCorrectionNumber(correctionNumber);
		
		// The child collections become TreeSets, so each Answer, AssessmentDetermination,
		// AssessmentHistory and Measure must be Comparable. Clones that compare as 0 collapse into
		// one entry, which can leave the copy with fewer children than the source.
		Set<Answer> newAnswers = new TreeSet<Answer>();
		for(Answer thisAnswer : this.answers){
			newAnswers.add( (Answer) thisAnswer.clone() );
		}
		newTopic.setAnswers(newAnswers);

		Set<AssessmentDetermination> newAds = new TreeSet<AssessmentDetermination>();
		for(AssessmentDetermination thisAdItem : this.assessmentDetermination){
			newAds.add( (AssessmentDetermination) thisAdItem.clone() );
		}
		newTopic.setAssessmentDetermination(newAds);

		Set<AssessmentHistory> newAhs = new TreeSet<AssessmentHistory>();
		for(AssessmentHistory thisAhItem : this.assessmentHistory){
			newAhs.add( (AssessmentHistory) thisAhItem.clone() );
		}
		newTopic.setAssessmentHistory(newAhs);

		Set<Measure> newMeasures = new TreeSet<Measure>();
		for(Measure thisMeasureItem : this.measures){
			newMeasures.add( (Measure) thisMeasureItem.clone() );
		}
		newTopic.setMeasures(newMeasures);
		
		return newTopic;
	}
	
	/**
	 * Equality uses name, the X0800 answer, patient, assessment determinations, origId and
	 * targetDate. hashCode must append exactly the same values, or equal topics would hash apart
	 * in sets and maps.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (obj == null) { return false; }
	    if (obj == this) { return true; }
	    if (obj.getClass() != getClass()) {
	        return false;
	    }
	    Topic rhs = (Topic) obj;
	    return new EqualsBuilder()
		        .append(name, rhs.name)
				.append(getAnswerValue("X0800"), rhs.getAnswerValue("X0800"))
				.append(patient, rhs.patient)
		        .append(assessmentDetermination, rhs.assessmentDetermination)
				.append(origId, rhs.origId)
		        .append(targetDate, rhs.targetDate)
		        .isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(1249, 9973)
				.append(name)
				.append(getAnswerValue("X0800"))
				.append(patient)
				.append(assessmentDetermination)
				.append(origId)
				.append(targetDate)
				.toHashCode();
	}	
	
	@Override
	public String toString() {
        // Position {5} is labelled correctionNumber, but the value placed there is the X0800
        // answer.
        return MessageFormat.format("Topic{0}@{1}[name={2}, version={3}, targetDate={4}, correctionNumber={5}, origId={6}, assessmentDetermination={7}]",
                this.getClass().getSimpleName(),
                Integer.toHexString(System.identityHashCode(this)),
                name,
                version,
                targetDate,
                getAnswerValue("X0800"),
                origId,
                assessmentDetermination);
	}

	/**
	 * Compares name, correction number, patient, assessment determinations, origId and targetDate,
	 * returning the first non-zero result. Otherwise the A0310 and A0300 assessment determination
	 * values are compared: for swing bed topics A0310A, B, C, D, F and H; for all others A0310A, B, C,
	 * F, H and A0300A, B. These results are combined with a bitwise or, so 0 means the two are equal.
	 */
	@Override
	public int compareTo(Topic rhs) {
		// rhs must not be null. Fields this topic has set are compared against rhs, and the
		// provider lookup below reads rhs.patient.
		if (this == rhs)
			return 0;

		int result = 0;

		// Each of these checks runs only when both sides' fields are non-null, so a null on either
		// side skips the field rather than ordering it.
		if(name != null && rhs.name != null){
			result = name.compareToIgnoreCase(rhs.name);
			if (result != 0)
					return result;
		}
		
		if(correctionNumber != null && rhs.correctionNumber != null){
			result = correctionNumber.compareTo(rhs.correctionNumber);
			if (result != 0)
					return result;
		}

		if(patient != null && rhs.patient != null)
		{
			// Make sure the patients are the same.
			result = patient.compareTo(rhs.patient);
			if (result != 0)
					return result;
		}
		
		if(assessmentDetermination != null) {
			// Make sure that the assessmentDeterminations are the same.
			result = assessmentDetermination.containsAll(rhs.assessmentDetermination) && rhs.assessmentDetermination.containsAll(assessmentDetermination)
					? 0 : compareDeterminations(assessmentDetermination, rhs.assessmentDetermination);
			if (result != 0)
					return result;
		}				
	
		if(origId != null && rhs.origId != null){
			result = origId.compareTo(rhs.origId);
			if (result != 0)
					return result;
		}
		
		if(targetDate != null && rhs.targetDate != null){
			result = targetDate.compareTo(rhs.targetDate);
			if (result != 0)
					return result;
		}
			
		String ctA0310AValue = null;
		String ctA0310BValue = null;  
		String ctA0300AValue = null; 
		String ctA0300BValue = null; 
		String ctA0310CValue = null; 
		String ctA0310DValue = null; 
		String ctA0310FValue = null; 
		String ctA0310HValue = null; 

		String rhsA0310AValue = null;
		String rhsA0310BValue = null;
		String rhsA0300AValue = null;
		String rhsA0300BValue = null;
		String rhsA0310CValue = null;
		String rhsA0310DValue = null;
		String rhsA0310FValue = null;
		String rhsA0310HValue = null;

		int resultA0300A = 0;
		int resultA0300B = 0;
		int resultA0310A = 0;
		int resultA0310B = 0;
		int resultA0310C = 0;
		int resultA0310D = 0;
		int resultA0310F = 0;
		int resultA0310H = 0;

		// if the assessmentDetermination collection has items
		if(assessmentDetermination != null && !assessmentDetermination.isEmpty() )
		{
			// iterate over all of the assessmentDetermination items looking for a0310 and a0300 item codes.
			for(final AssessmentDetermination adItem : assessmentDetermination)
			{
				if("A0310A".equalsIgnoreCase(adItem.getQuestionCode()))
				{
					ctA0310AValue = adItem.getName();
				}
				else if("A0310B".equalsIgnoreCase(adItem.getQuestionCode()))
				{
					ctA0310BValue = adItem.getName();
				}
				else if("A0310C".equalsIgnoreCase(adItem.getQuestionCode()))
				{
					ctA0310CValue = adItem.getName();
				}
				else if("A0310D".equalsIgnoreCase(adItem.getQuestionCode()))
				{
					ctA0310DValue = adItem.getName();
				}
				else if("A0310F".equalsIgnoreCase(adItem.getQuestionCode()))
				{
					ctA0310FValue = adItem.getName();
				}
				else if("A0310H".equalsIgnoreCase(adItem.getQuestionCode()))
				{
					ctA0310HValue = adItem.getName();
				}
				else if("A0300A".equalsIgnoreCase(adItem.getQuestionCode()))
				{
					ctA0300AValue = adItem.getName();
				}
				else if("A0300B".equalsIgnoreCase(adItem.getQuestionCode()))
				{
					ctA0300BValue = adItem.getName();
				}
			}
		}

		
		if( rhs != null &&
				rhs.assessmentDetermination != null &&
				!rhs.assessmentDetermination.isEmpty()) {

			// iterate over all of the assessmentDetermination items looking for a0310 and a0300 item codes.
			for(final AssessmentDetermination adItem : rhs.assessmentDetermination)
			{
				if("A0310A".equalsIgnoreCase(adItem.getQuestionCode()))
				{
					rhsA0310AValue = adItem.getName();
				}
				else if("A0310B".equalsIgnoreCase(adItem.getQuestionCode()))
				{
					rhsA0310BValue = adItem.getName();
				}
				else if("A0310C".equalsIgnoreCase(adItem.getQuestionCode()))
				{
					rhsA0310CValue = adItem.getName();
				}
				else if("A0310D".equalsIgnoreCase(adItem.getQuestionCode()))
				{
					rhsA0310DValue = adItem.getName();
				}
				else if("A0310F".equalsIgnoreCase(adItem.getQuestionCode()))
				{
					rhsA0310FValue = adItem.getName();
				}
				else if("A0310H".equalsIgnoreCase(adItem.getQuestionCode()))
				{
					rhsA0310HValue = adItem.getName();
				}
				else if("A0300A".equalsIgnoreCase(adItem.getQuestionCode()))
				{
					rhsA0300AValue = adItem.getName();
				}
				else if("A0300B".equalsIgnoreCase(adItem.getQuestionCode()))
				{
					rhsA0300BValue = adItem.getName();
				}
			}
		}
		
		// A missing item on either side counts as equal.
		resultA0310A = ctA0310AValue != null && rhsA0310AValue != null ? ctA0310AValue.compareTo(rhsA0310AValue) : 0;
		resultA0310B = ctA0310BValue != null && rhsA0310BValue != null ? ctA0310BValue.compareTo(rhsA0310BValue) : 0;
		resultA0310C = ctA0310CValue != null && rhsA0310CValue != null ? ctA0310CValue.compareTo(rhsA0310CValue) : 0;
		resultA0310D = ctA0310DValue != null && rhsA0310DValue != null ? ctA0310DValue.compareTo(rhsA0310DValue) : 0;
		resultA0310F = ctA0310FValue != null && rhsA0310FValue != null ? ctA0310FValue.compareTo(rhsA0310FValue) : 0;
		resultA0310H = ctA0310HValue != null && rhsA0310HValue != null ? ctA0310HValue.compareTo(rhsA0310HValue) : 0;
		resultA0300A = ctA0300AValue != null && rhsA0300AValue != null ? ctA0300AValue.compareTo(rhsA0300AValue) : 0;
		resultA0300B = ctA0300BValue != null && rhsA0300BValue != null ? ctA0300BValue.compareTo(rhsA0300BValue) : 0;
		
		String thisProviderTypeAh = null;
		String rhsProviderTypeAh = null;
		
		// Only the first PROVIDER_TYPE history entry found is used. HashSet iteration order
		// decides which one that is when several exist.
		if(assessmentHistory != null && !assessmentHistory.isEmpty()) {
			for(final AssessmentHistory ah : assessmentHistory) {
				if("PROVIDER_TYPE".equalsIgnoreCase(ah.getQuestionCode())) {
					thisProviderTypeAh = ah.getName();
					break;
				}				
			}
		}
		
		if(rhs != null && rhs.assessmentHistory != null && !rhs.assessmentHistory.isEmpty()) {
			for(final AssessmentHistory ah : rhs.assessmentHistory) {
				if("PROVIDER_TYPE".equalsIgnoreCase(ah.getQuestionCode())) {
					rhsProviderTypeAh = ah.getName();
					break;
				}
			}
		}

		// A missing patient or provider leaves the provider part of the swing bed check false.
		final Provider currentProvider = patient != null ? (Provider) patient.getProvider() : null;
		final Provider rhsProvider = rhs.patient != null ? (Provider) rhs.patient.getProvider() : null;
		
		// Swing bed assessments: both topics have provider type "2", either in the
		// assessment history or on the patient's provider.
		boolean isSwingBed = ( "2".equals(thisProviderTypeAh) && "2".equals(rhsProviderTypeAh) ) || 
		                ( currentProvider != null && rhsProvider != null &&
		                  "2".equals(currentProvider.getProviderType()) && "2".equals(rhsProvider.getProviderType()) );
		
		// The first item that differs decides, in the order listed. A0310D is checked only for
		// swing bed, and A0300A/B only otherwise.
		if (isSwingBed) {
				result = firstNonZero(resultA0310A,
						 resultA0310B,
						 resultA0310C,
						 resultA0310D,
						 resultA0310F,
						 resultA0310H);
		}
		else {
				result = firstNonZero(resultA0310A,
						 resultA0310B,
						 resultA0310C,
						 resultA0310F,
						 resultA0310H,
						 resultA0300A,
						 resultA0300B);

		}

        return result;
	}

	// The first of the results that is not 0, or 0 when all are.
	private static int firstNonZero(final int... results) {
		for (final int result : results) {
			if (result != 0)
				return result;
		}
		return 0;
	}

	// Orders two determination sets by their sorted items, then by size.
	private static int compareDeterminations(final Set<AssessmentDetermination> lhs, final Set<AssessmentDetermination> rhs) {
		final Iterator<AssessmentDetermination> l = new TreeSet<AssessmentDetermination>(lhs).iterator();
		final Iterator<AssessmentDetermination> r = new TreeSet<AssessmentDetermination>(rhs).iterator();
		while (l.hasNext() && r.hasNext()) {
			final int c = l.next().compareTo(r.next());
			if (c != 0)
				return c;
		}
		return l.hasNext() ? 1 : (r.hasNext() ? -1 : 0);
	}


	// Retrieve the value for a given item ID from the answer collection for this topic.
	public String getAnswerValue(final String itemId) {
		// itemId must be non-null, which Assert enforces, and not blank, which throws
		// IllegalArgumentException. When nothing matches, the result is "" rather than null.
		Assert.isNotNull(itemId);

		if(StringUtils.isBlank(itemId))
			throw new java.lang.IllegalArgumentException("itemId cannot be an empty string.");
		
		String val = "";
		if(answers != null && !answers.isEmpty()) {
			for(final Answer ansItem : answers) {
				// Matching ignores case and stops at the first hit. Duplicate question codes
				// resolve in HashSet iteration order.
				if(StringUtils.equalsIgnoreCase(itemId, ansItem.getQuestionCode())) {
					val = ansItem.getName();
					break;
				}
			}
		}
		return val;
	}

	/**
	 * Same contract as getAnswerValue, applied to assessment determinations: a non-blank id,
	 * case-insensitive first match, and "" when absent.
	 */
	public String getAssessmentDeterminationValue(final String itemId) {
		Assert.isNotNull(itemId);
		
		if(StringUtils.isBlank(itemId))
			throw new java.lang.IllegalArgumentException("itemId cannot be an empty string.");
		
		String val = "";
		if(assessmentDetermination != null && !assessmentDetermination.isEmpty()) {
			for(final AssessmentDetermination adItem : assessmentDetermination) {
				if(StringUtils.equalsIgnoreCase(itemId, adItem.getQuestionCode())) {
					val = adItem.getName();
					break;
				}
			}
		}
		return val;
	}

	/**
	 * Same contract as getAnswerValue, applied to assessment history entries.
	 */
	public String getAssessmentHistoryValue(final String itemId) {
		Assert.isNotNull(itemId);
		
		if(StringUtils.isBlank(itemId))
			throw new java.lang.IllegalArgumentException("itemId cannot be an empty string.");
		
		String val = "";
		if(assessmentHistory != null && !assessmentHistory.isEmpty()) {
			for(final AssessmentHistory ahItem : assessmentHistory) {
				if(StringUtils.equalsIgnoreCase(itemId, ahItem.getQuestionCode())) {
					val = ahItem.getName();
					break;
				}
			}
		}
		return val;
	}
	
}
