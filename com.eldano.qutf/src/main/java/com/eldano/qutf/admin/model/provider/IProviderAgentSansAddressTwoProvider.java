package com.eldano.qutf.admin.model.provider;

/**
 * A provider that knows the agent that submits for it (one address line).
 */
public interface IProviderAgentSansAddressTwoProvider {

	String getAgentName();

	String getAgentFederalTaxId();

	String getAgentContactPersonName();

	String getAgentAddress1();

	String getAgentZipCode();

	String getAgentCity();

	String getAgentStateCode();

	String getAgentContactPersonPhoneNumber();

	String getAgentContactPersonPhoneExtension();
}
