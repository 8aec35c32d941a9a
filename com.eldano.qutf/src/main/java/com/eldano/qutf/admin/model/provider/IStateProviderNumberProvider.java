package com.eldano.qutf.admin.model.provider;

/**
 * A provider that knows the number the state gives it.
 */
public interface IStateProviderNumberProvider {

	String getFacilityStateProviderNumber();
}
