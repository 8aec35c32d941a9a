/*
 * Shows a modal dialog where the user picks a sub-requirement answer for a topic. open finds the
 * project model whose name matches the topic's assessment XML name and loads it, then finds the
 * A0410, SB_SUB_REQ or SUB_REQ question in its categories. It fills a combo with that question's
 * answer descriptions, preselects the topic's current determination, and blocks in its own event
 * loop until the shell is disposed. OK runs requestAndSave, which stores "description|name" in
 * subRecType and sets isOk; Cancel clears both. Callers read getSubRecType only after open returns
 * true.
 */
package org.brinorel.cart.topic.ui.dialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.brinorel.cart.PluginResourceManager;
import org.brinorel.cart.dao.dt.AssessmentDetermination;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.topic.ui.Messages;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Category;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.project.Project;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.ui.model.attribute.IListContentProvider;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultAttributeListContentProvider;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultComboBoxValueAdapter;
import org.brinorel.qms.ui.model.attribute.editor.ComboBoxEditor;
import org.brinorel.qms.ui.model.attribute.editor.ComboBoxFieldEditor;
import org.brinorel.qms.ui.widget.DefaultSettings;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.util.ProjectUtils;

/**
 * Modify the Sub Rec drop down dialog. Pick correct SubRecType from list
 */
public class ModifySubRecDialog {
	private Shell shell;
	/**
	 * Returned by open; only requestAndSave sets it to true, and only when a non-blank value was
	 * chosen.
	 */
	private boolean isOk = false;
	private Button button1;
	private Button button2;
	/**
	 * Holds the raw combo text during requestAndSave, then "description|name" on success or ""
	 * otherwise.
	 */
	private String subRecType = "";

	private ComboBoxEditor patientComboEditor;
	/**
	 * Both maps are filled from the same answers: this one maps answer name to description, and
	 * the reverse map turns the chosen description back into the answer name.
	 */
	Map<String, String> subrecMap = new HashMap<String, String>();
	Map<String, String> subrecReverseMap = new HashMap<String, String>();
	/**
	 * Kept so the OK handler can show a BusyIndicator on its display and parent the validation
	 * message.
	 */
	private Shell parent;

	private boolean isSwingBed = false;

