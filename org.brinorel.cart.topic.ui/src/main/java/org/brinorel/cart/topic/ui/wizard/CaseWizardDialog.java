package org.brinorel.cart.topic.ui.wizard;

import com.eldano.jraven.topic.JRAVENTopicRequest;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.brinorel.cart.dao.dt.Topic;

/**
 * Wizard dialog that performs duplicate checks and other additional validation.
 */
public class CaseWizardDialog extends WizardDialog {
	
	/**
	 * Built while the field is set up, before the constructor body, so the shell may not exist
	 * yet; the parent shell is used in that case.
	 */
	final MessageBox messageBox = new MessageBox(getShell() != null ? getShell() : getParentShell(), SWT.ICON_ERROR);
	
	public CaseWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}

	@Override
	protected void finishPressed() {
		// This check also saves the page when it passes, so the save runs before the duplicate and
		// status checks below.
		if(!isCurrentPageValid()) {
			// do not proceed if current page is invalid.
			return;
		}
		
		IWizardPage page = getCurrentPage();
		
		// check whether a duplicate topic exists
		if (page instanceof CaseWizardPage) {
			CaseWizardPage caseWizardPage = (CaseWizardPage)page;
			Topic topic = (Topic) caseWizardPage.getModel().getTopicPojo();
			
			if (topic != null) {
				// Only a SEARCH_CORRECTION request checks for duplicates; any other mode refuses a
				// topic whose status is "EXPORTED".
				if (JRAVENTopicRequest.Mode.SEARCH_CORRECTION.equals(caseWizardPage.getModel().getMode())) {					
					if (duplicateFound()) {
						// duplicate found, so return
						return;	
					}
				}
				else if(topic.getStatus().equals("EXPORTED"))
				{
					messageBox.setText("Error");
					messageBox.setMessage("Duplicate assessment found has a status of \"EXPORTED\" and cannot be opened from this window. Please use the assessment search screen. ");
					messageBox.open();
					return;
				}				
			}
		
			// A page that sets topicValidated to false blocks Finish without showing a message.
			if (!((CaseWizardPage)page).topicValidated) {
				return;
			}
		}
				
		super.finishPressed();
	}
	
	/**
	 * Unlike the base dialog, the next page is taken from the current page directly and must be a
	 * CaseWizardPage or the cast fails.
	 */
	protected void nextPressed() {
		if(!isCurrentPageValid()) {
			// do not proceed if current page is invalid.
			return;
		}
		
		IWizardPage page = getCurrentPage().getNextPage();
		
		if (page != null) {
			((CaseWizardPage)page).onEnterPage();
			showPage(page);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.WizardDialog#backPressed()
	 */
	@Override
	protected void backPressed() {
		IWizardPage page = getCurrentPage();
		if (page instanceof CaseWizardPage) {
			((CaseWizardPage)page).updatePageOnBackBtnClick();
		}
		
		super.backPressed();
	}
	
	/**
	 * This method checks the Current Page is valid or not, and returns appropriate
	 * boolean.
	 */
	protected boolean isCurrentPageValid() {
		IWizardPage page = getCurrentPage();
		
		String error = null;
		
		if (page instanceof CaseWizardPage) {
			error = ((CaseWizardPage)page).validatePage();
			if(error!=null){
				// "WARN" blocks the move but shows no error, so the page is expected to have
				// warned the user itself; any other text is shown as an error.
				if(!error.equals("WARN")){
					((CaseWizardPage)page).openError(error);
				}
			}else{
				((CaseWizardPage)page).save();
			}
		}
		// Any non-null result, "WARN" included, means the page is invalid and it is not saved.
		if (error == null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns true if a duplicate assessment exists based on search criteria
	 * in the CaseInfoPage.  This method is used when the Wizard is not stacking.
	 */
	private boolean duplicateFound() {
		IWizardPage page = getCurrentPage();
		CaseInfoPage caseInfoPage = null;
		if (page instanceof CaseInfoPage) {
			caseInfoPage = ((CaseInfoPage)page);
		}
		
		// Pages other than CaseInfoPage never count as duplicates.
		if (caseInfoPage == null){
			return false;
		}
		
		return caseInfoPage.duplicateFoundOutsideStacking();
	}

}
