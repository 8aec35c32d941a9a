/*
 * Holds one answer row, identified by its question code and grid row. compareTo gives a total
 * order over every field, so a sorted collection lists the answers of one question by row. clone
 * builds an unsaved copy with every field but the id.
 */
package org.brinorel.cart.dao.dt;

import java.io.Serializable;

import org.apache.commons.lang.builder.CompareToBuilder;

/**
 * One answer of an assessment (topic) to an item; grid items give one answer per row.
 */
public class Answer implements Comparable<Answer>, Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String questionCode;

	private String name;

	private String description;

	/**
	 * A primitive, so an answer whose row was never set has row 0. That sorts it before row 1 of
	 * the same question.
	 */
	private int rowId;

	private String parentQuestionCode;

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

	public int getRowId() {
		return rowId;
	}

	public void setRowId(int rowId) {
		this.rowId = rowId;
	}

	public String getParentQuestionCode() {
		return parentQuestionCode;
	}

	public void setParentQuestionCode(String parentQuestionCode) {
		this.parentQuestionCode = parentQuestionCode;
	}

	/**
	 * Compares questionCode first, then rowId, parentQuestionCode, name, description and id, and
	 * CompareToBuilder sorts a null before any non-null value. For example, two answers to
	 * question "A" with rows 2 and 1 sort as row 1, then row 2. Two copies with the same content
	 * and both ids null compare as 0, so a TreeSet keeps only one of them.
	 */
	public int compareTo(Answer rhs) {
		return new CompareToBuilder().append(this.questionCode, rhs.questionCode).append(this.rowId, rhs.rowId).append(this.parentQuestionCode, rhs.parentQuestionCode).append(this.name, rhs.name).append(this.description, rhs.description).append(this.id, rhs.id).toComparison();
	}

	/**
	 * @return a copy without id, to be added to another topic
	 */
	@Override
	public Object clone() {
		// Builds a fresh Answer instead of calling super.clone, so only the fields copied below
		// carry over. The id stays null, and any field added to the class must also be copied
		// here.
		Answer copy = new Answer();
		copy.setQuestionCode(this.questionCode);
		copy.setName(this.name);
		copy.setDescription(this.description);
		copy.setRowId(this.rowId);
		copy.setParentQuestionCode(this.parentQuestionCode);
		return copy;
	}
}
