package org.brinorel.qms.project;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * An application's project: its forms and, per time period, its topics. The locations of the artifacts are
 * relative to the project's artifacts folder.
 */
public interface Project extends EObject {
	String getName();

	EList<Model> getModel();

	EList<TimePeriod> getTimePeriod();
}
