/*
 * Sets up the inherited model resource factory with the shared topic factory instance.
 */
package org.brinorel.qms.topic.util;

import org.brinorel.qms.expression.util.ModelResourceFactory;
import org.brinorel.qms.topic.TopicFactory;

/**
 * Reads and writes topics.
 */
public class TopicResourceFactoryImpl extends ModelResourceFactory {

	public TopicResourceFactoryImpl() {
		super(TopicFactory.eINSTANCE);
	}
}
