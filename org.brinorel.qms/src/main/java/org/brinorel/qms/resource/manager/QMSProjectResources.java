package org.brinorel.qms.resource.manager;

import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.measure.Measures;
import org.brinorel.qms.topic.Topic;

/**
 * The artifacts loaded for a topic (topic, skip, edit and measure rules) or for a form (model, edit and skip rules).
 */
public class QMSProjectResources {

	/**
	 * A topic's resources leave model null, and a form's leave topic and measure null. Any rule
	 * the project lacks also stays null.
	 */
	private Topic topic;

	private Model model;

	/**
	 * The skip and edit rules have their own Topic types, hence the full names.
	 */
	private org.brinorel.qms.skip.Topic skip;

	private org.brinorel.qms.edit.Topic edit;

	private Measures measure;

	public Topic getTopic() {
		return topic;
	}

	public void setTopic(Topic topic) {
		this.topic = topic;
	}

	public Model getModel() {
		return model;
	}

	public void setModel(Model model) {
		this.model = model;
	}

	public org.brinorel.qms.skip.Topic getSkip() {
		return skip;
	}

	public void setSkip(org.brinorel.qms.skip.Topic skip) {
		this.skip = skip;
	}

	public org.brinorel.qms.edit.Topic getEdit() {
		return edit;
	}

	public void setEdit(org.brinorel.qms.edit.Topic edit) {
		this.edit = edit;
	}

	public Measures getMeasure() {
		return measure;
	}

	public void setMeasure(Measures measure) {
		this.measure = measure;
	}
}
