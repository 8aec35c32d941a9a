package org.brinorel.qms.module.request;

import java.util.Date;
import java.util.List;

import org.brinorel.qms.topic.engine.ITopicMapper;

/**
 * A request to run a topic of a project: the topic's name, its time period, the measures chosen for it and the
 * mapper between the topic and its record.
 */
public abstract class TopicRequest implements IModuleRequest {

	private String projectName;

	private String moduleId;

	private String perspectiveId;

	private List<String> measures;

	/**
	 * May be null; it is passed to the resource manager as it is when the topic loads.
	 */
	private Date startDate;

	private Date endDate;

	/**
	 * False until set.
	 */
	private boolean persistable;

	/**
	 * @return the mapper between the topic model and its record
	 */
	public abstract ITopicMapper getTopicMapper();

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	/**
	 * TopicManager also renames the loaded topic to this id.
	 */
	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getPerspectiveId() {
		return perspectiveId;
	}

	public void setPerspectiveId(String perspectiveId) {
		this.perspectiveId = perspectiveId;
	}

	public List<String> getMeasures() {
		return measures;
	}

	public void setMeasures(List<String> measures) {
		this.measures = measures;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public boolean isPersistable() {
		return persistable;
	}

	public void setPersistable(boolean persistable) {
		this.persistable = persistable;
	}
}
