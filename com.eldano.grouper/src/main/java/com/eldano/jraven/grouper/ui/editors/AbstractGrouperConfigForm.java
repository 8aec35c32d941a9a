package com.eldano.jraven.grouper.ui.editors;

import com.eldano.jraven.grouper.ui.editors.events.GrouperConfigSetDirtyPropertyChangeListener;
import com.eldano.jraven.grouper.ui.i18n.internal.Messages;
import com.eldano.qutf.admin.model.provider.IProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.qms.ui.forms.ExpandableForm;
import org.brinorel.qms.ui.model.attribute.editor.ComboBoxFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.DateFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.IFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.IPropertyEditor;
import org.brinorel.qms.ui.model.attribute.editor.QMSFieldEditor;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * This class supports the definition of a Grouper Settings in the Grouper console window.<br>
 * . Add an Grouper.<br>
 * . Update an Grouper.<br>
 * . Delete an existing Grouper.<br>
 * <p>
 * 
 */
public abstract class AbstractGrouperConfigForm extends ExpandableForm {
	/** Begin Date picker instance used by a the Add/Update panel */
	protected IPropertyEditor beginGrouperDate;
	/** End Date picker instance used by a the Add/Update panel */
	protected IPropertyEditor endGrouperDate;

	/** Dynamically loaded Facility combobox used by a the Add/Update units panel */
	protected Combo cmbFac;

	/** Layout/Format variable used by a the Add/Update units panel */
	protected Group grpFac;

	/** Layout/Format variable used by a the Add/Update units panel */
	protected Group grpDate;

	/** Layout/Format variable used by a the add/update units panel */
	protected Composite compSurround;

	/** Layout/Format variable used by the add/update unit panel */
	protected Composite compBeginDate;

	/** Layout/Format variable used by the add/update unit panel */
	protected Composite compEndDate;

	/** Layout/Format variable used by a -- Grouper Settings (General) -- panel */
	protected Composite btns_bg;

	/** Layout/Format variable used by a -- Grouper Settings (General) -- panel */
	protected Composite btns;

	/** Layout/Format variable used by a -- Grouper Settings (General) -- panel */
	protected Composite notebg;

	/** Button actionable instance by a Add/Update units panel */
	protected Button btnUpdateGrprOptions;

	/** Button actionable instance by a Add/Update units panel */
	protected Button btnDeleteGrpr;

	/** Button actionable instance by a Add/Update units panel */
	protected Button btnAddGrpr;

	/** Label instance that provides a note preceding a Save or Update transaction */
	protected Label noteLabel;

	/** Table of Grouper Configuration lists used by a -- Grouper Settings (General) -- panel */
	protected Table grouperConfigTable;
	/** TableColumn instance used by the Grouper Configuration table. "ID" column */
	protected TableColumn colID;
	/** TableColumn instance used by the Grouper Configuration table. "Begin" column */
	protected TableColumn colBegin;
	/** TableColumn instance used by the Grouper Configuration table. "End" column */
	protected TableColumn colEnd;

	/** Registry instance */
	protected final FontRegistry fontRegistry = JFaceResources
			.getFontRegistry();
	/**
	 * Key of the font registered in createControl; the registry keeps one entry per key, so later
	 * puts replace it.
	 */
	protected final String FONT_BIG_BOLD = "FONT_BIG_BOLD";

	/** AllowChanges variable used by the Add/Update panel */
	protected boolean allowChanges = true;
	/** Flag noting whether anything on the Add/Update panel has changed */
	protected boolean anythingChanged = false;
	/** Flag variable used by the Add/Update panel */
	protected boolean avoidSelectStuff = false;
	/** Selected index of the facility combobox */
	protected int facSelIndex = 0;

	/** Array of custom fields used by the Add/Update panel */
	protected List<Control> fields = new ArrayList<Control>();
	/** List of Provider instances pertaining to the Add/Update panel */
	protected Map<String, Provider> facilityMap = null;
	/** Reference array of custom QUTF Controls used by the add/update panel */
	protected List<IPropertyEditor> qutfCntrls = new ArrayList<IPropertyEditor>();

	/** GrouperEditor instance used by the Add/Update panel */
	protected AbstractGrouperConfigEditor grouperEditor = null;

	/** GrouperSetDirtyPropertyChangeListener instance used by the Add/Update panel */
	protected GrouperConfigSetDirtyPropertyChangeListener pclSetDirty = null;

