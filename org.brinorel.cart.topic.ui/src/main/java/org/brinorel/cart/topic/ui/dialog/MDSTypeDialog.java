/*
 * Shows a modal dialog with two radio choices, MDS 2.0 and MDS 3.0, and reports the choice as
 * action 1 or 2. open runs its own event loop until OK or Cancel disposes the shell, then returns
 * isOk. OK goes through requestAndSave, which sets action and isOk, while Cancel sets action back
 * to 0. The 3.0 option is selected and focused when the dialog opens.
 */
package org.brinorel.cart.topic.ui.dialog;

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
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.ui.widget.DefaultSettings;
import org.brinorel.qms.ui.widget.IWidgetSettings;

public class MDSTypeDialog {

   private Shell shell;
   private boolean isOk = false;
   private Button b1;
   private Button b2;
   /**
    * 1 for MDS 2.0, 2 for MDS 3.0, 0 before OK or after Cancel.
    */
   private int action = 0;
    
   public boolean open(Shell parentShell) {
	     shell = new Shell(parentShell, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.BORDER);
	     shell.setText("Add Assessment");
	   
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
	    	 FormToolkit toolkit = new FormToolkit(group.getDisplay());

	    	 // Replaces the two-column layout with a single column so the two radios stack
	    	 // vertically.
	    	 group.setLayout(new GridLayout());
	    	 b1 = toolkit.createButton(group, "Add an MDS 2.0 Assessment", SWT.RADIO);
	    	 b1.setBackground(group.getBackground());
	    	 
	    	 b2 = toolkit.createButton(group, "Add an MDS 3.0 Assessment", SWT.RADIO);
	    	 b2.setBackground(group.getBackground());
	    	 // Preselecting 3.0 means pressing OK without a change yields action 2.
	    	 b2.setFocus();
	    	 b2.setSelection(true);
	     } catch(Exception e) {
	    	    ExceptionHandler.handleException(e, true);
		 }
		 
	     
		// Use a new composite to contain the buttons
		Composite buttonInfo = new Composite(group, SWT.NONE);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.horizontalSpan = 2;
		buttonInfo.setLayoutData(gridData);
		RowLayout buttonRowLayout = new RowLayout();
		buttonRowLayout.marginLeft = 5;
		buttonRowLayout.spacing = 5;
		buttonInfo.setLayout(buttonRowLayout);
		setting.setupControl(buttonInfo);
	     
		Button changePwdButton = new Button(buttonInfo, setting.getStyle("Button.Style"));
		setting.setupControl(changePwdButton);
		changePwdButton.setText("&OK"); //$NON-NLS-1$
		RowData rowData = new RowData();
		rowData.width = 75;
		changePwdButton.setLayoutData(rowData);
		changePwdButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				MDSTypeDialog.this.requestAndSave();
			}
		});
		shell.setDefaultButton(changePwdButton);
		
		Button cancelBtn = new Button(buttonInfo, setting.getStyle("Button.Style"));
		setting.setupControl(cancelBtn);
		cancelBtn.setText("Can&cel");  //$NON-NLS-1$
		rowData = new RowData();
		rowData.width = 75;
		cancelBtn.setLayoutData(rowData);
		cancelBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				event.doit = true;
				MDSTypeDialog.this.isOk = false;
				// Cleared so getAction returns 0 after a cancel.
				MDSTypeDialog.this.action = 0;
				shell.dispose();
			}
		});
	   
	    shell.pack();
	    
	    Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
	    Display display = shell.getDisplay();
	    Rectangle screenSize = display.getPrimaryMonitor().getBounds();
	    // Centres on the primary monitor; with a 1280x1024 monitor and a 300x150 dialog, x = 490
	    // and y = 437.
	    int x = (screenSize.width - size.x) / 2;
	    int y = (screenSize.height - size.y) / 2;
	    
	    shell.setLocation(x, y);
	    shell.open();
	    
	    // open does not return until the shell is disposed by OK or Cancel.
	    while (!shell.isDisposed())
	    {
	      if (!display.readAndDispatch())
	        display.sleep();
	    }
	    
	    return isOk;
   }
   
   public int getAction() {
		return action;
	}

   /**
    * Called after open returns; both fields end up null whether or not the buttons existed.
    */
   public void dispose() {
	   if (b1 != null) b1.dispose();
	   b1 = null;
	   if (b2 != null) b2.dispose();
	   b2 = null;
   }
	
   /**
    * b2 is checked last, so its code wins; isOk is set only if the checks run without an
    * exception, and the shell is closed in every case.
    */
   private void requestAndSave() {
    	try {
    		shell.setCursor(new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT));
    		
    		if (b1.getSelection())
    			action =  1;
    		
    		if (b2 != null && b2.getSelection())
    			action =  2;
    		
    		isOk = true;
    		
    	} catch(Exception e) {
    		ExceptionHandler.handleException(e, false);
    	} finally {
    		shell.setCursor(new Cursor(shell.getDisplay(), SWT.CURSOR_ARROW));
    		shell.dispose();
    	}
   }
}
