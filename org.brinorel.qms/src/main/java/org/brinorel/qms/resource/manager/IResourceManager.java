package org.brinorel.qms.resource.manager;

import java.util.Date;

import org.brinorel.qms.project.Model;
import org.brinorel.qms.project.Topic;

/**
 * Loads the artifacts of an application's project: a topic with its skip, edit and measure rules, or a form with its
 * edit and skip rules. An application contributes its resource manager as {@link org.brinorel.qms.util.SessionUtils}
 * describes.
 */
public interface IResourceManager {

	/**
	 * @param topicName the topic name
	 * @param startDate the first day of the topic's time period
	 * @param endDate the last day of the topic's time period
	 * @return the topic and its rules
	 */
	QMSProjectResources loadTopicResources(String topicName, Date startDate, Date endDate) throws Exception;

	/**
	 * @param modelName the name of a form of the project
	 * @return the form and its rules
	 */
	QMSProjectResources loadModelResources(String modelName) throws Exception;

	/**
	 * Writes empty artifacts for a topic whose files do not exist yet.
	 */
	void createTopicResources(Topic projectTopic);

	/**
	 * Writes empty artifacts for a form whose files do not exist yet.
	 */
	void createModelResources(Model projectModel);

	/**
	 * Names the project that later loads read from.
	 */
	void setProject(String name);

	/**
	 * Counterpart of loadModelResources, for the same form name.
	 */
	void unloadModelResources(String modelName);

	/**
	 * Counterpart of loadTopicResources, for the same topic name and dates.
	 */
	void unloadTopicResources(String topicName, Date startDate, Date endDate);
}
