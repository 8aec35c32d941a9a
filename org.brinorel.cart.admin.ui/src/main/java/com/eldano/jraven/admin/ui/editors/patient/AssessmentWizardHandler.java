/*
 * Opens the case wizard that fits the patient selected in a table. When MDS 2.0 support is on, a
 * dialog first picks the type. openAssessmentWizard turns the dialog's choice into mdsType and
 * then reads the first selected Patient. It stores that patient's provider facility state code in
 * the current perspective's session as "visibleState" and opens the chosen wizard in a
 * CaseWizardDialog. With no row selected it shows an error instead.
 */
package com.eldano.jraven.admin.ui.editors.patient;

import java.text.MessageFormat;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPartSite;
import org.brinorel.cart.admin.ui.Messages;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.topic.ui.dialog.MDSTypeDialog;
import org.brinorel.cart.topic.ui.wizard.CaseWizard;
import org.brinorel.cart.topic.ui.wizard.CaseWizard20;
import org.brinorel.cart.topic.ui.wizard.CaseWizard20SB;
import org.brinorel.cart.topic.ui.wizard.CaseWizardDialog;
import org.brinorel.qms.security.manager.EnableMDS20Support;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PerspectiveUtils;

public class AssessmentWizardHandler
{
	/**
	 * Supplies the shell for every dialog and the workbench passed to each wizard's init.
	 */
	private IWorkbenchPartSite site = null;
	/**
	 * Its selection must hold Patient elements, because the first element is cast to Patient.
	 */
	private TableViewer tv = null;
	
	public AssessmentWizardHandler(IWorkbenchPartSite site, TableViewer viewer)
	{
		this.site = site;
		this.tv = viewer;
	}
	
	public void openAssessmentWizard()
	{
		Shell shell = site.getShell();
		// Kept when MDS 2.0 support is off, or when the dialog returns an action other than 0 to
		// 2, so the mdsType 3 branch runs.
		int mdsType = 3;
		
		if (EnableMDS20Support.getMDS20Support())
		{
			MDSTypeDialog mdsDialog = new MDSTypeDialog();
			// A false return ends the method with no wizard and no change to the session.
			if (!mdsDialog.open(shell))
				return;
			
			int action = mdsDialog.getAction();
			// Maps action 0 to 0, 1 to 2 and 2 to 3. With 0, neither branch below matches, so no
			// wizard opens.
			switch (action)
			{
				case 0:
					mdsType = 0;
					break;
					
				case 1:
					mdsType = 2;
					break;
					
				case 2:
					mdsType = 3;
					break;
			}
		}
		
		// The session is looked up by the current perspective id, so "visibleState" is written to
		// that perspective's session.
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		// Counted once for both branches. Only the first selected element is used, even when
		// several rows are selected.
		int tblVwrSelectionCnt = tv.getTable().getSelectionCount();
		
		if (mdsType == 3)
		{
			if (tblVwrSelectionCnt > 0)
			{
				IStructuredSelection ssel = (IStructuredSelection)tv.getSelection();
				Patient selectedResident = (Patient)ssel.getFirstElement();
				
				// Written before the wizard is created, so the value is already in the session
				// while the wizard runs.
				session.setAttribute("visibleState", selectedResident.getProvider().getFacilityStateCode());
												
				CaseWizard wiz = new CaseWizard();
				wiz.init(site.getWorkbenchWindow().getWorkbench(), ssel);
				CaseWizardDialog dialog = new CaseWizardDialog(shell, wiz);
				
				dialog.open();
			}
			
			else
				MessageDialog.openError(shell, "Error(s)", MessageFormat.format(Messages.getString("AdminUI.select_error"),  //$NON-NLS-1$
																			"Patient"));  //$NON-NLS-1$
		}
		
		if (mdsType == 2)
		{
			if (tblVwrSelectionCnt > 0)
			{
				IStructuredSelection ssel = (IStructuredSelection)tv.getSelection();
				Patient selectedResident = (Patient)ssel.getFirstElement();
				// The same provider also picks between the two MDS 2.0 wizards below.
				Provider selectedResidentProv = (Provider)selectedResident.getProvider();
				
				session.setAttribute("visibleState", selectedResidentProv.getFacilityStateCode());
				
				// Provider type "2" uses the MDS 2.0 SB wizard.
				if (StringUtils.equals("2", selectedResidentProv.getProviderType()))
				{
					CaseWizard20SB wiz = new CaseWizard20SB();
					// Casts to the concrete StructuredSelection class, while the mdsType 3 branch
					// only needs IStructuredSelection.
					wiz.init(site.getWorkbenchWindow().getWorkbench(), (StructuredSelection)tv.getSelection());
					CaseWizardDialog dialog = new CaseWizardDialog(shell, wiz);
					
					dialog.open();	
				}
				
				// All other provider types use the MDS 2.0 wizard.
				else
				{
					CaseWizard20 wiz = new CaseWizard20();
					wiz.init(site.getWorkbenchWindow().getWorkbench(), (StructuredSelection)tv.getSelection());
					CaseWizardDialog dialog = new CaseWizardDialog(shell, wiz);
					
					dialog.open();
				}
			}
			
			else
				MessageDialog.openError(shell, "Error", MessageFormat.format(Messages.getString("AdminUI.select_error"),  //$NON-NLS-1$
				                                                            "Patient"));  //$NON-NLS-1$
		}		
	}
}
