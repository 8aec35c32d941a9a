package org.brinorel.cart.dao.dt;

import java.io.Serializable;

import org.apache.commons.lang.builder.CompareToBuilder;

/**
 * The value a resident or facility item (qcode: its column name) had when the assessment (topic) was made; name and description are stored encrypted.
 */
public class AssessmentHistory implements Comparable<AssessmentHistory>, Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String questionCode;

	private String name;

	private String description;

	private Topic topic;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getQuestionCode() {
		return questionCode;
	}

	public void setQuestionCode(String questionCode) {
		this.questionCode = questionCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Topic getTopic() {
		return topic;
	}

	public void setTopic(Topic topic) {
		this.topic = topic;
	}

	/**
	 * Orders by question code, name, description, then id, with nulls first. Topic plays no part,
	 * so entries order by their stored values alone.
	 */
	public int compareTo(AssessmentHistory rhs) {
		return new CompareToBuilder().append(this.questionCode, rhs.questionCode).append(this.name, rhs.name).append(this.description, rhs.description).append(this.id, rhs.id).toComparison();
	}

	/**
	 * @return a copy without id, to be added to another topic
	 */
	@Override
	public Object clone() {
		// Id and topic stay null, so two copies with equal code, name and description compare as
		// 0.
		AssessmentHistory copy = new AssessmentHistory();
		copy.setQuestionCode(this.questionCode);
		copy.setName(this.name);
		copy.setDescription(this.description);
		return copy;
	}
}
