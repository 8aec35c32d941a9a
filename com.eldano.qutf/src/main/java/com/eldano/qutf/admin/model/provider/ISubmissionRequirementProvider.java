package com.eldano.qutf.admin.model.provider;

/**
 * A provider that knows its submission requirement.
 */
public interface ISubmissionRequirementProvider {

	String getSubmissionRequirement();
}
