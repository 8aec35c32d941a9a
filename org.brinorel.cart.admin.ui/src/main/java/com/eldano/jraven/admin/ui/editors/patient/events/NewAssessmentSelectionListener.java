/*
 * Handles the new-assessment control. If the patient editor has unsaved changes, it asks whether
 * to save, discard or cancel. It then hands the editor's site and table viewer to
 * AssessmentWizardHandler to open the wizard. Cancelling the prompt, or cancelling the save
 * through its monitor, stops before the wizard opens.
 */
package com.eldano.jraven.admin.ui.editors.patient.events;

import com.eldano.jraven.admin.ui.editors.patient.AssessmentWizardHandler;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.brinorel.cart.admin.ui.editors.PatientEditor;
import org.brinorel.cart.dao.dt.Patient;

public class NewAssessmentSelectionListener extends SelectionAdapter
{
	private PatientEditor patEditor = null;
	
	public NewAssessmentSelectionListener(PatientEditor pEditor) 
	{
		this.patEditor = pEditor;
	}
	
	public void widgetSelected(SelectionEvent e)
	{
		TableViewer tv = patEditor.getTableViewer();
		
		if (patEditor.isDirty())
		{
			int dp = patEditor.showDirtyConfirmDialog();
			
			// 0 = save, 1 = discard changes, anything else = cancel
			if (dp == 0)
			{
				// The dialog is not opened here; its monitor goes to doSave, and its cancel flag
				// is checked next.
				ProgressMonitorDialog pmd =
					new ProgressMonitorDialog(patEditor.getEditorSite().getShell());
				patEditor.doSave(pmd.getProgressMonitor());
				
				if (pmd.getProgressMonitor().isCanceled())
					return;
			}
			
			else if (dp == 1)
			{
				// Discarding reloads the selected row and clears the dirty flag. With no row
				// selected, the flag stays set and the wizard still opens.
				if (tv.getTable().getSelectionCount() > 0)
				{
					IStructuredSelection ssel = (IStructuredSelection)tv.getSelection(); 
					Patient resident = (Patient)ssel.getFirstElement();
					patEditor.reselectRow(resident);					
					patEditor.setDirty(false);
				}
			}
			
			else
				return;
		}
		
		AssessmentWizardHandler aw = new AssessmentWizardHandler(patEditor.getSite(), tv);	
		aw.openAssessmentWizard();
	}
}
