package org.brinorel.qms.topic.engine;

import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.lookup.execeptions.QMSLookupException;
import org.brinorel.qms.topic.Topic;
import org.brinorel.qms.topic.exception.TopicException;

/**
 * Maps a topic model to the record an application keeps of it, and back.
 */
public interface ITopicMapper {

	/**
	 * Fills the topic model with the answers and demographic data of its record.
	 */
	Topic mapDAOToTopicModel(Model model) throws TopicException, QMSLookupException;

	/**
	 * @return the record of the topic model
	 */
	Object mapTopicModelToDAO(Model model) throws TopicException;

	/**
	 * Maps the topic model to its record and saves the record when asked to.
	 */
	void mapTopicModelToDAO(Model model, boolean doSave) throws TopicException;

	/**
	 * Takes a record of the kind mapTopicModelToDAO(Model) returns; the editor page's save passes
	 * true.
	 */
	void saveTopic(Object record, boolean doSave) throws TopicException;
}
