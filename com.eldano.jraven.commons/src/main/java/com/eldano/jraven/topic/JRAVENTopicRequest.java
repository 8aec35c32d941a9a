/*
 * Carries per-request state for topic handling as plain fields with getters and setters: mode, all
 * assessments, a database pojo, mapper, demographic and patient. Every field starts null and
 * setters store references unchecked, so callers must set what they later read.
 */
package com.eldano.jraven.topic;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.brinorel.cart.dao.dt.Measure;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.qms.entity.demographic.Demographic;
import org.brinorel.qms.module.request.TopicRequest;
import org.brinorel.qms.topic.engine.ITopicMapper;

public class JRAVENTopicRequest extends TopicRequest {
	
	
	public enum Mode {
		ADD, EDIT, SEARCH_EDIT, SEARCH_CORRECTION
	}
	
	private Mode mode = null;
	private Topic[] topicPojos = null;
	private Object dbPojo = null;
	private ITopicMapper topicMapper = null;
	private Demographic demographic = null;
	private Patient patient = null;
	
	public Topic[] getAllAssessments() {
		return topicPojos;
	}
	public void setAllAssessments(Topic[] allAssessments) {
		this.topicPojos = allAssessments;
	}
	
	/**
	 * Collects measure names in the set's iteration order; a topic with no measures gives an empty
	 * list, and a null set throws NullPointerException at size().
	 */
	public List<String> getAssessmentMeasures(Topic topic) {
		Set<Measure> measures = topic.getMeasures();
		List<String> rules = new ArrayList<String>(measures.size());
		for (Measure m : measures) {
			rules.add(m.getName());
		}
		return rules;
	}
	public Demographic getDemographic() {
		return demographic;
	}
	public void setDemographic(Demographic demographic) {
		this.demographic = demographic;
	}
	public Mode getMode() {
		return mode;
	}
	public void setMode(Mode mode) {
		this.mode = mode;
	}
	public Patient getPatient() {
		return patient;
	}
	public void setPatient(Patient patient) {
		this.patient = patient;
	}
	public ITopicMapper getTopicMapper() {
		return topicMapper;
	}
	public void setTopicMapper(ITopicMapper topicMapper) {
		this.topicMapper = topicMapper;
	}
	/**
	 * Returns dbPojo as Object, not the topicPojos array behind getAllAssessments.
	 */
	public Object getTopicPojo() {
		return dbPojo;
	}
	public void setTopicPojo(Object dbTopic) {
		this.dbPojo = dbTopic;
	}	
}
