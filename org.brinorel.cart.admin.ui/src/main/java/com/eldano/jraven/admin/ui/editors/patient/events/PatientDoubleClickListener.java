/*
 * Opens the assessment wizard on a double-click, but only when the event's source is the viewer
 * given to the constructor. Null events, null sources and events from other viewers are ignored.
 */
package com.eldano.jraven.admin.ui.editors.patient.events;

import com.eldano.jraven.admin.ui.editors.patient.AssessmentWizardHandler;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.ui.IWorkbenchPartSite;

public class PatientDoubleClickListener implements IDoubleClickListener
{
	private IWorkbenchPartSite site = null;
	private TableViewer tv = null;
	
	public PatientDoubleClickListener(IWorkbenchPartSite site, TableViewer tv)
	{
		this.site = site;
		this.tv = tv;
	}
	
	public void doubleClick(DoubleClickEvent event)
	{
		if (event != null)
		{
			if (event.getSource() != null)
			{
				if (event.getSource().equals(tv))
				{
					// A new handler is built for each double-click from the stored site and
					// viewer.
					AssessmentWizardHandler awh = new AssessmentWizardHandler(site, tv);
					awh.openAssessmentWizard();
				}
			}
		}	
	}
}