	/**
	 * Open the dialog, which will popup a window allowing the user to pick
	 * which SubRecType they want to insert for this topic.
	 * 
	 * @param parentShell
	 * @param topic
	 * @param swingBedCode "2" selects the swing bed data model
	 * @return true if the user confirmed a selection
	 */
	public boolean open(Shell parentShell, Topic topic, String swingBedCode) {
		shell = new Shell(parentShell, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
		parent = parentShell; // so we can run a BusyIndicator() below.

		// what type of topic did the user select?? figure out xml name
		if (swingBedCode.equals("2")) {
			isSwingBed = true;
		}
		// The topic version and the swing-bed flag together pick the XML name used to match a
		// project model below.
		String assessmentXML = DataModelUtil.getAssessmentDeterminationXMLName(topic.getVersion(), isSwingBed);

		// Find the model xml so we can get the answers for the combo..
		// find the A0410 / sub req question..
		Project project = ProjectUtils.getProject();
		Model model = null;
		EList<org.brinorel.qms.project.Model> projectModels = project.getModel();
		Iterator<org.brinorel.qms.project.Model> modelIter = projectModels.iterator();
		org.brinorel.qms.project.Model matchedModel = null;
		while (modelIter.hasNext()) {
			matchedModel = modelIter.next();
			if (matchedModel.getName().equals(assessmentXML)) {
				break;
			}
		}

		PluginResourceManager prm = new PluginResourceManager();
		model = prm.loadModel(matchedModel);
		Question A0410Question = null;

		try {
			if (model != null) {
				EList<Category> categories = model.getCategory();
				Iterator<Category> categoryIter = categories.iterator();
				while (categoryIter.hasNext()) {
					Category cat = categoryIter.next();
					EList<Question> questions = cat.getQuestion();
					Iterator<Question> questionIter = questions.iterator();
					while (questionIter.hasNext()) {
						Question question = questionIter.next();
						// Accepting all three names lets standard and swing-bed models resolve to
						// one question.
						if (question.getName().equals("A0410") ||
								question.getName().equals("SB_SUB_REQ") ||
								question.getName().equals("SUB_REQ")) {
							A0410Question = question;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			ExceptionHandler.handleException(e, this.getClass().getSimpleName(), false);
		}

		String oldValue = "";
		// The topic's existing A0410 or SB_SUB_REQ description becomes the preselected value; it
		// stays empty when the topic has neither.
		for (AssessmentDetermination determination : topic.getAssessmentDetermination()) {
			if (determination.getQuestionCode().equals("A0410") || determination.getQuestionCode().equals("SB_SUB_REQ")) {
				oldValue = determination.getDescription();
				break;
			}
		}

		// Without the question there is nothing to choose, so the shell is disposed before it is
		// ever opened and the caller sees false.
		if (A0410Question == null) {
			shell.dispose();
			return false;
		}
		String label = A0410Question.getDescription() + (A0410Question.isSetRequired() ? "" : "*");

		IWidgetSettings setting = new DefaultSettings();
		shell.setText("Modify " + A0410Question.getDescription());
		FillLayout layout = new FillLayout();
		shell.setLayout(layout);
		setting.setupControl(shell);

		// Use a group to initially contain the elements..
		Composite group = new Composite(shell, setting.getStyle("Composite.Style"));
		GridLayout groupLayout = new GridLayout();
		groupLayout.numColumns = 2;
		groupLayout.marginTop = 15;
		groupLayout.marginBottom = 15;
		groupLayout.marginLeft = 30;
		groupLayout.marginRight = 30;
		group.setLayout(groupLayout);
		setting.setupControl(group);
		GridData ctlGridData = new GridData();

		EList<Answer> answers = A0410Question.getAnswer();

		patientComboEditor = new ComboBoxEditor(setting);
		patientComboEditor.setLabelText(label);
		patientComboEditor.setRequired(true);
		// The combo lists answer descriptions in answer order, so the value read back later is a
		// description, not an answer name.
		patientComboEditor.setInput(new DefaultComboBoxValueAdapter() {
			@Override
			protected IListContentProvider createListContentProvider(Object object) {
				return new DefaultAttributeListContentProvider() {
					public Object[] getElements(Object inputElement) {
						ArrayList<String> ddList = new ArrayList<String>();
						for (Answer a : answers) {
							ddList.add(a.getDescription());
						}
						return ddList.toArray();
					};
				};
			}
		});
		// If two answers share a description, the later answer's name wins in the reverse map.
		for (Answer a : answers) {
			subrecMap.put(a.getName(), a.getDescription());
			subrecReverseMap.put(a.getDescription(), a.getName());
		}
		patientComboEditor.getInput().setValue(oldValue);

		ComboBoxFieldEditor patientFieldEditor = (ComboBoxFieldEditor) patientComboEditor.getFieldEditor(group);
		patientFieldEditor.setDropDown(true);
		Control[] patientEditorCtl = patientFieldEditor.getControls(group);
		ctlGridData = new GridData();
		ctlGridData.widthHint = 255;
		patientEditorCtl[1].setLayoutData(ctlGridData);

		/********** Buttons *********/
		Composite buttonInfo = new Composite(group, SWT.NONE);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.horizontalSpan = 2;
		buttonInfo.setLayoutData(gridData);
		RowLayout buttonRowLayout = new RowLayout();
		// The wide left margin pushes the OK and Cancel buttons toward the right of the two-column
		// grid.
		buttonRowLayout.marginLeft = 170;
		buttonRowLayout.spacing = 5;
		buttonInfo.setLayout(buttonRowLayout);
		setting.setupControl(buttonInfo);
		{
			Button changePwdButton = new Button(buttonInfo, setting.getStyle("Button.Style"));
			setting.setupControl(changePwdButton);
			changePwdButton.setText("&OK");
			RowData rowData = new RowData();
			rowData.width = 75;
			changePwdButton.setLayoutData(rowData);
			changePwdButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					// The busy cursor shows on the parent's display while the selection is
					// validated and stored.
					BusyIndicator.showWhile(parent.getDisplay(), new Runnable() {
						public void run() {
							requestAndSave();
						}
					});
				}
			});
			// Pressing Enter anywhere in the shell triggers OK.
			shell.setDefaultButton(changePwdButton);
		}

		{
			Button cancelBtn = new Button(buttonInfo, setting.getStyle("Button.Style"));
			setting.setupControl(cancelBtn);
			cancelBtn.setText("Can&cel");
			RowData rowData = new RowData();
			rowData.width = 75;
			cancelBtn.setLayoutData(rowData);
			cancelBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					// Cancel clears any earlier result so a caller that ignores the return value
					// still reads an empty sub-rec type.
					event.doit = true;
					isOk = false;
					subRecType = "";
					shell.dispose();
				}
			});
		}

		shell.pack();
		Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		Display display = shell.getDisplay();
		Rectangle screenSize = display.getPrimaryMonitor().getBounds();
		// Centres on the primary monitor, e.g. a 1920-wide screen and a 400-wide dialog give x =
		// 760.
		int x = (screenSize.width - size.x) / 2;
		int y = (screenSize.height - size.y) / 2;
		shell.setLocation(x, y);

		shell.open();
		// open blocks here until Cancel or a successful OK disposes the shell, then returns isOk.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

		return isOk;
	}

	/**
	 * @return Returns the SubRecType value selected by user.
	 */
	public String getSubRecType() {
		return subRecType;
	}

	public void dispose() {
		if (button1 != null) {
			button1.dispose();
		}
		button1 = null;
		if (button2 != null) {
			button2.dispose();
		}
		button2 = null;
	}

	/**
	 * Handle user pressing OK or Enter when in the SHELL object..
	 */
	private void requestAndSave() {
		try {
			// An exception from reading the value is reported below; isOk stays false, so the
			// dialog remains open.
			subRecType = patientComboEditor.getInput().getValue().toString();

			// If !anything --> assume not selected..
			String returnValue = "";
			if (subRecType == null || subRecType.trim().equals("")) {
				String message = Messages.getString("AbstractionEditor.ConfirmModifySubRec.required");
				MessageDialog.openInformation(parent, "Errors", message);
				isOk = false;
				shell.setFocus();
			} else {
				// we have an answer, save it, and return OK
				returnValue = subRecType + "|" + subrecReverseMap.get(subRecType);
				isOk = true;
			}

			// After a blank selection this resets subRecType to "", so no partial value leaks to
			// the caller.
			subRecType = returnValue;
		} catch (Exception e) {
			ExceptionHandler.handleException(e, this.getClass().getSimpleName(), false);
		} finally {
			// The shell closes only on success, so after the "required" message the user can
			// choose again.
			if (isOk) {
				shell.dispose();
			}
		}
	}
}
