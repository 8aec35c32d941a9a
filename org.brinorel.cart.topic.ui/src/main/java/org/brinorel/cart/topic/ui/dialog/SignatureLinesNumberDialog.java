/*
 * Shows a modal dialog that asks how many additional signature lines an assessment report should
 * have, then opens that report in a report viewer. open() builds the shell, fills it through the
 * inner form, centres it on the primary monitor and runs its own event loop until the shell is
 * disposed. The OK and Cancel buttons share one listener, which tells them apart by the integer
 * stored in each button's data. On OK, the count is validated into signatureCount and passed with
 * the user and topic ids as report parameters, and the dialog closes only if the report step
 * returns true.
 */
package org.brinorel.cart.topic.ui.dialog;

import com.eldano.jraven.report.jreports.jrimpl.assessment.AssessmentJRDataSource;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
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
import org.brinorel.cart.dao.dt.Topic;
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

public class SignatureLinesNumberDialog extends Dialog {
	private Topic model;
	/**
	 * Button ids stored with setData on each button and read back by ButtonSelectionListener to
	 * choose the branch.
	 */
	static final int OK_BTN = 0, CANCEL_BTN = 1;
	private int action = OK_BTN;
	private TextFieldEditor textFieldEditor;
	private ButtonSelectionListener btnSelListener = new ButtonSelectionListener();
	/**
	 * Defaults to 12, matching the text the field starts with, and validateFields resets it to 12
	 * before parsing.
	 */
	private int signatureCount = 12;

	private String userId;
	private String topicId;

	/**
	 * @param parentShell
	 * @param userId
	 * @param topicId
	 */
	public SignatureLinesNumberDialog(Shell parentShell, String userId, String topicId) {
		super(parentShell);
		this.userId = userId;
		this.topicId = topicId;

	}

	/**
	 * Created in open() and used by the form, the listener and the error dialog, so open() must
	 * run before any of them.
	 */
	private Shell dialogShell;

