package org.brinorel.qms.module;

import org.brinorel.qms.expression.core.engine.ExpressionService;
import org.brinorel.qms.module.request.IModuleRequest;
import org.brinorel.qms.module.request.TopicRequest;
import org.brinorel.qms.resource.manager.IResourceManager;
import org.brinorel.qms.resource.manager.QMSProjectResources;
import org.brinorel.qms.topic.Topic;
import org.brinorel.qms.util.SessionUtils;
import org.brinorel.qms.view.handlers.ModelContext;

/**
 * Runs a topic: loads the topic of the request with its rules from the project, and starts the expression service
 * on the rules.
 */
public class TopicManager {

	private final TopicRequest request;

	private final QMSProjectResources resources;

	private final ModelContext modelContext = new ModelContext();

	/**
	 * Each manager owns its own expression service, which stop() shuts down.
	 */
	private final ExpressionService expressionService = new ExpressionService();

	/**
	 * @throws Exception when the topic cannot be loaded
	 */
	public TopicManager(TopicRequest request) throws Exception {
		this.request = request;
		IResourceManager manager = SessionUtils.getResourceManager();
		if (manager == null) {
			throw new IllegalStateException("No resource manager for the topic " + request.getModuleId()); //$NON-NLS-1$
		}
		// Loading runs in the constructor, so when it throws, no manager is registered for the
		// request.
		resources = manager.loadTopicResources(request.getModuleId(), request.getStartDate(), request.getEndDate());
		if (resources.getTopic() != null) {
			// item sets share the file of their topic: the topic is named after the item set requested
			resources.getTopic().setName(request.getModuleId());
		}
		// Each rule kind is set only when the project defines it; for example, a topic without
		// measures leaves the service with no Measure resource.
		if (resources.getSkip() != null) {
			expressionService.setResource(ExpressionService.Type.Skip, resources.getSkip());
		}
		if (resources.getEdit() != null) {
			expressionService.setResource(ExpressionService.Type.Edit, resources.getEdit());
		}
		if (resources.getMeasure() != null) {
			expressionService.setResource(ExpressionService.Type.Measure, resources.getMeasure());
		}
	}

	public Topic getModel() {
		return resources.getTopic();
	}

	public IModuleRequest getModuleRequest() {
		return request;
	}

	public ModelContext getModelContext() {
		return modelContext;
	}

	public QMSProjectResources getResources() {
		return resources;
	}

	public ExpressionService getExpressionService() {
		return expressionService;
	}

	/**
	 * Stops the expression service.
	 */
	public void stop() {
		// Only the expression service is shut down; the loaded resources stay reachable through
		// getResources().
		expressionService.shutdown();
	}
}