	/** DateTime patterns for parsing and format purposes */
	protected final String[] dateDisplayParsePatterns = { "MM-dd-yyyy" };
	/** DateTime patterns for parsing and format purposes */
	protected final String[] dateDbParsePatterns = { "yyyy-MM-dd" };

	/** Priors used by the Add/Update panel */
	protected String priorFormStartDate = "";
	/** Priors used by the Add/Update panel */
	protected String priorFormEndDate = "";

	/** Newline character(s) supported by the window/OS.<br>
	 * Example/Reference:  "\r\n" ( windows),  "\r" ( classic Mac os), "\n" (for Mac OS X)
	 */
	protected final String newline = System.getProperty("line.separator");

	/**
	 * Registers the big bold font used by the form.
	 * 
	 * @param parent
	 *            the composite parent.
	 * @param settings
	 *            settings read from the xml file
	 * @return Control
	 */
	public Control createControl(Composite parent, IWidgetSettings settings) {
		// Registers the font once for each call; 11 point bold Arial.
		fontRegistry.put(FONT_BIG_BOLD, new FontData[] { new FontData("Arial",
				11, SWT.BOLD) });
		// No child controls are created here; subclasses build on the returned parent.
		return parent;
	}

	/**
	 * Returns the allowChanges attribute
	 * @return boolean true: enables changes to be preserved to the database table<br>
	 * 					false: suppresses any database changes
	 */
	public boolean allowChangesVal() {
		return allowChanges;
	}

	/**
	 * Required for implementation
	 * @return <code>true</code> if anything has been modified
	 */
	public abstract boolean anythingChanged();

	/**
	 * Returns the anythingChanged variable
	 * @return boolean <code>true</code> if anything has been modified
	 */
	public boolean isAnythingChanged() {
		return this.anythingChanged;
	}

	/**
	 * Enables the anythingChanged variable
	 * @param boolean true, anything on the form has changed<br>
	 * 					false, nothing has changed.
	 */
	public void setAnythingChanged(boolean anythingChanged) {
		this.anythingChanged = anythingChanged;
	}

	/**
	 * Returns the "do select combination boxes" attribute
	 * @return boolean true: avoid selections on combo boxes<br>
	 * 						false: avoid selections on combo boxes *none*
	 */
	public boolean isAvoidSelectStuff() {
		return this.avoidSelectStuff;
	}

	/**
	 * Sets the state of the "do select combination boxes" attribute
	 * @param boolean true: avoid selections on combo boxes<br>
	 * 						false: avoid selections on combo boxes *none*
	 */
	public void setAvoidSelectStuff(boolean avoidSelectStuff) {
		this.avoidSelectStuff = avoidSelectStuff;
	}

	/**
	 * Return the current selected facility combobox index
	 * @return int current selected facility index
	 */
	public int getFacilitySelectionIndex() {
		return this.facSelIndex;
	}

	/**
	 * Set the current selected facility combobox index
	 * @param int selected facility combobox index value
	 */
	public void setFacilitySelectionIndex(int fsIdx) {
		this.facSelIndex = fsIdx;
	}

	/**
	 * Return the fields used by the Grouper Settings table
	 * @return List<Control> list of controls used by the table
	 * @see #fields
	 */
	public List<Control> getFields() {
		return this.fields;
	}

	/**
	 * Return the list of the qutf controls use by the grouper settings
	 * @return List<IPropertyEditor> list of qutf controls included on the grouper settings screen
	 */
	public List<IPropertyEditor> getQutfFields() {
		return this.qutfCntrls;
	}

	/**
	 * Resets the Start and End dates on the Add/Update units panel
	 */
	public void clearDateFields() {
		if (beginGrouperDate != null) {
			// Blank mask in the MM-dd-yyyy display layout: two spaces, dash, two spaces, dash,
			// four spaces.
			beginGrouperDate.setValue("  -  -    ");
		}
		if (endGrouperDate != null) {
			endGrouperDate.setValue("  -  -    ");
		}
	}

	/**
	 * Return the instance of the GrouperSettingsEditor class
	 * @return AbstractGrouperConfigEditor
	 * @see #grouperEditor
	 */
	public AbstractGrouperConfigEditor getGrouperEditor() {
		return grouperEditor;
	}

	/**
	 * Set the instance of the GrouperSettingsEditor class
	 * @param AbstractGrouperConfigEditor
	 * @see #grouperEditor
	 */
	public void setGrouperEditor(AbstractGrouperConfigEditor editor) {
		grouperEditor = editor;
	}

