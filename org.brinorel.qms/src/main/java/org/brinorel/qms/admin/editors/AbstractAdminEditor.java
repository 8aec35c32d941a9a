package org.brinorel.qms.admin.editors;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.brinorel.qms.edit.engine.data.ValidationError;
import org.brinorel.qms.expression.engine.data.DataTypes;
import org.brinorel.qms.expression.engine.data.SingleData;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.form.validation.FormData;
import org.brinorel.qms.form.validation.FormValidator;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.ui.forms.DefaultFormContainer;
import org.brinorel.qms.ui.forms.DefaultFormPage;
import org.brinorel.qms.ui.forms.IForm;
import org.brinorel.qms.ui.forms.ScrolledFormContainer;
import org.brinorel.qms.ui.model.attribute.editor.BirthDateEditor;
import org.brinorel.qms.ui.model.attribute.editor.CheckBoxEditor;
import org.brinorel.qms.ui.model.attribute.editor.ChoiceLight;
import org.brinorel.qms.ui.model.attribute.editor.DateEditor;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;
import org.brinorel.qms.ui.model.attribute.editor.QMSFieldEditor;
import org.brinorel.qms.ui.util.TableSorter;
import org.brinorel.qms.ui.util.TableViewerModel;
import org.brinorel.qms.ui.util.WidgetToolkit;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.util.PerspectiveUtils;

/**
 * An administration editor: an optional search form at the top, below it a table of records on
 * the left and the forms of the selected record on the right. The fields of the forms are
 * registered by name; changing one marks the editor dirty, TAB checks it with the editor's form
 * validator, and a save checks them all.
 */
public abstract class AbstractAdminEditor extends EditorPart {

	/** Whether the program runs as a client of a shared database, where records are locked. */
	protected boolean client;

	/** The registered fields by name. */
	protected Map<String, PropertyEditor> validationMap = new LinkedHashMap<String, PropertyEditor>();

	/** Checks a field when the user leaves it with TAB and keeps the focus there on an error. */
	protected TraverseListener validationListener = new TraverseListener() {
		@Override
		public void keyTraversed(TraverseEvent e) {
			// && binds tighter than ||. Any key but TAB forward or back is ignored, and so is TAB
			// while a save runs or while the form is cleared for a new record.
			if (e.detail != SWT.TRAVERSE_TAB_NEXT && e.detail != SWT.TRAVERSE_TAB_PREVIOUS || saving || newFlag) {
				return;
			}
			// Every field is sent so that rules can compare fields. Only the field being left has
			// its flag set true.
			Map<String, FormData> data = new LinkedHashMap<String, FormData>();
			for (Map.Entry<String, PropertyEditor> field : validationMap.entrySet()) {
				boolean left = field.getValue().getFieldEditor(null).getFocusControl() == e.getSource();
				data.put(field.getKey(), new FormData(getSingleData(field.getValue()).getData(), left));
			}
			String error = validateFields(data);
			if (error != null) {
				openError(error);
				// doit = false cancels the traversal, so the focus stays in the field.
				e.doit = false;
			}
		}
	};

	/**
	 * The action set of the workbench's Accessibility Help.
	 */
	private static final String ACCESSIBLE_ACTION_SET = "cart.admin.accessible.actionset"; //$NON-NLS-1$

	/**
	 * The admin editors whose controls were made and which are not disposed yet.
	 */
	private static int openEditors;

	/**
	 * One listener per editor, so registerValidator can remove it before adding it and never add
	 * it twice to a field.
	 */
	private final PropertyChangeListener dirtyListener = new PropertyEditorChangeListener(this);
	private final Map<String, TraverseListener> registeredListeners = new HashMap<String, TraverseListener>();
	private DefaultFormPage formPage;
	private SplitFormContainer splitFormContainer;
	private ScrolledFormContainer rightForms;
	private TableViewer tableViewer;
	private FormValidator formValidator;
	private Object selected;
	private boolean dirty;
	private boolean newFlag;
	private boolean saving;
	/**
	 * reverting and reselecting let selectionChangedInTable tell selection changes made by the
	 * editor apart from the user's.
	 */
	private boolean reverting;
	private boolean reselecting;

