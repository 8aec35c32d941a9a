/*
 * Shows a modal dialog that asks how to proceed with a topic and reports the user's choice as an
 * action code. open builds radio buttons from the user's permissions and the topic's record state,
 * then runs its own event loop until the shell is disposed. OK goes through requestAndSave, which
 * records the selected radio in action and sets isOk; Cancel leaves isOk false. setModel must be
 * called before open, because open reads the topic's version, record type and name at once.
 * Callers read getAction after open returns and then call dispose to release the toolkit.
 */
package org.brinorel.cart.topic.ui.dialog;

import com.eldano.jraven.commons.permissions.PermissionsManager;
import com.eldano.jraven.topic.impl.AssessmentManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.cart.topic.ui.Messages;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.ui.widget.DefaultSettings;
import org.brinorel.qms.ui.widget.IWidgetSettings;

public class CorrectionInactivationDialog {

	   private Shell shell;
	   private List<String> actionDisplay;
	   private Topic model;
	   /**
	    * Value returned by open; it becomes true only when requestAndSave gets past the property
	    * change without an exception.
	    */
	   private boolean isOk = false;
	   private Button openReadOnlyButton;
	   private Button createCorrectionButton;
	   private Button createInactivationButton;
	   private Button resetStatusButton;
	   private Button createCopyButton;
	   private Button okButton = null;
	   private Button cancelBtn = null;
	   /**
	    * Choice recorded on OK: 1 read-only, 2 correction, 3 inactivation, 4 reset status, 5 copy;
	    * with no radio selected it keeps its previous value, which starts at 0.
	    */
	   private int action = 0;
	   /**
	    * Held in a field so dispose can release it after open has returned.
	    */
	   private FormToolkit toolkit = null;
	    
