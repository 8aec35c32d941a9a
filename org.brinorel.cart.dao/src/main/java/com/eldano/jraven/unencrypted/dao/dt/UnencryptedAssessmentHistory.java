/*
 * Holds one assessment history row as a bean of four text values and a Topic, sortable by its text
 * keys.
 */
package com.eldano.jraven.unencrypted.dao.dt;

import java.io.Serializable;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.brinorel.cart.dao.dt.Topic;

/**
 * A row of the assessment_history table read as plain text, to encrypt the values an older version stored unencrypted.
 */
public class UnencryptedAssessmentHistory implements Comparable<UnencryptedAssessmentHistory>, Serializable {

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
	 * Orders by questionCode, then name, then id, using String order with null before any value;
	 * topic is never compared. For (Q1, Alpha, 7) against (Q1, Beta, 3), the names decide and the
	 * result is negative. A null rhs throws NullPointerException, and rows equal on all three keys
	 * compare as 0.
	 */
	public int compareTo(UnencryptedAssessmentHistory rhs) {
		return new CompareToBuilder().append(this.questionCode, rhs.questionCode).append(this.name, rhs.name).append(this.id, rhs.id).toComparison();
	}
}
