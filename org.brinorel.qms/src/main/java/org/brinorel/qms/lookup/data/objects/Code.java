package org.brinorel.qms.lookup.data.objects;

/**
 * A code of a lookup table with its description.
 */
public class Code {

	private final String code;

	private final String description;

	/**
	 * DataLookupObjectFactory builds one from a code and its description in a lookup table file.
	 */
	public Code(String code, String description) {
		this.code = code;
		this.description = description;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
}
