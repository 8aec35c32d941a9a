package org.brinorel.qms.edit.engine.data;

/**
 * An error an edit rule or form validation found: its code, the item it is about, its message and its severity
 * (0 info, 1 warning, 2 fatal).
 */
public class ValidationError {

	private String code;

	/**
	 * Null until set.
	 */
	private String item;

	private String message;

	/**
	 * 0 info, 1 warning, 2 fatal, as the Severity values; 0 until set.
	 */
	private int severity;

	public ValidationError(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getSeverity() {
		return severity;
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}
}
