package com.eldano.importexport.code;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of writing an assessment to a file: where it was written and the values that did not
 * fit their fields.
 */
public class ExportReturnResult {

	private String location;

	/**
	 * Starts as an empty list, and the getter returns the list itself, so additions made through
	 * it are kept.
	 */
	private List<String> lengthErrors = new ArrayList<String>();

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public List<String> getLengthErrors() {
		return lengthErrors;
	}

	public void setLengthErrors(ArrayList<String> lengthErrors) {
		this.lengthErrors = lengthErrors;
	}
}
