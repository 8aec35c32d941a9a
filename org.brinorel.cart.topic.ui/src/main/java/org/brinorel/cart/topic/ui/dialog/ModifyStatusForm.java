/*
 * Builds a status combo box with OK and Cancel buttons and, on OK, writes the chosen status back
 * to the topic and saves it. createControl first calls init to load the status values from
 * AssessmentManager, then shows them through ComboBoxAdapter with the topic's current status
 * preselected. requestAndSave upper-cases the chosen value, stamps the reab complete date with the
 * current time, saves through TopicDAO and fires a property change. Both OK and Cancel dispose the
 * shell given to the constructor, and setModel must be called before createControl.
 */
package org.brinorel.cart.topic.ui.dialog;

import com.eldano.jraven.topic.impl.AssessmentManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.brinorel.cart.dao.TopicDAO;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.topic.util.DemographicUtil;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.ui.forms.DefaultForm;
import org.brinorel.qms.ui.model.attribute.IListContentProvider;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultAttributeListContentProvider;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultComboBoxValueAdapter;
import org.brinorel.qms.ui.model.attribute.editor.ComboBoxEditor;
import org.brinorel.qms.ui.model.attribute.editor.ComboBoxFieldEditor;
import org.brinorel.qms.ui.widget.IWidgetSettings;

public class ModifyStatusForm extends DefaultForm {

   /**
    * Target for the default button and for disposal when OK or Cancel is pressed.
    */
   protected Shell shell;
   protected ComboBoxEditor statusEditor;
   private Collection<String> statusList;
   private List<String> statusDisplay;
   private Topic model;
   
   public ModifyStatusForm(Shell parent){
	   shell = parent;
   }
   
   protected void init () {
	   statusList = AssessmentManager.getInstance().getAdjAbstractionStatus();
	   
	   // Holds trimmed copies only; the combo box is fed from statusList with its values as
	   // loaded.
	   statusDisplay = new ArrayList<String>();
	   
	   for (String s : statusList)
	   {
		   statusDisplay.add(s.trim());
	   }
   }
  
   public Control createControl(Composite parent, IWidgetSettings setting) {
	    // Reloads the status values each time controls are built.
	    init();
	
	    Composite group = new Composite(parent, setting.getStyle("Composite.Style"));
	    GridLayout layout = new GridLayout();
	    layout.numColumns = 2;
	    layout.marginTop = 15;
	    layout.marginBottom = 15;
	    layout.marginLeft = 30;
	    layout.marginRight = 30;
	    group.setLayout(layout);
	    setting.setupControl(group);
	    
	    try {
	    
		    statusEditor = new ComboBoxEditor(setting);
		    statusEditor.setLabelText("Status");
		    statusEditor.setInput(new ComboBoxAdapter());
		    // Preselects the topic's current status, so the model must be set before this call.
		    statusEditor.setValue(this.getModel().getStatus());
	
		    ComboBoxFieldEditor statusFieldEditor = (ComboBoxFieldEditor) statusEditor.getFieldEditor(group);
		    // Creates the label and combo controls inside group.
		    statusFieldEditor.getControls(group); 
		    
		} catch(Exception e) {
		   // A failure is reported, and the OK and Cancel buttons are still built below it.
		   ExceptionHandler.handleException(e, true);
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
	     
		Button changePwdButton = new Button(buttonInfo, setting.getStyle("Button.Style"));
		setting.setupControl(changePwdButton);
		changePwdButton.setText("&OK"); //$NON-NLS-1$
		RowData rowData = new RowData();
		rowData.width = 115;
		changePwdButton.setLayoutData(rowData);
		changePwdButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				ModifyStatusForm.this.requestAndSave();
			}
		});
		// Pressing Enter in the shell triggers OK.
		shell.setDefaultButton(changePwdButton);
		
		Button cancelBtn = new Button(buttonInfo, setting.getStyle("Button.Style"));
		setting.setupControl(cancelBtn);
		cancelBtn.setText("Can&cel");
		rowData = new RowData();
		rowData.width = 50;
		cancelBtn.setLayoutData(rowData);
		cancelBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				event.doit = true;
				shell.dispose();
			}
		});
		
	    return group;
    }
    
    private void requestAndSave() {
    	try {
    		shell.setCursor(new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT));
    		Topic topic = getModel();
    		// Example: a chosen value of "Complete" is stored as "COMPLETE"; a null value throws
    		// here, is reported by the catch, and the shell still closes without saving.
    		topic.setStatus(((String) statusEditor.getValue()).toUpperCase());
    		
    		// Set reab complete date
    		new DemographicUtil();
    		// Stamped with the current time on every save, even when the status is unchanged.
    		topic.setReabCompleteDate(new Date());
    		
    		TopicDAO tdao = new TopicDAO();
    		// Saved before the property change so listeners see the stored state.
    		tdao.save(topic);
    		
    		AssessmentManager.getInstance().firePropertyChange(topic);
    		
    	} catch(Exception e) {
    		ExceptionHandler.handleException(e, false);
    	} finally {
    		shell.setCursor(new Cursor(shell.getDisplay(), SWT.CURSOR_ARROW));
    		// Runs on failure too, so an error closes the form rather than leaving it open for
    		// another try.
    		shell.dispose();
    	}
   }
    
   
   /**
    * Replaces the shell used for the default button and for closing; it only affects the default
    * button if called before createControl.
    */
   public void setShell(Shell shell) {
	    this.shell = shell;
   }
   
   class ComboBoxAdapter extends DefaultComboBoxValueAdapter {

		protected IListContentProvider createListContentProvider(Object object) {
		    return new DefaultAttributeListContentProvider() {
				public Object[] getElements(Object inputElement) {
					// Returns the whole statusList on each call, untrimmed.
					return statusList.toArray();
				}
		    };
		}
	}
   
	/**
	 * Releases the status editor before the base form cleans up.
	 */
	public void dispose() {
		if (this.statusEditor != null) {
			this.statusEditor.dispose();
			this.statusEditor = null;
		}
		
		super.dispose();
	}
	
	public Topic getModel() {
		return model;
	}

	public void setModel(Topic model) {
		this.model = model;
	}
	
}
