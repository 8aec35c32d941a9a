package org.brinorel.qms.search.util;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * One condition of a search: a field, an operator and a value. A criterion offered on a search form also carries
 * its label, the operators to choose from, the providers of its choices, its display type and the name of the form
 * item it stands for.
 */
public class SearchCriteria {

	private String fieldName;

	private String label;

	private Operator[] operators;

	private IStructuredContentProvider contentProvider;

	private ILabelProvider labelProvider;

	private int displayType;

	private String formName;

	/**
	 * op and value hold what the user entered; the other fields describe how the form offers the
	 * criterion. A null op is searched as equality.
	 */
	private Operator op;

	/**
	 * A null value puts no restriction on the search.
	 */
	private Object value;

	/**
	 * Leaves every field null or zero; only fieldName, op and value have setters.
	 */
	public SearchCriteria() {
	}

	public SearchCriteria(String fieldName, String label, Operator[] operators, IStructuredContentProvider contentProvider,
			ILabelProvider labelProvider, int displayType) {
		// Leaves formName null when the criterion stands for no form item.
		this(fieldName, label, operators, contentProvider, labelProvider, displayType, null);
	}

	public SearchCriteria(String fieldName, String label, Operator[] operators, IStructuredContentProvider contentProvider,
			ILabelProvider labelProvider, int displayType, String formName) {
		this.fieldName = fieldName;
		this.label = label;
		this.operators = operators;
		this.contentProvider = contentProvider;
		this.labelProvider = labelProvider;
		this.displayType = displayType;
		this.formName = formName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getLabel() {
		return label;
	}

	public Operator[] getOperators() {
		return operators;
	}

	public IStructuredContentProvider getContentProvider() {
		return contentProvider;
	}

	public ILabelProvider getLabelProvider() {
		return labelProvider;
	}

	public int getDisplayType() {
		return displayType;
	}

	public String getFormName() {
		return formName;
	}

	public Operator getOp() {
		return op;
	}

	public void setOp(Operator op) {
		this.op = op;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
