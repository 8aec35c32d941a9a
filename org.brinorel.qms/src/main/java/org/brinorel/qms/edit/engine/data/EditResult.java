/*
 * Holds the list of validation errors from an edit run; setData replaces that list and needs a
 * List.
 */
package org.brinorel.qms.edit.engine.data;

import java.util.List;

import org.brinorel.qms.expression.engine.data.Result;

public class EditResult implements Result {
	
	private List editErrors = null;
	
	public EditResult(List errors) {
		editErrors = errors;
	}

	public void setData(Object data) {
		editErrors = (List) data;
	}
	
	public Object getData() {
		return editErrors;
	}
}