	/**
	 * Marks the editor dirty when a value changes, except while the form is cleared for a new
	 * record.
	 */
	public static class PropertyEditorChangeListener implements PropertyChangeListener {

		private final AbstractAdminEditor editor;

		public PropertyEditorChangeListener(AbstractAdminEditor editor) {
			this.editor = editor;
		}

		@Override
		public void propertyChange(PropertyChangeEvent event) {
			if (!editor.newFlag) {
				editor.setDirty(true);
			}
		}
	}

	/**
	 * The table of records on the left and a form on the right, side by side.
	 */
	public class SplitFormContainer implements IForm {

		private IForm rightForm;
		private SashForm sash;

		/**
		 * @param rightForm the form shown beside the table
		 */
		public void setRightForm(IForm rightForm) {
			this.rightForm = rightForm;
		}

		@Override
		public Control createControl(Composite parent, IWidgetSettings settings) {
			sash = new SashForm(parent, SWT.HORIZONTAL);
			settings.setupControl(sash);
			// the sash takes the room of the page, whatever the width of the table's columns
			GridData gd = new GridData(GridData.FILL_BOTH);
			// The hints are only the preferred size. FILL_BOTH lets the sash grow to fill the
			// page.
			gd.widthHint = 800;
			gd.heightHint = 450;
			sash.setLayoutData(gd);
			Composite left = new Composite(sash, SWT.NONE);
			settings.setupControl(left);
			left.setLayout(new GridLayout());
			tableViewer = WidgetToolkit.createTableViewer(left, getTableColumnsNames(),
					SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL, -1, true);
			if (rightForm != null) {
				rightForm.createControl(sash, settings);
				// setWeights needs one weight per child, so it comes after the right form exists.
				// At 800 pixels wide the table gets 440 and the form 360.
				sash.setWeights(new int[] { 55, 45 });
			}
			return sash;
		}

		@Override
		public void initialize(Object model) {
			if (rightForm != null) {
				rightForm.initialize(model);
			}
		}

		@Override
		public void dispose() {
			if (rightForm != null) {
				rightForm.dispose();
			}
			if (sash != null && !sash.isDisposed()) {
				sash.dispose();
			}
		}
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		setPartName(input.getName());
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		// Only a Boolean TRUE under "client" counts. The text "true", or no session, gives false.
		client = session != null && Boolean.TRUE.equals(session.getAttribute("client")); //$NON-NLS-1$
	}