	/**
	 * Return the instance of the grouperConfigTable 
	 * @return Table control
	 * @see #grouperConfigTable
	 */
	public Table getGrouperConfigTable() {
		return grouperConfigTable;
	}

	/**
	 * Will save database changes only if this returns TRUE
	 * @see #allowChanges
	 * @return boolean true: enables changes to be preserved to the database table<br>
	 * 					false: suppresses any database changes
	 */
	public boolean isAllowChanges() {
		return this.allowChanges;
	}

	/**
	 * Enables database change actions
	 * @param boolean true: enables changes to be preserved to the database table<br>
	 * 					false: suppresses any database changes
	 */
	public void setAllowChanges(boolean allowChanges) {
		this.allowChanges = allowChanges;
	}

	/**
	 * Required implementation:  updates grouper configuration table screen based on actions that have taken place
	 */
	public abstract void saveChanges();

	/**
	 * Required implementation:  displays the add panel.<br>
	 * This is dependant on the Grouper flavor that is used.
	 */
	public abstract void addSettings();

	/**
	 * Required implementation:  retrieves the Grouper Settings panel settings<br>
	 * This is dependant on the Grouper flavor that is used.
	 */
	public abstract void getSettings() throws Exception;

	/**
	 * Required implementation:  sets the screen based on user action
	 */
	public abstract void select_setScreen();

	/**
	 * Required implementation:  records the prior field values.
	 */
	public abstract void setPriorFieldValues();

	/**
	 * Creates the field editor of the given property editor, applies the
	 * widget settings, enables 508 support, makes combo boxes drop down and
	 * creates the controls.
	 * 
	 * @param pe
	 *            IPropertyEditor
	 * @param parent
	 *            a Composite
	 * @param iwidgetsettings
	 *            IWidgetSettings
	 * @return QMSFieldEditor
	 */
	protected QMSFieldEditor createFieldEditor(IPropertyEditor pe,
			Composite parent, IWidgetSettings iwidgetsettings) {
		// The property editor creates the field editor on the given parent; settings are applied
		// before the controls exist.
		QMSFieldEditor fieldEditor = pe.getFieldEditor(parent);

		fieldEditor.setSettings(iwidgetsettings);
		fieldEditor.setEnable508(true);

		// The Object cast is needed because QMSFieldEditor and ComboBoxFieldEditor are not related
		// by type at compile time.
		if ((Object) fieldEditor instanceof ComboBoxFieldEditor) {
			ComboBoxFieldEditor combo = ((ComboBoxFieldEditor) (Object) fieldEditor);
			combo.setDropDown(true);
		}

		((IFieldEditor) fieldEditor).getControls(parent);

		// Controls are created by getControls above, so callers receive a field editor that is
		// already laid out.
		return fieldEditor;
	}

	/**
	 * Returns true if the Begin Date is after the End Date.
	 * 
	 * @return boolean
	 */
	public boolean isEndBeforeStart(DateFieldEditor startDateField,
			DateFieldEditor endDateField) {
		// Equal dates return false, so a one-day range with the same begin and end passes.
		return (endDateField.getDate().before(startDateField.getDate()));
	}

	/**
	 * Required implementation to fill an arraylist with grouper settings data for validation purposes
	 * 
	 * @return List<?>
	 * @param dt
	 *            the provider
	 * @throws Exception
	 */
	public abstract List<?> getApplicableRecords(IProvider dt) throws Exception;

	/**
	 * Required implementation to verify if the date range works with the
	 * given records.
	 * 
	 * @param applicableRecords
	 *            List<?>
	 * @return boolean true if the date range is valid
	 * @see #getApplicableRecords
	 */
	public abstract boolean isDateRangeValid(List<?> applicableRecords)
			throws Exception;