	   /**
	    * Blocks until OK or Cancel disposes the shell, then returns isOk.
	    */
	   public boolean open(Shell parentShell) {
		     shell = new Shell(parentShell, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.BORDER);
		     shell.setText(Messages.getString("CorrectionInactivationDialog.titleBar"));
		   
		     actionDisplay = new ArrayList<String>();
		     PermissionsManager permMan = new PermissionsManager();
		     User currentUser = AdminManager.getUserManager().getLoggedInUser();
		     Boolean currentUserIsSystemAdmin = permMan.userHasSystemAdminPermission(currentUser);
		     
		     // Marks a topic that is already an inactivation record: for version "2.0" the MDS 2
		     // record type must be "X", and for any other version the name must contain "XX-".
		     boolean inactivation = false;
		     
		     if (StringUtils.equals("2.0", model.getVersion()))
		     {
			     if (model.getMds2RecType() != null && StringUtils.equals("X", model.getMds2RecType()))
			     {
			    	 inactivation = true;
			     }
		     }
		     else if (StringUtils.contains(model.getName(), "XX-"))
		     {
		    	 inactivation = true;
		     }
		     
		     // Labels are gathered only when the permission check returns TRUE, and the read-only
		     // label is added for everyone; copy is offered only for an inactivation record.
		     if(currentUserIsSystemAdmin == Boolean.TRUE) {
		    	 actionDisplay.add(Messages.getString("CorrectionInactivationDialog.createCorrection.label"));
		    	 actionDisplay.add(Messages.getString("CorrectionInactivationDialog.createInactivation.label"));
		    	 actionDisplay.add(Messages.getString("CorrectionInactivationDialog.resetStatusAndEdit.label"));
		    	 
		    	 if (inactivation)
		    	 {
		    		 actionDisplay.add(Messages.getString("CorrectionInactivationDialog.createCopy.label"));  
		    	 }
		     }
		     
		     actionDisplay.add(Messages.getString("CorrectionInactivationDialog.openReadOnlyView.label"));  
		     
		     IWidgetSettings setting = new DefaultSettings();
		     FillLayout layout = new FillLayout();
		     shell.setLayout(layout);
		     setting.setupControl(shell);
		    
		     Composite group = new Composite(shell, setting.getStyle("Composite.Style"));
		     GridLayout gridLayout = new GridLayout();
		     gridLayout.numColumns = 2;
		     gridLayout.marginTop = 15;
		     gridLayout.marginBottom = 15;
		     gridLayout.marginLeft = 30;
		     gridLayout.marginRight = 30;
		     group.setLayout(gridLayout);
		     setting.setupControl(group);
		     
		     try {
		    	 toolkit = new FormToolkit(group.getDisplay());
		    	 // Replaces the two-column layout set above with a default single-column
		    	 // GridLayout, so the radio buttons stack vertically and the margins set above no
		    	 // longer apply.
		    	 group.setLayout(new GridLayout());
		    	 
		    	 // The read-only option is created for every user, which is why requestAndSave
		    	 // reads it without a null check.
		    	 openReadOnlyButton = toolkit.createButton(group, Messages.getString("CorrectionInactivationDialog.openReadOnlyView.label"), SWT.RADIO);
		    	 openReadOnlyButton.setBackground(group.getBackground());
		    	 
		    	 if(currentUserIsSystemAdmin == Boolean.TRUE) {
		    		 // Buttons that are not created stay null; requestAndSave and dispose check
		    		 // for null before using them.
		    		 createCopyButton = null;
		    		 // Example: a version "2.0" topic with record type "X" is an inactivation, so
		    		 // it gets no correction or inactivation button, and no copy button because
		    		 // its version is "2.0"; beside read-only it only offers reset status.
		    		 if (!inactivation)
		    		 {
		    			 createCorrectionButton = toolkit.createButton(group,Messages.getString("CorrectionInactivationDialog.createCorrection.label"), SWT.RADIO);
		   				 createCorrectionButton.setBackground(group.getBackground());
				    	 createInactivationButton = toolkit.createButton(group,Messages.getString("CorrectionInactivationDialog.createInactivation.label"), SWT.RADIO);
				    	 createInactivationButton.setBackground(group.getBackground());
		    		 }
		    		 else
		    		 {
		    			 createCorrectionButton = null;
		    			 createInactivationButton = null;
		    			 
		    			 if (!StringUtils.equals(model.getVersion(), "2.0"))
		    			 {
			    			 createCopyButton = toolkit.createButton(group,Messages.getString("CorrectionInactivationDialog.createCopy.label"), SWT.RADIO);
			    			 createCopyButton.setBackground(group.getBackground());
		    			 }
		    		 }
		    		 
			    	 resetStatusButton = toolkit.createButton(group,Messages.getString("CorrectionInactivationDialog.resetStatusAndEdit.label"), SWT.RADIO);
			    	 resetStatusButton.setBackground(group.getBackground());
			     }
			     
		     } catch(Exception e) {
		    	    // A failure is reported, and the dialog is still built with whichever buttons
		    	    // were created before it.
		    	    ExceptionHandler.handleException(e, getClass().getName(), true);
			 }
		     
			// Use a new composite to contain the buttons
			Composite buttonInfo = new Composite(group, SWT.NONE);
			GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			gridData.horizontalSpan = 2;
			buttonInfo.setLayoutData(gridData);
			RowLayout buttonRowLayout = new RowLayout();
			buttonRowLayout.marginLeft = 50;
			buttonRowLayout.spacing = 5;
			buttonInfo.setLayout(buttonRowLayout);
			setting.setupControl(buttonInfo);
		     
			okButton = new Button(buttonInfo, setting.getStyle("Button.Style"));
			setting.setupControl(okButton);
			okButton.setText(Messages.getString("CorrectionInactivationDialog.okButton.label")); //$NON-NLS-1$
			RowData rowData = new RowData();
			rowData.width = 115;
			okButton.setLayoutData(rowData);
			okButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					// OK records the choice and disposes the shell, which ends the event loop in
					// open.
					CorrectionInactivationDialog.this.requestAndSave();
				}
			});
			// Pressing Enter triggers OK.
			shell.setDefaultButton(okButton);
			
			cancelBtn = new Button(buttonInfo, setting.getStyle("Button.Style"));
			setting.setupControl(cancelBtn);
			cancelBtn.setText(Messages.getString("CorrectionInactivationDialog.cancelButton.label"));  //$NON-NLS-1$
			rowData = new RowData();
			rowData.width = 50;
			cancelBtn.setLayoutData(rowData);
			cancelBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					event.doit = true;
					// Cancel leaves action unchanged; callers tell a cancel apart by the false
					// return from open.
					CorrectionInactivationDialog.this.isOk = false;
					shell.dispose();
				}
			});
		   
		    shell.pack();
		    
		    Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		    Display display = shell.getDisplay();
		    Rectangle screenSize = display.getPrimaryMonitor().getBounds();
		    // Centres on the primary monitor: for a 1920x1080 monitor and a 400x300 dialog, x =
		    // (1920-400)/2 = 760 and y = (1080-300)/2 = 390.
		    int x = (screenSize.width - size.x) / 2;
		    int y = (screenSize.height - size.y) / 2;
		    
		    shell.setLocation(x, y);
		    shell.open();
		    
		    // Local event loop, so open does not return until OK or Cancel disposes the shell.
		    while (!shell.isDisposed())
		    {
		      if (!display.readAndDispatch())
		        display.sleep();
		    }
		    
		    return isOk;
	   }
	   
	   public Topic getModel() {
		    return model;
		}

		public void setModel(Topic model) {
		    this.model = model;
		}
   
		public int getAction() {
			return action;
		}

	   /**
	    * Once open has returned the shell and its child buttons are already disposed, so the
	    * isDisposed checks skip them and the toolkit is what actually gets released.
	    */
	   public void dispose() {
		    if (toolkit != null) toolkit.dispose();
		    if (openReadOnlyButton != null && !openReadOnlyButton.isDisposed()) {
		    	openReadOnlyButton.dispose();
		    	openReadOnlyButton = null;
		    }
		    if (createCorrectionButton != null && !createCorrectionButton.isDisposed()) {
		    	createCorrectionButton.dispose();
		    	createCorrectionButton = null;
		    }
		    if (createInactivationButton != null && !createInactivationButton.isDisposed()) {
		    	createInactivationButton.dispose();
		    	createInactivationButton = null;
		    }
		    if (resetStatusButton != null && !resetStatusButton.isDisposed()) {
		    	resetStatusButton.dispose();
		    	resetStatusButton = null;
		    }
		    if (createCopyButton != null && !createCopyButton.isDisposed()) {
		    	createCopyButton.dispose();
		    	createCopyButton = null;
		    }
		    if (okButton != null && !okButton.isDisposed()) {
		    	okButton.dispose();
		    	okButton = null;
		    }
		    if (cancelBtn != null && !cancelBtn.isDisposed()) {
		    	cancelBtn.dispose();
		    	cancelBtn = null;
		    }
	   }
		
	   /**
	    * Checks the radios in a fixed order, so a later code wins over an earlier one; the wait
	    * cursor is shown while listeners of the property change run.
	    */
	   private void requestAndSave() {
	    	Cursor prevCursor = shell.getCursor();
	    	Cursor waitCursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
	    	
	    	try {
	    		shell.setCursor(waitCursor);
	    		Topic topic = getModel();
	    		
	    		if (openReadOnlyButton.getSelection())
	    			action = 1;
	    		
	    		if (createCorrectionButton != null && createCorrectionButton.getSelection())
	    			action = 2;
	    		
	    		if (createInactivationButton != null && createInactivationButton.getSelection())
	    			action = 3;
	    		
	    		if (resetStatusButton != null && resetStatusButton.getSelection())
	    			action = 4;
	    		
	    		if (createCopyButton != null && createCopyButton.getSelection())
	    			action = 5;

	    		// Listeners are notified before isOk is set, so an exception here leaves open
	    		// returning false.
	    		AssessmentManager.getInstance().firePropertyChange(topic);
	    		isOk = true;
	    		
	    	} catch(Exception e) {
	    		ExceptionHandler.handleException(e, false);
	    	} finally {
	    		// Runs on success and failure alike: the previous cursor returns, the wait cursor
	    		// created above is released, and the shell closes.
	    		shell.setCursor(prevCursor);
	    		if (!waitCursor.isDisposed()) {
	    			waitCursor.dispose();
	    			waitCursor = null;
	    		}
	    		shell.dispose();
	    	}
	   }
	   
	}