	public void open() {
		String title = "Assessment Report";
		dialogShell = new Shell(this.getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		Display display = this.getParent().getDisplay();
		WhiteSettings setting = new WhiteSettings();
		GridLayout layout = new GridLayout();
		dialogShell.setLayout(layout);
		setting.setupControl(dialogShell);
		ReportDialogForm reportDialogForm = new ReportDialogForm();
		reportDialogForm.createControl(dialogShell, setting);
		dialogShell.pack();
		// Centres on the primary monitor: for a 1920 wide screen and a 400 wide dialog, x = (1920
		// - 400) / 2 = 760.
		Point size = dialogShell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		Rectangle screenSize = display.getPrimaryMonitor().getBounds();
		int x = (screenSize.width - size.x) / 2;
		int y = (screenSize.height - size.y) / 2;
		dialogShell.setLocation(x, y);
		dialogShell.setText(title);
		dialogShell.open();
		// Blocks the caller until the shell is closed by a button or the window trim.
		while (!dialogShell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	class ReportDialogForm extends DefaultForm {

		protected Control createClientArea(Composite parent, IWidgetSettings settings) {
			Composite comp = new Composite(parent, settings.getStyle("Composite.Style"));
			settings.setupControl(comp);

			// Two columns, so the label row and the button row span 2 to take a whole line.
			GridLayout gridLayout = new GridLayout(2, false);
			gridLayout.marginLeft = 20;
			gridLayout.marginRight = 20;
			comp.setLayout(gridLayout);
			GridData gridData;
			gridData = new GridData();
			Label requiredLabel = WidgetToolkit.createLabel(comp, "* = Required Field", 2);
			GridData requiredLabelData = (GridData) requiredLabel.getLayoutData();
			requiredLabelData.horizontalSpan = 2;
			settings.setupControl(requiredLabel);

			WidgetGridData editorGridData1 = DialogFactoryImpl.eINSTANCE.createWidgetGridData();
			editorGridData1.setWidthHint(230);

			textFieldEditor = new TextFieldEditor();
			textFieldEditor.setTextLimit(2);
			WidgetGridData editorGridData2 = DialogFactoryImpl.eINSTANCE.createWidgetGridData();
			editorGridData1.setWidthHint(230);


			textFieldEditor.create(comp, "Additional Signature Lines", true, null, editorGridData2);
			// A limit of two characters keeps typed values to at most 99, and validateFields
			// narrows this to 0 to 40.
			textFieldEditor.setTextLimit(2);
			textFieldEditor.getTextField().setText("12");
			Composite buttonInfo = new Composite(comp, SWT.NONE);
			gridData = new GridData(SWT.CENTER, SWT.CENTER, true, true);
			gridData.horizontalSpan = 2;
			buttonInfo.setLayoutData(gridData);
			RowLayout buttonRowLayout = new RowLayout();
			buttonRowLayout.spacing = 5;
			buttonInfo.setLayout(buttonRowLayout);
			settings.setupControl(buttonInfo);
			Button okButton = new Button(buttonInfo, settings.getStyle("Button.Style"));
			settings.setupControl(okButton);
			okButton.setText("&OK");
			okButton.setData(new Integer(OK_BTN));
			RowData rowData = new RowData();
			rowData.width = 60;
			okButton.setLayoutData(rowData);
			okButton.addSelectionListener(btnSelListener);
			Button cancelBtn = new Button(buttonInfo, settings.getStyle("Button.Style"));
			settings.setupControl(cancelBtn);
			cancelBtn.setText("Can&cel");
			cancelBtn.setData(new Integer(CANCEL_BTN));
			rowData = new RowData();
			rowData.width = 60;
			cancelBtn.setLayoutData(rowData);
			cancelBtn.addSelectionListener(btnSelListener);
			// Makes Enter act as OK.
			dialogShell.setDefaultButton(okButton);

			return comp;
		}
	}

	class ButtonSelectionListener extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			Button b = (Button) e.widget;
			switch (((Integer) b.getData()).intValue()) {
			case OK_BTN:
				// The report step runs under a busy cursor, and the shell closes only when that
				// step returns true, so a failed validation keeps the dialog open for correction.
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

	/**
	 * Returns false only when validation fails; both a shown report and a handled exception return
	 * true, so the dialog closes in either case.
	 */
	private boolean showReportViewer() {
		try {
			if (!validateFields()) {// If it fails validations just return
				return false;
			} else {
				Map<String, String> map = new HashMap<String, String>(5);

				map.put("ReportTitle", "Assessment Report");
				map.put("topic_id", topicId);
				map.put("user", userId);
				// The count goes in as a string under signatureCountStr, and the same map feeds
				// both the report parameters and the AssessmentJRDataSource.
				map.put("signatureCountStr", String.valueOf(getSignatureCount()));
				ReportViewerModel reportModel = new ReportViewerModel();
				reportModel.setParameterMap(map);
				reportModel.setCompleteReportName("platform:/plugin/org.brinorel.cart.report/reports/assessment_report.jasper");
				reportModel.setPartName("Assessment Report");
				reportModel.setJrDataSource(new AssessmentJRDataSource(map));
				reportModel.setSessionFactory(Activator.getDefault().getSessionFactory());
				MultipleReportDialog dialog = MultipleReportDialog.getReportDialog();
				dialog.setReportModel(reportModel);
				dialog.open();
				return true;
			}
		} catch (Exception ex) {
			ExceptionHandler.handleException(ex, this.getClass().getName(), false);
			return true;
		}
	}

	/**
	 * @return true if pass validation, otherwise false .
	 */
	private boolean validateFields() {
		// Reset first so text that NumberUtils does not accept as an integer passes validation
		// with the default of 12 rather than a stale value.
		signatureCount = 12;
		boolean error = false;
		if (textFieldEditor.getTextField().getText() != null) {
			String sigValue = textFieldEditor.getTextField().getText().toString();
			if (NumberUtils.isNumericInteger(sigValue)) {
				signatureCount = new Integer(sigValue);
				// The range 0 to 40 is inclusive: "40" passes, "41" sets the error.
				if (signatureCount < 0 || signatureCount > 40) {
					error = true;
				}

			}
		}

		if (error) {
			MessageDialog.setDefaultImage(null);
			MessageDialog.openError(dialogShell, "Errors", "Additional Signature Lines must be 0 - 40");
			return false;
		}
		// Stores the value that showReportViewer later reads through getSignatureCount.
		setSignatureCount(signatureCount);

		return true;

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

	public void dispose() {

	}

	public int getSignatureCount() {
		return signatureCount;
	}

	public void setSignatureCount(int signatureCount) {
		this.signatureCount = signatureCount;
	}

}
