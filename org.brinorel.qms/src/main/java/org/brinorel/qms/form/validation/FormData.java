package org.brinorel.qms.form.validation;

import org.brinorel.qms.expression.engine.data.SingleData;

/**
 * The value of a form field handed to validation. A field that is not validated itself still gives its value to the
 * rules of the other fields.
 */
public class FormData {

	private final SingleData data;

	/**
	 * When false, the value still goes into the context, but the field's item is skipped.
	 */
	private final boolean validate;

	public FormData(SingleData data) {
		this(data, true);
	}

	/**
	 * @param validate whether the errors of the field itself are reported
	 */
	public FormData(SingleData data, boolean validate) {
		this.data = data;
		this.validate = validate;
	}

	public SingleData getData() {
		return data;
	}

	public boolean isValidate() {
		return validate;
	}
}
