/*
 * Contract for table data sources that return the list of codes for a topic name and version, a
 * table type and a value.
 */
package org.brinorel.qms.expression.engine.adapter;

import java.util.List;

import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

/**
 * Interface Tables class.
 */
public interface ITables {
	List<String> getCodes(String topicName, String topicVersion, String type,
			String value) throws ExpressionEngineException;
}
