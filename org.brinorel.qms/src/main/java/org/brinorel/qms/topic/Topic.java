package org.brinorel.qms.topic;

import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.entity.demographic.Demographic;
import org.eclipse.emf.common.util.EList;

/**
 * An assessment form of a time period: its questions, its demographic record and the rules whose measures it
 * shows.
 */
public interface Topic extends Model {
	String getVersion();

	void setVersion(String value);

	String getStatus();

	void setStatus(String value);

	Demographic getDemographic();

	void setDemographic(Demographic value);

	EList<Rule> getRule();
}
