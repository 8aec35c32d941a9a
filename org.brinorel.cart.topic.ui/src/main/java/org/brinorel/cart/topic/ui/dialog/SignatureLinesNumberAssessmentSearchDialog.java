/*
 * Asks how many extra signature lines to print, then opens an assessment report for each selected
 * topic. open builds a modal shell, lets ReportDialogForm add a two-character text field and
 * OK/Cancel buttons, centres it and runs an event loop until it closes. ButtonSelectionListener
 * dispatches on the Integer stored in each button's data. OK runs showReportViewer under a busy
 * cursor: validateFields checks the count, then each TopicLT in the selection gets a parameter map
 * and ReportViewerModel handed to MultipleReportDialog. The shell closes when showReportViewer
 * returns true; Cancel closes it directly.
 */
package org.brinorel.cart.topic.ui.dialog;

import com.eldano.jraven.report.jreports.jrimpl.assessment.AssessmentJRDataSource;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.brinorel.cart.dao.Activator;
import org.brinorel.cart.dao.dt.TopicLT;
import org.brinorel.qms.dialog.WidgetGridData;
import org.brinorel.qms.dialog.impl.DialogFactoryImpl;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.expression.engine.utils.NumberUtils;
import org.brinorel.qms.report.dialog.widget.TextFieldEditor;
import org.brinorel.qms.report.ui.dialog.MultipleReportDialog;
import org.brinorel.qms.report.ui.views.ReportViewerModel;
import org.brinorel.qms.ui.forms.DefaultForm;
import org.brinorel.qms.ui.util.WidgetToolkit;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.ui.widget.WhiteSettings;

/**
 * Asks the user for the number of additional signature lines and then opens
 * the assessment report for each selected topic.
 */
public class SignatureLinesNumberAssessmentSearchDialog extends Dialog {

	/**
	 * These values are stored as each button's data and matched in ButtonSelectionListener's
	 * switch.
	 */
	static final int OK_BTN = 0;
	static final int CANCEL_BTN = 1;
	private TextFieldEditor textFieldEditor;
	private ButtonSelectionListener btnSelListener = new ButtonSelectionListener();
	/**
	 * Starts at 12, and validateFields resets it to 12 before parsing the text field.
	 */
	private int signatureCount = 12;
	private final String userId;
	private Shell dialogShell;
	/**
	 * Every element is cast to TopicLT when reports are built.
	 */
	private final IStructuredSelection ssel;
	
	/**
	 * Create the dialog.
	 * 
	 * @param parentShell
	 * @param userId
	 * @param ssel the selected topics
	 */
	public SignatureLinesNumberAssessmentSearchDialog(Shell parentShell, String userId, IStructuredSelection ssel) {
		super(parentShell);
		this.userId = userId;
		this.ssel = ssel;
	}

	/**
	 * Open the dialog.
	 */
	public void open() {
		String title = "Assessment Report";
		
		dialogShell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

		Display display = getParent().getDisplay();
		WhiteSettings setting = new WhiteSettings();
		GridLayout layout = new GridLayout();
		dialogShell.setLayout(layout);
		setting.setupControl(dialogShell);

		ReportDialogForm reportDialogForm = new ReportDialogForm();
		reportDialogForm.createControl(dialogShell, setting);

		dialogShell.pack();
		Point size = dialogShell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		Rectangle screenSize = display.getPrimaryMonitor().getBounds();
		int x = (screenSize.width - size.x) / 2;
		int y = (screenSize.height - size.y) / 2;
		dialogShell.setLocation(x, y);
		dialogShell.setText(title);

		dialogShell.open();
		while (!dialogShell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	/**
	 * Dialog form.
	 */
	class ReportDialogForm extends DefaultForm {
		/**
		 * Lays out a two-column grid: a required-field note spanning both columns, the
		 * signature-line field and a centred button row.
		 */
		protected Control createClientArea(Composite parent, IWidgetSettings settings) {
			// .. Use a group to initially contain the elements..
			Composite comp = new Composite(parent, settings.getStyle("Composite.Style"));
			settings.setupControl(comp);
			GridLayout gridLayout = new GridLayout(2, false);
			gridLayout.marginLeft = 20;
			gridLayout.marginRight = 20;
			comp.setLayout(gridLayout);
			GridData gridData = new GridData();

			// Add the "*" required default label..
			Label requiredLabel = WidgetToolkit.createLabel(comp, "* = Required Field", 2); //$NON-NLS-1$
			GridData requiredLabelData = (GridData) requiredLabel.getLayoutData();
			requiredLabelData.horizontalSpan = 2;
			settings.setupControl(requiredLabel);

			WidgetGridData widthGridData = DialogFactoryImpl.eINSTANCE.createWidgetGridData();
			widthGridData.setWidthHint(230);
			
			textFieldEditor = new TextFieldEditor();
			// A limit of 2 characters caps the typed value at 99, so validateFields only has to
			// reject 41 to 99.
			textFieldEditor.setTextLimit(2);
			WidgetGridData fieldGridData = DialogFactoryImpl.eINSTANCE.createWidgetGridData();
			widthGridData.setWidthHint(230);
			textFieldEditor.create(comp, "Additional Signature Lines", true, null, fieldGridData);
			textFieldEditor.setTextLimit(2);
			// The prefilled "12" matches the default used by validateFields.
			textFieldEditor.getTextField().setText("12");
			
			// Do the buttons..
			Composite buttonInfo = new Composite(comp, SWT.NONE);
			gridData = new GridData(SWT.CENTER, SWT.CENTER, true, true);
			// .. span both columns of the grid
			gridData.horizontalSpan = 2;
			buttonInfo.setLayoutData(gridData);
			RowLayout buttonRowLayout = new RowLayout();
			buttonRowLayout.spacing = 5;
			buttonInfo.setLayout(buttonRowLayout);
			settings.setupControl(buttonInfo);
			
			Button okButton = new Button(buttonInfo, settings.getStyle("Button.Style"));
			settings.setupControl(okButton);
			okButton.setText("&OK"); //$NON-NLS-1$
			// ButtonSelectionListener unboxes this Integer to tell OK from Cancel, so every button
			// using the listener needs it.
			okButton.setData(new Integer(OK_BTN));
			RowData rowData = new RowData();
			rowData.width = 60;
			okButton.setLayoutData(rowData);
			okButton.addSelectionListener(btnSelListener);
			
			Button cancelBtn = new Button(buttonInfo, settings.getStyle("Button.Style"));
			settings.setupControl(cancelBtn);
			cancelBtn.setText("Can&cel"); //$NON-NLS-1$
			cancelBtn.setData(new Integer(CANCEL_BTN));
			rowData = new RowData();
			rowData.width = 60;
			cancelBtn.setLayoutData(rowData);
			cancelBtn.addSelectionListener(btnSelListener);
			
			// Pressing Enter triggers OK.
			dialogShell.setDefaultButton(okButton);
			
			return comp;
		}
	}

	/**
	 * Treat what to do with the user clicks on the buttons.
	 */
	class ButtonSelectionListener extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			Button clickedButton = (Button) e.widget;

			switch (((Integer) clickedButton.getData()).intValue()) {
				case OK_BTN:
					// The shell closes only when showReportViewer returns true: after a valid
					// count, or after an outer exception.
					BusyIndicator.showWhile(dialogShell.getDisplay(), new Runnable() {
						public void run() {							
							if (showReportViewer()) {
								dialogShell.close();
							}
						}
					});
					break;
				case CANCEL_BTN:
					dialogShell.close();
					break;
			}
		}
	}

