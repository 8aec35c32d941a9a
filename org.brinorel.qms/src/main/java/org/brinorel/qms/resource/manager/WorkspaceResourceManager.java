/*
 * Finds a topic in the workspace project by name and time period, then loads its topic file and
 * whichever skip, edit and measure rule files the project lists for it into one
 * QMSProjectResources, each through its own EMF resource factory. The name stored by setProject is
 * used both for the lookup and for building every file path.
 */
package org.brinorel.qms.resource.manager;

import java.io.IOException;
import java.util.Date;

import org.brinorel.qms.edit.util.EditResourceFactoryImpl;
import org.brinorel.qms.measure.util.MeasureResourceFactoryImpl;
import org.brinorel.qms.project.Topic;
import org.brinorel.qms.skip.util.SkipResourceFactoryImpl;
import org.brinorel.qms.topic.util.TopicResourceFactoryImpl;
import org.brinorel.qms.util.ProjectUtils;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * Loads the topics the user made, from the workspace project of the application
 * ({@link ProjectUtils#getWorkspaceProject(String)}).
 */
public class WorkspaceResourceManager {

	private String projectName;

	public void setProject(String name) {
		projectName = name;
	}

	/**
	 * @return the topic and its rules, or null when the workspace project has no such topic
	 */
	public QMSProjectResources loadTopicResources(String topicName, Date startDate, Date endDate) throws IOException {
		Topic projectTopic = ProjectUtils.findTopicInProjectByDate(ProjectUtils.getWorkspaceProject(projectName), topicName,
				startDate, endDate);
		if (projectTopic == null) {
			return null;
		}
		QMSProjectResources pr = new QMSProjectResources();
		pr.setTopic(((org.brinorel.qms.topic.DocumentRoot) load(new TopicResourceFactoryImpl(), projectTopic.getLocation())).getTopic());
		// Rule files are optional: when the project lists none, that field of the result stays
		// null.
		if (projectTopic.getSkip() != null) {
			pr.setSkip(((org.brinorel.qms.skip.DocumentRoot) load(new SkipResourceFactoryImpl(), projectTopic.getSkip().getLocation())).getTopic());
		}
		if (projectTopic.getEdit() != null) {
			pr.setEdit(((org.brinorel.qms.edit.DocumentRoot) load(new EditResourceFactoryImpl(), projectTopic.getEdit().getLocation())).getTopic());
		}
		if (projectTopic.getMeasure() != null) {
			pr.setMeasure(((org.brinorel.qms.measure.DocumentRoot) load(new MeasureResourceFactoryImpl(), projectTopic.getMeasure().getLocation())).getTopic());
		}
		return pr;
	}

	private EObject load(Resource.Factory factory, String location) throws IOException {
		// The location is appended directly to the workspace project's path.
		Resource resource = factory.createResource(URI.createFileURI(ProjectUtils.getWorkspaceProjectPath(projectName) + location));
		resource.load(null);
		// Each file's first root object is a document root; the callers above cast it and take its
		// topic. A file with no contents throws here.
		return resource.getContents().get(0);
	}
}
