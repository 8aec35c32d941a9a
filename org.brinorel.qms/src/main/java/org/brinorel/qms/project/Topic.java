package org.brinorel.qms.project;

import org.eclipse.emf.ecore.EObject;

/**
 * A topic of a time period. A core topic is loaded from the project's artifacts; the others come from the
 * workspace.
 */
public interface Topic extends EObject {
	String getName();

	String getLocation();

	boolean isCore();

	boolean isPersistable();

	Skip getSkip();

	Edit getEdit();

	Measure getMeasure();
}