	@Override
	public void createPartControl(Composite parent) {
		// the editor's own Accessibility Help takes the place of the workbench's while an admin editor is open
		getSite().getPage().hideActionSet(ACCESSIBLE_ACTION_SET);
		// Counted only here, where the controls are made. dispose counts down only when formPage
		// is set.
		openEditors++;
		DefaultFormContainer container = new DefaultFormContainer();
		IForm top = createTopForm();
		if (top != null) {
			container.addForm(top);
		}
		container.addForm(createBottomForm());
		formPage = new DefaultFormPage(container);
		formPage.createControl(parent);

		// The split container creates tableViewer inside formPage.createControl, so these calls
		// must come after it.
		tableViewer.setContentProvider(new TableViewerModel());
		tableViewer.setLabelProvider(new TableLabelProvider());
		tableViewer.setSorter(new TableSorter());
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				selectionChangedInTable(event);
			}
		});
		setTableViewerInput();
		// The column widths are fitted after the rows are set.
		WidgetToolkit.setTableColumnWidth(tableViewer);
		refreshConsumerButtons();
	}

	/**
	 * A row the user chooses while the form holds unsaved changes is shown only once the user has
	 * saved or dropped them; otherwise the row shown before stays selected.
	 */
	void selectionChangedInTable(SelectionChangedEvent event) {
		// Setting the old row back below fires this method again; that event is ignored.
		if (reverting) {
			return;
		}
		Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
		// The user is asked only when a different row is chosen while the form holds changes, and
		// not for reselectRow. On Cancel, or a save that leaves the editor dirty, the old row is
		// put back.
		if (element != null && element != selected && !reselecting && isDirty() && !dirtyConfirmation()) {
			reverting = true;
			try {
				// With no row shown before, the selection is emptied.
				tableViewer.setSelection(selected == null ? StructuredSelection.EMPTY : new StructuredSelection(selected));
			} finally {
				reverting = false;
			}
			return;
		}
		if (element != null) {
			selected = element;
			refreshDataOnSelectionChanged(event);
		} else if (selected != null && !isDirty()) {
			// the row shown has left the table (deleted): the form no longer holds it
			selected = null;
			// newFlag keeps the cleared values from making the editor dirty.
			// initializePersistanceObject makes the next save create a record.
			setNewFlag(true);
			clear();
			initializePersistanceObject();
			setNewFlag(false);
		}
		refreshConsumerButtons();
	}

	private class TableLabelProvider extends LabelProvider implements ITableLabelProvider, ITableFontProvider {

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			String text = getTableColumnText(element, columnIndex);
			// A null text is shown as an empty cell.
			return text == null ? "" : text; //$NON-NLS-1$
		}

		@Override
		public Font getFont(Object element, int columnIndex) {
			return getTableColumnFont(element, columnIndex);
		}
	}

	/**
	 * @return the form above the table, or null for none
	 */
	public IForm createTopForm() {
		return null;
	}

	/**
	 * Creates the container of the table and the right-hand forms; subclasses give it its right
	 * form.
	 * @return the container
	 */
	public IForm createBottomForm() {
		splitFormContainer = new SplitFormContainer();
		return splitFormContainer;
	}

	/**
	 * @param container the forms of the selected record, shown beside the table
	 */
	protected void createRightForms(ScrolledFormContainer container) {
		rightForms = container;
	}

	public SplitFormContainer getSplitFormContainer() {
		return splitFormContainer;
	}

	public DefaultFormPage getFormPage() {
		return formPage;
	}

	public TableViewer getTableViewer() {
		return tableViewer;
	}

	/**
	 * Gives the table its rows.
	 */
	public abstract void setTableViewerInput();

	/**
	 * @return the names of the table columns
	 */
	public abstract String[] getTableColumnsNames();

	/**
	 * @return the text of a row in a column
	 */
	public abstract String getTableColumnText(Object element, int columnIndex);

	/**
	 * @return the font of a row in a column; null for the table's font
	 */
	public Font getTableColumnFont(Object element, int columnIndex) {
		return null;
	}

	/**
	 * Shows the record selected in the table.
	 */
	public abstract void refreshDataOnSelectionChanged(SelectionChangedEvent event);

	/**
	 * Shows a record in the forms.
	 */
	public abstract void refreshGUIWithSavedData(Object obj);

	/**
	 * Copies the values of the forms into a record.
	 * @param obj the record
	 * @return the record
	 * @throws Exception when a value cannot be copied
	 */
	public Object collectUserEnteredData(Object obj) throws Exception {
		return obj;
	}

	/**
	 * Forgets the record being edited, so that the next save creates one.
	 */
	public abstract void initializePersistanceObject();

	/**
	 * Clears the forms for a new record.
	 */
	public abstract void createNew();

	/**
	 * Deletes the selected record.
	 */
	public abstract void delete();

	/**
	 * Explains the screen to a user of assistive technology.
	 */
	public abstract void accessiblelPopup();

	/**
	 * Enables the buttons that act on the selected record.
	 */
	public void refreshConsumerButtons() {
	}

	/**
	 * @return the validator of the forms of this editor
	 * @throws ExpressionEngineException when it cannot be made
	 */
	protected abstract FormValidator getFormvalidator() throws ExpressionEngineException;

	/**
	 * Creates the controls of a field.
	 * @return the field editor
	 */
	protected QMSFieldEditor createFieldEditor(PropertyEditor pe, Composite parent) {
		QMSFieldEditor fieldEditor = pe.getFieldEditor(parent);
		fieldEditor.getControls(parent);
		return fieldEditor;
	}

	/**
	 * Registers a field under a name: it is checked by {@link #validateFields()}, checked by the
	 * listener when the user leaves it with TAB, and marks the editor dirty when it changes. A
	 * field registered again under the same name replaces the one before.
	 * @param name the name of the field in the validation rules
	 * @param pe the field
	 * @param listener the TAB listener
	 */
	public void registerValidator(String name, PropertyEditor pe, TraverseListener listener) {
		// Map.put gives the field and listener registered before under the name. The old listener
		// is removed from the old field only when both existed.
		PropertyEditor old = validationMap.put(name, pe);
		TraverseListener oldListener = registeredListeners.put(name, listener);
		if (old != null && oldListener != null) {
			old.getFieldEditor(null).removeTraverseListener(oldListener);
		}
		if (listener != null) {
			pe.getFieldEditor(null).addTraverseListener(listener);
		}
		// Removing before adding keeps a field registered twice from holding the dirty listener
		// twice.
		pe.getInput().removeValueChangeListener(dirtyListener);
		pe.getInput().addValueChangeListener(dirtyListener);
	}

	/**
	 * @param name the name of a registered field
	 * @return the field, or null
	 */
	public PropertyEditor getEditor(String name) {
		return validationMap.get(name);
	}

	/**
	 * @return the value of a field as text: "" for none, the first item of a list, the names of
	 *         the choices of a check box list joined by commas
	 */
	public String getStringValue(PropertyEditor pe) {
		// A null field and a null value both give "".
		Object value = pe == null ? null : pe.getValue();
		if (value == null) {
			return ""; //$NON-NLS-1$
		}
		if (value instanceof String[]) {
			String[] items = (String[]) value;
			// Only the first item is used: ["a", "b"] gives "a".
			return items.length == 0 ? "" : items[0]; //$NON-NLS-1$
		}
		if (value instanceof ChoiceLight[]) {
			StringBuilder sb = new StringBuilder();
			for (ChoiceLight choice : (ChoiceLight[]) value) {
				// No spaces between names: choices A and B give "A,B".
				sb.append(sb.length() == 0 ? "" : ",").append(choice.getName()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return sb.toString();
		}
		return value.toString();
	}

	/**
	 * @return the value of a field for validation: a date ("" when none is entered), a yes or no, a
	 *         list or text
	 */
	public FormData getSingleData(PropertyEditor pe) {
		Object value = pe.getValue();
		SingleData data;
		if (pe instanceof DateEditor) {
			// a date field shows its mask when no date is entered
			String date = getStringValue(pe);
			// \D* matches text with no digit, the empty text included, so a date field holding
			// only its mask counts as blank. Any digit keeps the text as typed, so a partly typed
			// date is checked as it is.
			data = new SingleData(date.matches("\\D*") ? "" : date, DataTypes.Type.Date); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (pe instanceof CheckBoxEditor) {
			// A check box passes its raw value.
			data = new SingleData(value, DataTypes.Type.Boolean);
		} else if (value instanceof String[]) {
			// Here a String[] goes as a whole list, unlike getStringValue, which takes its first
			// item.
			data = new SingleData(Arrays.asList((String[]) value), DataTypes.Type.List);
		} else if (value instanceof ChoiceLight[]) {
			List<String> names = new ArrayList<String>();
			for (ChoiceLight choice : (ChoiceLight[]) value) {
				names.add(choice.getName());
			}
			data = new SingleData(names, DataTypes.Type.List);
		} else {
			data = new SingleData(getStringValue(pe), DataTypes.Type.String);
		}
		return new FormData(data);
	}

	/**
	 * Checks all registered fields.
	 * @return the error messages, one a line, or null when there are none
	 */
	protected String validateFields() {
		Map<String, FormData> data = new LinkedHashMap<String, FormData>();
		for (Map.Entry<String, PropertyEditor> field : validationMap.entrySet()) {
			data.put(field.getKey(), getSingleData(field.getValue()));
		}
		return validateFields(data);
	}

	/**
	 * Checks the fields given.
	 * @param data the values by field name
	 * @return the error messages, one a line, or null when there are none
	 */
	protected String validateFields(Map<String, FormData> data) {
		List<ValidationError> errors;
		try {
			errors = doValidate(data);
		} catch (ExpressionEngineException e) {
			// A validator failure comes back as the error text, so validateFields itself never
			// throws.
			return e.getMessage();
		}
		if (errors.isEmpty()) {
			// null, not "", means there are no errors.
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (ValidationError error : errors) {
			if (sb.length() > 0) {
				sb.append(System.getProperty("line.separator")); //$NON-NLS-1$
			}
			sb.append(error.getMessage());
		}
		return sb.toString();
	}

	/**
	 * Runs the form validator.
	 * @param data the values by field name
	 * @return the errors found
	 * @throws ExpressionEngineException when the validator fails
	 */
	protected List<ValidationError> doValidate(Map<String, FormData> data) throws ExpressionEngineException {
		// Made on the first check and kept until closeValidator.
		if (formValidator == null) {
			formValidator = getFormvalidator();
		}
		List<ValidationError> errors = new ArrayList<ValidationError>();
		// The errors of all fields in one list, in the order of the validator's map.
		for (List<ValidationError> fieldErrors : formValidator.doValidate(data).values()) {
			errors.addAll(fieldErrors);
		}
		return errors;
	}

	/**
	 * Lets go of the form validator; the next check makes a new one.
	 */
	protected void closeValidator() {
		if (formValidator != null) {
			formValidator.close();
			formValidator = null;
		}
	}

	/**
	 * Empties every registered field.
	 */
	protected void clear() {
		for (PropertyEditor pe : validationMap.values()) {
			// Each field gets its input's empty value. Callers set newFlag around this so that the
			// editor does not turn dirty.
			pe.setValue(pe.getInput().defaultEmptyValue());
		}
	}

	/**
	 * @return the submit code of the birth date entered: "1" for a full date, "2" without the
	 *         day, "3" for the year alone; the codes are those stored with the resident
	 */
	protected String getBirthSubmitCode() {
		for (PropertyEditor pe : validationMap.values()) {
			if (pe instanceof BirthDateEditor) {
				// Spaces are removed, and limit -1 keeps empty parts. "--1930" gives ["", "",
				// "1930"]: month empty, so "3". "05--1930" has an empty day, so "2". "05-12-1930"
				// gives "1". Text with no "-" gives "3". Only the first birth date field counts;
				// with none the code is "1".
				String[] parts = getStringValue(pe).replace(" ", "").split("-", -1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				String month = parts.length >= 2 ? parts[0] : ""; //$NON-NLS-1$
				String day = parts.length >= 3 ? parts[1] : ""; //$NON-NLS-1$
				return month.length() == 0 ? "3" : day.length() == 0 ? "2" : "1"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		return "1"; //$NON-NLS-1$
	}

	/**
	 * Selects a record in the table and shows it, whatever the form held.
	 * @param obj the record
	 */
	public void reselectRow(Object obj) {
		if (tableViewer != null && obj != null) {
			// Shows the row without asking about unsaved changes.
			reselecting = true;
			try {
				tableViewer.setSelection(new StructuredSelection(obj), true);
			} finally {
				reselecting = false;
			}
		}
	}

	/**
	 * @param message the error to show, without the error icon when the session has the accessibility features
	 */
	protected void openError(String message) {
		// MessageDialog.NONE drops the icon.
		openMessage("Error", message, accessible() ? MessageDialog.NONE : MessageDialog.ERROR); //$NON-NLS-1$
	}

	/**
	 * Shows a message of the kind (a {@link MessageDialog} image constant) with an OK button.
	 */
	private void openMessage(String title, String message, int kind) {
		new MessageDialog(getSite().getShell(), title, null, message, kind,
				new String[] { JFaceResources.getString("ok") }, 0).open(); //$NON-NLS-1$
	}

	/**
	 * @return whether the session has the accessibility features
	 */
	private static boolean accessible() {
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		// The attribute is cast to String, so any other type throws ClassCastException.
		// BooleanUtils.toBoolean is true for "true", "on" or "yes" in any case, and false for
		// null.
		return session != null && BooleanUtils.toBoolean((String) session.getAttribute("enable508features")); //$NON-NLS-1$
	}

	/**
	 * Closes this editor.
	 */
	protected void closeWindow() {
		// false closes the editor without asking to save.
		getSite().getPage().closeEditor(this, false);
	}

	/**
	 * Asks whether to save: 0 save and close, 1 save, 2 cancel, -1 when the dialog was closed.
	 */
	protected int save508Dialog() {
		// The default button is index 1, Save.
		return new MessageDialog(getSite().getShell(), "Save", null, "Save this record?", MessageDialog.NONE, //$NON-NLS-1$ //$NON-NLS-2$
				new String[] { "Save and Close", "Save", "Cancel" }, 1).open(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	protected void save508Message() {
		openMessage("Save", "The record has been saved.", MessageDialog.NONE); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Asks whether to delete: 0 delete and close, 1 delete, 2 cancel, -1 when the dialog was
	 * closed.
	 */
	protected int delete508Dialog() {
		// The default button is index 1, Delete.
		return new MessageDialog(getSite().getShell(), "Delete", null, "Delete this record?", MessageDialog.NONE, //$NON-NLS-1$ //$NON-NLS-2$
				new String[] { "Delete and Close", "Delete", "Cancel" }, 1).open(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	protected void delete508Message() {
		openMessage("Delete", "The record has been deleted.", MessageDialog.NONE); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Asks what to do with unsaved changes: 0 save, 1 drop them, anything else cancel.
	 */
	public int showDirtyConfirmDialog() {
		// The default button is index 0, Yes.
		return new MessageDialog(getSite().getShell(), "Save Changes", null, //$NON-NLS-1$
				"The record has been changed. Save the changes?", MessageDialog.QUESTION, //$NON-NLS-1$
				new String[] { "Yes", "No", "Cancel" }, 0).open(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Saves or drops unsaved changes as the user chooses.
	 * @return true when the user may go on: the changes were saved or dropped
	 */
	protected boolean dirtyConfirmation() {
		int rc = showDirtyConfirmDialog();
		if (rc == 0) {
			// A save that leaves the editor dirty, or cancels the monitor, gives false, and the
			// user stays on the record.
			IProgressMonitor monitor = new NullProgressMonitor();
			doSave(monitor);
			return !monitor.isCanceled() && !isDirty();
		}
		if (rc == 1) {
			// Only the flag is cleared. The forms keep the dropped values until another record is
			// shown.
			setDirty(false);
			return true;
		}
		// Cancel, or -1 when the dialog is closed.
		return false;
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * @param dirty whether the forms hold unsaved changes; false also ends a save
	 */
	public void setDirty(boolean dirty) {
		if (!dirty) {
			// Clearing dirty also ends a save, so TAB checks start again once a save succeeds.
			saving = false;
		}
		if (this.dirty != dirty) {
			this.dirty = dirty;
			// Fired only when the value really changes.
			firePropertyChange(PROP_DIRTY);
		}
	}

	/**
	 * @param newFlag whether the forms are being cleared for a new record; changes then do not
	 *            make the editor dirty
	 */
	protected void setNewFlag(boolean newFlag) {
		this.newFlag = newFlag;
	}

	/**
	 * @param saving whether a save is running; TAB does not check fields then
	 */
	protected void setSaving(boolean saving) {
		this.saving = saving;
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void setFocus() {
		if (tableViewer != null && !tableViewer.getControl().isDisposed()) {
			tableViewer.getControl().setFocus();
		}
	}

	@Override
	public void dispose() {
		// with the accessibility features an open home screen keeps its own Accessibility Help in place of the workbench's
		if (formPage != null && --openEditors == 0 && !(accessible() && getSite().getPage().findEditors(null,
				"com.eldano.jraven.homescreen.ui.editors.homeScreenEditor", IWorkbenchPage.MATCH_ID).length > 0)) { //$NON-NLS-1$
			PerspectiveUtils.showActionSet(getSite().getPage(), ACCESSIBLE_ACTION_SET);
		}
		// The validator is closed with the editor; a new one would be made by the next check.
		closeValidator();
		if (rightForms != null) {
			rightForms.dispose();
		}
		super.dispose();
	}
}