	private boolean showReportViewer() {
		try {
			if (validateFields()) {
				TopicLT topicLT = null;
				ReportViewerModel reportModel = null;
				String patientName = null;
				MultipleReportDialog dialog = null;

				// Each topic is handled in its own try, so one failing report is reported and the
				// loop goes on to the next topic.
				for (Iterator<TopicLT> it = ssel.iterator(); it.hasNext();) {
					try {
						topicLT = it.next();
						Map<String, String> map = new HashMap<String, String>(5);
						map.put("ReportTitle", "Assessment Report"); //$NON-NLS-1$
						map.put("topic_id", topicLT.getId()); //$NON-NLS-1$
						map.put("user", userId); //$NON-NLS-1$
						// The validated count reaches the report as a string parameter.
						map.put("signatureCountStr", String.valueOf(getSignatureCount()));
						reportModel = new ReportViewerModel();
						reportModel.setParameterMap(map);
						reportModel.setCompleteReportName("platform:/plugin/org.brinorel.cart.report/reports/assessment_report.jasper");
						patientName = topicLT.getPatient().getFullName();
						reportModel.setPartName(patientName);
						reportModel.setToolTip(MessageFormat.format("{0} - {1}", topicLT.getName(), patientName)); //$NON-NLS-1$
						reportModel.setJrDataSource(new AssessmentJRDataSource(map));
						reportModel.setSessionFactory(Activator.getDefault().getSessionFactory());
						// Each report model is handed to the dialog from
						// MultipleReportDialog.getReportDialog() before it is opened.
						dialog = MultipleReportDialog.getReportDialog();
						dialog.setReportModel(reportModel);
						dialog.open();
					} catch (Exception e) {
						ExceptionHandler.handleException(e, this.getClass().getName(), false);
					}
				}
				return true;
			} else {
				// False keeps the dialog open after the range error so the user can correct the
				// value.
				return false;
			}
		} catch (Exception e) {
			ExceptionHandler.handleException(e, this.getClass().getSimpleName(), false);
		}
		
		// default true, return back to main screen
		return true;
	}
	
	/** Validate required fields */
	private boolean validateFields() {
		// Text that is not an integer, such as "ab" or empty, is not an error and leaves the count
		// at 12; "5" gives 5, while "41" fails the range check.
		signatureCount = 12;  // default
		boolean error = false;
		
		if (textFieldEditor.getTextField().getText() != null) {
			String sigValue = textFieldEditor.getTextField().getText().toString();
			if (NumberUtils.isNumericInteger(sigValue)){
				signatureCount = new Integer(sigValue).intValue();
				if (signatureCount < 0 || signatureCount > 40) {
					error = true;
				}
			}
		}
		
		if (error) {
			// Clearing the default image keeps the error box from showing an image set elsewhere.
			MessageDialog.setDefaultImage (null);
			MessageDialog.openError(dialogShell, "Errors", "Additional Signature Lines must be 0 - 40");
			return false;
		} else {
			setSignatureCount(signatureCount);
			return true;
		}
	}

	public void dispose() {
	}
	
	public int getSignatureCount() { 
		return signatureCount; 
	}
	public void setSignatureCount(int signatureCount) {
		this.signatureCount = signatureCount;
	}

}
