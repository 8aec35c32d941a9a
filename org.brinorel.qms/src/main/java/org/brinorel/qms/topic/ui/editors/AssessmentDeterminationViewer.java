package org.brinorel.qms.topic.ui.editors;

import org.brinorel.qms.module.request.IModuleRequest;
import org.brinorel.qms.ui.util.WidgetToolkit;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;

/**
 * Shows the reason for assessment of the topic of the current module, and the rules of the topic
 * with the result of their measures. Nothing shown can be changed.
 */
public class AssessmentDeterminationViewer extends DemographicsViewer {

	/**
	 * @param parent the editor of the topic
	 */
	public AssessmentDeterminationViewer(IEditorPart parent) {
		super(parent);
	}

	@Override
	protected Composite createDemographicsGroup(IModuleRequest moduleRequest, Composite parent, IWidgetSettings settings) {
		return createAssessmentDeterminationGroup(moduleRequest, parent, settings);
	}

	/**
	 * Builds the group of the reason for assessment; empty by default.
	 * @param moduleRequest the request of the module shown
	 * @param parent the parent
	 * @param settings the look of the controls
	 * @return the group
	 */
	protected Composite createAssessmentDeterminationGroup(IModuleRequest moduleRequest, Composite parent,
			IWidgetSettings settings) {
		Composite group = WidgetToolkit.createGroup(parent, "", 4, SWT.FILL); //$NON-NLS-1$
		settings.setupControl(group);
		return group;
	}
}
