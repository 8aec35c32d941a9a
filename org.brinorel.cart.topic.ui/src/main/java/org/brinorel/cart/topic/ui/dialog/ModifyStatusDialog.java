/*
 * Hosts a ModifyStatusForm in a modal shell centred on the primary monitor and blocks until the
 * form's OK or Cancel button disposes that shell.
 */
package org.brinorel.cart.topic.ui.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.qms.ui.widget.DefaultSettings;
import org.brinorel.qms.ui.widget.IWidgetSettings;

public class ModifyStatusDialog {

   private Shell shell;
   private ModifyStatusForm form;
   private Topic model;
   
   public void open(Shell parentShell) {
	     shell = new Shell(parentShell, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.BORDER);
	     shell.setText("Change Status");
	   
	     IWidgetSettings setting = new DefaultSettings();
	     FillLayout layout = new FillLayout();
	     shell.setLayout(layout);
	     setting.setupControl(shell);
	    
	     form = new ModifyStatusForm(shell);
	     // setModel must be called before open, since the form reads the topic's status while
	     // building its combo box.
	     form.setModel(model);
	     form.createControl(shell, setting);
	   
	    shell.pack();
	    
	    Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
	    Display display = shell.getDisplay();
	    Rectangle screenSize = display.getPrimaryMonitor().getBounds();
	    int x = (screenSize.width - size.x) / 2;
	    int y = (screenSize.height - size.y) / 2;
	    
	    shell.setLocation(x, y);
	    shell.open();
	    
	    // open returns nothing; the status change is saved by the form itself before it closes the
	    // shell.
	    while (!shell.isDisposed())
	    {
	      if (!display.readAndDispatch())
	        display.sleep();
	    }
   }
   
   public Topic getModel() {
	    return model;
	}

	public void setModel(Topic model) {
	    this.model = model;
	}

}
