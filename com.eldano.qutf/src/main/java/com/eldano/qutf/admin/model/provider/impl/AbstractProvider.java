/*
 * Gives provider classes one ordering built only from IProvider getters.
 */
package com.eldano.qutf.admin.model.provider.impl;

import org.apache.commons.lang.builder.CompareToBuilder;

import com.eldano.qutf.admin.model.provider.IProvider;

/**
 * Orders providers by facility name, state code and facility id.
 */
public abstract class AbstractProvider implements IProvider {

	/**
	 * CompareToBuilder puts null before non-null; a null rhs throws NullPointerException.
	 */
	public int compareTo(IProvider rhs) {
		return new CompareToBuilder().append(getFacilityName(), rhs.getFacilityName())
				.append(getFacilityStateCode(), rhs.getFacilityStateCode()).append(getFacilityId(), rhs.getFacilityId())
				.toComparison();
	}
}