	/**
	 * Returns true if both dates are valid and the end date is not before the
	 * begin date.<br>
	 * Otherwise shows an error message and returns false.
	 * @return boolean
	 */
	public boolean doValidateDates() {
		// First of all, if the date is not valid, kick back!
		DateFieldEditor feStartDt = ((DateFieldEditor) (Object) beginGrouperDate
				.getFieldEditor(compBeginDate));
		// Both field editors are requested with compBeginDate as parent.
		DateFieldEditor feEndDt = ((DateFieldEditor) (Object) endGrouperDate
				.getFieldEditor(compBeginDate));
		// The date is formatted as yyyy-MM-dd and parsed back; a null or unparsable date raises an
		// exception and fails validation.
		try {
			// get value as a Date
			String formStartDate = DateFormatUtils.format(feStartDt.getDate(),
					dateDbParsePatterns[0]);
			DateUtils.parseDate(formStartDate, dateDbParsePatterns);
		} catch (Exception e) {
			// The error dialog needs the editor's shell, so grouperEditor must be set before
			// validation.
			MessageDialog.openError(getGrouperEditor().getSite().getShell(),
					Messages.settings_error_txt,
					Messages.GrouperForm_beginDate_MessageDialog_message);
			return false;
		}
		try {
			// get the end date value as a Date
			String formEndDate = DateFormatUtils.format(feEndDt.getDate(),
					dateDbParsePatterns[0]);
			DateUtils.parseDate(formEndDate, dateDbParsePatterns);
		} catch (Exception e) {
			MessageDialog.openError(getGrouperEditor().getSite().getShell(),
					Messages.settings_error_txt,
					Messages.GrouperForm_endDate_MessageDialog_message);
			return false;
		}
		// Runs only once both dates have been confirmed as present and parseable.
		if (isEndBeforeStart(feStartDt, feEndDt)) {
			MessageDialog
					.openError(
							getGrouperEditor().getSite().getShell(),
							Messages.settings_error_txt,
							Messages.GrouperForm_endDateBeforeStartDate_MessageDialog_message);
			return false;
		}
		return true;
	}
	
	/**
	 * Each subclass sets the widths of its own table columns.
	 */
	public abstract void setColumnWidth();


	/**
	 * Releases resources used by the Grouper Settings editor window.
	 */
	@Override
	public void dispose() {
		// The dirty listener is detached from each input before that editor is disposed, so late
		// value changes no longer mark the editor dirty.
		for (IPropertyEditor pe : qutfCntrls) {
			if (pe != null) {
				if (pclSetDirty != null) { // unhook dirty-if-changed listener
					pe.getInput().removeValueChangeListener(pclSetDirty);
				}
				pe.dispose();
			}
		}
		if (qutfCntrls != null) {
			if (!qutfCntrls.isEmpty()) {
				qutfCntrls.clear();
			}
		}
		// Each widget is checked first, since disposing a parent already disposes its children and
		// they may be gone.
		if ((grpDate != null) && (!grpDate.isDisposed()))
			grpDate.dispose();
		if ((compSurround != null) && (!compSurround.isDisposed()))
			compSurround.dispose();
		if ((compBeginDate != null) && (!compBeginDate.isDisposed()))
			compBeginDate.dispose();
		if ((compEndDate != null) && (!compEndDate.isDisposed()))
			compEndDate.dispose();
		if ((btns_bg != null) && (!btns_bg.isDisposed()))
			btns_bg.dispose();
		if ((btns != null) && (!btns.isDisposed()))
			btns.dispose();
		if ((notebg != null) && (!notebg.isDisposed()))
			notebg.dispose();
		if ((btnUpdateGrprOptions != null)
				&& (!btnUpdateGrprOptions.isDisposed()))
			btnUpdateGrprOptions.dispose();
		if ((btnDeleteGrpr != null) && (!btnDeleteGrpr.isDisposed()))
			btnDeleteGrpr.dispose();
		if ((btnAddGrpr != null) && (!btnAddGrpr.isDisposed()))
			btnAddGrpr.dispose();
		if ((noteLabel != null) && (!noteLabel.isDisposed()))
			noteLabel.dispose();
		// Only the map entries are cleared; the Provider objects themselves are left as they are.
		if (facilityMap != null) {
			if (!facilityMap.isEmpty()) {
				facilityMap.clear();
			}
		}

		if (fields != null) {
			if (!fields.isEmpty()) {
				// get each TBL/ITEM and dispose of the components
				for (Control c : fields) {
					if (c != null) {
						if (!c.isDisposed()) {
							if (c instanceof Table) {
								// Table rows are disposed before the table; the non-short-circuit
								// & still calls isDisposed on a null item.
								for (TableItem item : ((Table) c).getItems()) {
									if ((item != null) & (!item.isDisposed())) {
										item.dispose();
									}
								}
							}
							c.dispose();
						}
					}
				}
				// Cleared after the loop, so a second dispose call finds an empty list and does
				// nothing.
				fields.clear();
			}
		}
		// The parent is disposed last, after the hooks and child controls above are released.
		super.dispose();
	}
}
