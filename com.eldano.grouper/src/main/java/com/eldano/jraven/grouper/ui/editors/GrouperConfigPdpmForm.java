/*
 * Builds and drives an SWT form for keeping per-facility GrouperConfigPdpm records, each a start
 * and end date, listed in a table and edited through two date editors. createControl lays out the
 * widgets and wires the listener classes. It then fills the table through getSettings and copies
 * the selected row into the editors with select_setScreen. Saving goes through saveChanges, which
 * hands off to addSettings when there is no selected row and otherwise overwrites the selected
 * record after a confirmation; both paths first run doValidateDates and isDateRangeValid against
 * the facility's stored records. Shared state such as the table, columns, combo, facilityMap, date
 * editors and prior-value strings is inherited from AbstractGrouperConfigForm, and every
 * successful save reloads the table so its text stays in step with the database.
 */
package com.eldano.jraven.grouper.ui.editors;

import com.eldano.grouper.code.Database;
import com.eldano.importexport.code.SortListenerFactory;
import com.eldano.jraven.dao.GrouperConfigPdpmDAO;
import com.eldano.jraven.dao.dt.GrouperConfigPdpm;
import com.eldano.jraven.grouper.ui.editors.events.GrouperConfigAddButtonSelectionListener;
import com.eldano.jraven.grouper.ui.editors.events.GrouperConfigDeleteButtonSelectionListener;
import com.eldano.jraven.grouper.ui.editors.events.GrouperConfigFacilityComboSelectionListener;
import com.eldano.jraven.grouper.ui.editors.events.GrouperConfigPdpmObraDateFieldSelectionListener;
import com.eldano.jraven.grouper.ui.editors.events.GrouperConfigSetDirtyPropertyChangeListener;
import com.eldano.jraven.grouper.ui.editors.events.GrouperConfigSurroundControlAdapter;
import com.eldano.jraven.grouper.ui.editors.events.GrouperConfigTableSelectionListener;
import com.eldano.jraven.grouper.ui.editors.events.GrouperConfigUpdateButtonSelectionListener;
import com.eldano.jraven.grouper.ui.i18n.internal.Messages;
import com.eldano.qutf.admin.model.provider.IProvider;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.hibernate.dao.Alias;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.hibernate.dao.Order;
import org.brinorel.qms.topic.ui.forms.editors.DateValueAdapter;
import org.brinorel.qms.ui.model.attribute.editor.DateEditor;
import org.brinorel.qms.ui.model.attribute.editor.DateFieldEditor;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.util.LogUtils;

/**
 * Concrete PDPM form: it adds the OBRA checkbox and the GrouperConfigPdpm queries to the inherited
 * form plumbing.
 */
public class GrouperConfigPdpmForm extends AbstractGrouperConfigForm
{

	/**
	 * Border group holding only the OBRA checkbox; kept as a field so dispose can release it.
	 */
	private Group grpStatePdpmObraFlg;
	/**
	 * Checkbox passed, with both date composites, to the date-field selection listener;
	 * select_setScreen checks it when a row is loaded and clearStatePdpmObraFlag unchecks it.
	 */
	private Button btnStatePdpmObraFlg;
	/**
	 * One DAO instance serves every query, lookup by id and save made by this form.
	 */
	private final GrouperConfigPdpmDAO gcDao = new GrouperConfigPdpmDAO();

	/**
	 * Returns true when the form's start and end dates lie inside fixed outer bounds and collide
	 * with no record in settings; otherwise it shows one error dialog and returns false. The
	 * caller chooses what settings holds (saveChanges drops the row being edited first), and items
	 * that are not GrouperConfigPdpm are ignored.
	 */
	public boolean isDateRangeValid(List<?> settings) throws Exception
	{
		// Formatting with the first database pattern and parsing back reduces each editor date to
		// what that pattern holds, so it can be compared with the day-truncated database dates
		// below.
		FastDateFormat df = FastDateFormat.getInstance(dateDbParsePatterns[0]);
		String strFormStartDate = df.format(((DateFieldEditor) beginGrouperDate.getFieldEditor(null)).getDate());
		Date formStartDt = DateUtils.parseDate(strFormStartDate, dateDbParsePatterns);

		String strFormEndDate = df.format(((DateFieldEditor) endGrouperDate.getFieldEditor(null)).getDate());
		Date formEndDt = DateUtils.parseDate(strFormEndDate, dateDbParsePatterns);

		// Fixed outer bounds for any range; a start before the lower one or an end after the upper
		// one is rejected before any record is looked at.
		Date earlistDt = DateUtils.parseDate("2020-10-01", dateDbParsePatterns);
		Date latestDt = DateUtils.parseDate("2099-12-31", dateDbParsePatterns);

		if (formStartDt.before(earlistDt)) {
			MessageDialog.openError(getGrouperEditor().getSite().getShell(),Messages.GrouperForm_dateError_MessageDialog_title,
					Messages.GrouperPdpmForm_startDateTooEarly_MessageDialog_message);
			return false;
		}

		if (formEndDt.after(latestDt)) {
			MessageDialog.openError(getGrouperEditor().getSite().getShell(),Messages.GrouperForm_dateError_MessageDialog_title,
					Messages.GrouperForm_endDateTooFar_MessageDialog_message);
			return false;
		}

		// Both flags start true and are only ever cleared, so a single colliding record is enough
		// to fail the check.
		boolean endDateFits = true;
		boolean startDateFits = true;
		boolean ret = true;
		String errMsg = "";
		Date dbStartDt = null;
		Date dbEndDt = null;

		Provider prov = facilityMap.get(cmbFac.getText());
		CriteriaQuery q = new CriteriaQuery();
		q.add(new Alias[] {new Alias("provider", "prov")});
		q.add(new Criterion[] { Restrictions.eq("prov.id", prov.getId()) });
		q.add(new Order[] { Order.dec("startDate") });
		Object obj = null;
		List<GrouperConfigPdpm> gcs = new ArrayList<GrouperConfigPdpm>();
		for (int i = 0; i < settings.size(); i++)
		{
			obj = settings.get(i);
			if (obj instanceof GrouperConfigPdpm)
			{
				// Each record is fetched again through the DAO by its id, and the fetched object
				// is what gets compared.
				gcs.add(gcDao.find(((GrouperConfigPdpm) obj).getId()));
			}
			// This loop walks every record gathered so far, so earlier records are checked again
			// on later passes; since the flags only go from true to false, repeat checks leave the
			// result unchanged.
			for (GrouperConfigPdpm dbGc : gcs)
			{
				// Truncate the time part from the date object from the database.
				dbStartDt = DateUtils.truncate(dbGc.getStartDate(), Calendar.DATE);
				dbEndDt = DateUtils.truncate(dbGc.getEndDate(), Calendar.DATE);

				// Both the form dates and the database dates are compared at the day level.
				if (formStartDt.equals(dbStartDt))
				{
					startDateFits = false;
				}

				if (formEndDt.equals(dbEndDt))
				{
					endDateFits = false;
				}

				if (formStartDt.equals(dbEndDt))
				{
					startDateFits = false;
				}

				// The before/after tests are strict, so the boundary days themselves are caught
				// only by the equality checks above.
				if (formStartDt.before(dbEndDt)
						&& formStartDt.after(dbStartDt))
				{
					startDateFits = false;
				}

				if (formEndDt.before(dbEndDt)
						&& formEndDt.after(dbStartDt))
				{
					endDateFits = false;
				}

				// Catches a form range that wholly contains a stored one, where neither form date
				// falls inside the stored range.
				if (formStartDt.before(dbStartDt)
						&& formEndDt.after(dbEndDt))
				{
					startDateFits = false;
					endDateFits = false;
				}
			}
		}

		// The message names whichever side collided, or both.
		if (!startDateFits && !endDateFits)
		{
			errMsg = Messages.GrouperForm_startAndEndDateDoNotFit_MessageDialog_message;
		}
		else if (!startDateFits)
		{
			errMsg = Messages.GrouperForm_startDateDoesNotFit_MessageDialog_message;
		}
		else if (!endDateFits)
		{
			errMsg = Messages.GrouperForm_endDateDoesNotFit_MessageDialog_message;
		}

		if (!startDateFits || !endDateFits)
		{
			ret = false;
			MessageDialog.openError(getGrouperEditor().getSite().getShell(),
					Messages.GrouperForm_dateError_MessageDialog_title, errMsg);
		}
		return ret;
	}

	/**
	 * Sizes the table columns from the surround composite's client area. Example: area width 800
	 * and a border of 1 give 798; if the rows overflow, a vertical bar 17 wide leaves 781, and the
	 * begin and end columns each get (int)(781 * 0.125) = 97 pixels.
	 */
	public void setColumnWidth()
	{
		Rectangle area = compSurround.getClientArea();
		Point preferredSize = grouperConfigTable.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		int width = area.width - 2 * grouperConfigTable.getBorderWidth();
		// The scrollbar width is subtracted only when the table's preferred height exceeds the
		// visible area plus header, which is when the vertical bar is expected to show.
		if (preferredSize.y > area.height + grouperConfigTable.getHeaderHeight())
		{
			Point vBarSize = grouperConfigTable.getVerticalBar().getSize();
			width -= vBarSize.x;
		}
		// Width 0 keeps the id column out of sight while its text still serves select_setScreen
		// and saveChanges.
		colID.setWidth(0);
		colBegin.setWidth((int) (width * 0.125));
		colEnd.setWidth((int) (width * 0.125));
	}

	/**
	 * Reloads the table with the records of the facility named in the combo, sorted on startDate
	 * through Order.dec, and selects the first row so select_setScreen and saveChanges have a
	 * selected item. The combo text must be a key of facilityMap, or prov is null and getId()
	 * throws.
	 */
	public void getSettings() throws Exception
	{
		// Clearing first keeps rows of a previously shown facility from mixing with the new ones.
		grouperConfigTable.removeAll();
		Provider prov = facilityMap.get(cmbFac.getText());
		List<GrouperConfigPdpm> gcList = null;
		CriteriaQuery q = new CriteriaQuery();
		q.add(new Alias[] { new Alias("provider", "prov") });
		q.add(new Criterion[] { Restrictions.eq("prov.id", prov.getId()) });
		q.add(new Order[] { Order.dec("startDate") });
		gcList = gcDao.find(q);
		for (GrouperConfigPdpm gc : gcList)
		{
			loadTableItem(gc);
		}
		// Select first row
		if (!gcList.isEmpty())
		{
			grouperConfigTable.select(0);
		}
	}

	/**
	 * Adds one row: column 0 the record id, columns 1 and 2 the dates as month-day-year text.
	 * select_setScreen parses these back with dateDisplayParsePatterns, and anythingChanged and
	 * saveChanges compare them with text built from dateDisplayParsePatterns[0], so that pattern
	 * must yield the same text for an unchanged row to match.
	 */
	private void loadTableItem(GrouperConfigPdpm gc) throws Exception
	{
		FastDateFormat df = FastDateFormat.getInstance("MM-dd-yyyy");
		TableItem item = new TableItem(grouperConfigTable, SWT.NONE);
		item.setText(0, gc.getId());
		item.setText(1, df.format(gc.getStartDate()));
		item.setText(2, df.format(gc.getEndDate()));
	}

	/**
	 * Builds the whole form under parent, wires listeners, then loads data. The closing order
	 * matters: getSettings selects the first row, select_setScreen copies it into the date
	 * editors, and only then does setPriorFieldValues record the baseline that anythingChanged
	 * compares against.
	 */
	public Control createControl(Composite parent, IWidgetSettings settings)
	{
		FillLayout fillLayout = null;
		GridLayout gridLayout = null;
		GridData gridData = null;

		super.createControl(parent, settings);

		settings.setupControl(parent);

		gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginWidth = 13;
		parent.setLayout(gridLayout);

		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		parent.setLayoutData(gridData);

		// Create container for the main form
		compSurround = new Composite(parent, SWT.FILL);
		settings.setupControl(compSurround);
		// Inside compSurround the note, the table and the button row span all three columns, while
		// the OBRA, facility and date groups take one column each.
		gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		compSurround.setLayout(gridLayout);

		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalSpan = 3;
		compSurround.setLayoutData(gridData);

		notebg = new Composite(compSurround, SWT.FILL);
		settings.setupControl(notebg);
		gridLayout = new GridLayout();
		gridLayout.marginHeight = 3;
		gridLayout.marginWidth = 3;
		gridLayout.numColumns = 1;
		notebg.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 3;
		notebg.setLayoutData(gridData);

		noteLabel = new Label(notebg, SWT.WRAP);
		settings.setupControl(noteLabel);
		noteLabel.setText(Messages.GrouperPdpmForm_note_Label_message);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 1;
		noteLabel.setLayoutData(gridData);
		noteLabel.getAccessible().addAccessibleListener(new AccessibleAdapter()
		{
			public void getName(AccessibleEvent e)
			{
				e.result = Messages.GrouperPdpmForm_note_Label_message;
			}
		});

		grpStatePdpmObraFlg = new Group(compSurround, SWT.FILL);
		settings.setupControl(grpStatePdpmObraFlg);
		fillLayout = new FillLayout();
		fillLayout.marginHeight = 3;
		fillLayout.marginWidth = 3;
		grpStatePdpmObraFlg.setLayout(fillLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		grpStatePdpmObraFlg.setLayoutData(gridData);

		btnStatePdpmObraFlg = new Button(grpStatePdpmObraFlg, SWT.CHECK | SWT.BEGINNING);
		settings.setupControl(btnStatePdpmObraFlg);
		btnStatePdpmObraFlg.setText(Messages.GrouperPdpmForm_btnStatePdpmObraFlg_Group_label);
		btnStatePdpmObraFlg.setToolTipText(Messages.GrouperPdpmForm_btnStatePdpmObraFlg_Group_label);

		fields.add(btnStatePdpmObraFlg);

		// Create the grouping for facility combobox 
		grpFac = new Group(compSurround, SWT.FILL);
		settings.setupControl(grpFac);
		grpFac.setText(Messages.GrouperForm_grpFac_Group_label);
		grpFac.setFont(this.fontRegistry.get("FONT_BIG_BOLD"));
		fillLayout = new FillLayout();
		fillLayout.marginHeight = 3;
		fillLayout.marginWidth = 3;
		grpFac.setLayout(fillLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 1;
		grpFac.setLayoutData(gridData);
		// Create combobox for Facility at top of form
		cmbFac = new Combo(grpFac, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BEGINNING);
		// Database.loadFacilityToCombo fills the combo and returns the map, keyed by combo text,
		// from which every query here takes its Provider.
		facilityMap = Database.loadFacilityToCombo(cmbFac);
		// Selecting index 0 gives getSettings, run at the end of this method, a facility to query;
		// facSelIndex keeps that index.
		cmbFac.select(0); // Select first item in drop-down
		facSelIndex = cmbFac.getSelectionIndex();

		((List) fields).add(cmbFac);

		// Create the grouping for begin and end dates controls
		grpDate = new Group(compSurround, SWT.FILL);
		settings.setupControl(grpDate);
		grpDate.setText(Messages.GrouperForm_grpDate_Group_label);
		grpDate.setFont(this.fontRegistry.get("FONT_BIG_BOLD"));
		RowLayout rowLayout = new RowLayout();
		rowLayout.wrap = false;
		rowLayout.pack = false;
		rowLayout.justify = true;
		rowLayout.type = SWT.VERTICAL;   // put one control above the other
		rowLayout.marginLeft = 5;
		rowLayout.marginTop = 0;
		rowLayout.marginRight = 5;
		rowLayout.marginBottom = 0;
		rowLayout.spacing = 3;
		grpDate.setLayout(rowLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		gridData.horizontalSpan = 1;
		// verticalSpan 2 lets the stacked begin and end editors take two grid rows.
		gridData.verticalSpan = 2;
		grpDate.setLayoutData(gridData);

		// Create the composite for control for begin date
		compBeginDate = new Composite(grpDate, SWT.FILL);
		settings.setupControl(compBeginDate);
		fillLayout = new FillLayout();
		fillLayout.marginHeight = 0;
		fillLayout.marginWidth = 0;
		compBeginDate.setLayout(fillLayout);
		compBeginDate.setLayoutData(new RowData());
		// Both date composites start disabled; the checkbox listener receives them, and
		// select_setScreen enables them when a stored row is shown.
		compBeginDate.setEnabled(false);
		// Create control for beginning date
		beginGrouperDate = new DateEditor(settings);
		beginGrouperDate.setInput(new DateValueAdapter());
		beginGrouperDate.setLabelText(Messages.GrouperForm_beginGrprDate_Date_label);
		createFieldEditor(beginGrouperDate, compBeginDate, settings);
		compBeginDate.setSize(SWT.FILL, SWT.FILL);
		((DateEditor) beginGrouperDate).setDateOnly(true);

		qutfCntrls.add(beginGrouperDate);

		// Create the composite for control for end date
		compEndDate = new Composite(grpDate, SWT.FILL);
		settings.setupControl(compEndDate);
		fillLayout = new FillLayout();
		fillLayout.marginHeight = 0;
		fillLayout.marginWidth = 0;
		compEndDate.setLayout(fillLayout);
		compEndDate.setLayoutData(new RowData());
		compEndDate.setEnabled(false);
		// Create control for end Date
		endGrouperDate = new DateEditor(settings);
		endGrouperDate.setInput(new DateValueAdapter());
		endGrouperDate.setLabelText(Messages.GrouperForm_endGrprDate_Date_label);
		createFieldEditor(endGrouperDate, compEndDate, settings);
		((DateEditor) endGrouperDate).setDateOnly(true);

		qutfCntrls.add(endGrouperDate);

		// Set Accessibility tex for state Pdpm button.
		btnStatePdpmObraFlg.getAccessible().addAccessibleListener(new AccessibleAdapter()
		{
			public void getName(AccessibleEvent e)
			{
				e.result = btnStatePdpmObraFlg.getSelection() ? Messages.GrouperPdpmForm_enabled_accessibilityChkbxStatePdpm_Button_description
						: Messages.GrouperPdpmForm_disabled_accessibilityChkbxStatePdpm_Button_description;

			}
		});
		btnStatePdpmObraFlg.addSelectionListener(new GrouperConfigPdpmObraDateFieldSelectionListener(this, compBeginDate, compEndDate));

		// Set Accessibility text for grouper form combo box.
		cmbFac.getAccessible().addAccessibleListener(new AccessibleAdapter()
		{
			public void getName(AccessibleEvent event)
			{
				event.result = Messages.GrouperForm_cmbFac_accessible_Combo_message;
			}
		});

		// One listener instance is attached below to the value inputs of both date editors.
		pclSetDirty = new GrouperConfigSetDirtyPropertyChangeListener(this);

		// Set Accessibility text for begin date.
		beginGrouperDate.getFieldEditor(compBeginDate).getAccessible()
		.addAccessibleListener(new AccessibleAdapter()
		{
			public void getName(AccessibleEvent e)
			{
				e.result = Messages.GrouperForm_beginGrprDate_Date_accessibility;
			}
		});
		beginGrouperDate.getInput().addValueChangeListener(pclSetDirty);

		// Set Accessibility text for end date.
		endGrouperDate.getFieldEditor(compEndDate).getAccessible()
		.addAccessibleListener(new AccessibleAdapter()
		{
			public void getName(AccessibleEvent e)
			{
				e.result = Messages.GrouperForm_endGrprDate_Date_accessibility;
			}
		});
		endGrouperDate.getInput().addValueChangeListener(pclSetDirty);

		// Create the main Table where facility information for user selected from combo box will be displayed.
		grouperConfigTable = new Table(compSurround, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		settings.setupControl(grouperConfigTable);

		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalSpan = 3;
		grouperConfigTable.setLayoutData(gridData);
		grouperConfigTable.setLinesVisible(true);
		grouperConfigTable.setHeaderVisible(true);
		// Hidden id column
		colID = new TableColumn(grouperConfigTable, SWT.NONE);
		colID.setText("");
		// Begin date column
		colBegin = new TableColumn(grouperConfigTable, SWT.NONE);
		colBegin.setText(Messages.GrouperForm_colBeginDate_TableColumn_label);
		// End date column
		colEnd = new TableColumn(grouperConfigTable, SWT.NONE);
		colEnd.setText(Messages.GrouperForm_colEndDate_TableColumn_label);

		colID.addListener(SWT.Selection, SortListenerFactory.getListener(1));
		colBegin.addListener(SWT.Selection, SortListenerFactory.getListener(2));
		colEnd.addListener(SWT.Selection, SortListenerFactory.getListener(2));

		grouperConfigTable.addSelectionListener(new GrouperConfigTableSelectionListener(this));

		// Set Accessibility text for grouper table.
		grouperConfigTable.getAccessible().addAccessibleListener(new AccessibleAdapter()
		{
			public void getName(AccessibleEvent event)
			{
				event.result = Messages.GrouperForm_grprTable_accessible_Table_message;
			}
		});

		fields.add(grouperConfigTable);

		// Add listener to handle user making new selection in facility combobox
		cmbFac.addSelectionListener(new GrouperConfigFacilityComboSelectionListener(this, cmbFac, grouperConfigTable));

		// Add listener to handle user resizing form so I can resize table column width as well
		compSurround.addControlListener(new GrouperConfigSurroundControlAdapter(this));

		// Composite that encloses save, add, and delete buttons
		btns_bg = new Composite(compSurround, SWT.FILL);
		settings.setupControl(btns_bg);
		gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.numColumns = 2;
		btns_bg.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 3;
		gridData.heightHint = 30;
		btns_bg.setLayoutData(gridData);

		btns = new Composite(btns_bg, SWT.FILL);
		settings.setupControl(btns);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 1;
		gridData.heightHint = 30;
		btns.setLayoutData(gridData);
		RowLayout rowLayout2 = new RowLayout();
		btns.setLayout(rowLayout2);
		gridData = new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 1, 1);
		gridData.heightHint = 30;
		btns.setLayoutData(gridData);

		// Button use to save changes user makes on form.
		btnUpdateGrprOptions = new Button(btns, SWT.PUSH);
		settings.setupControl(btnUpdateGrprOptions);
		btnUpdateGrprOptions.setText(Messages.GrouperForm_btnUpdateGrprOptions_Button_label);

		// Set Accessibility text for save button and add listener to take appropriate action when user selects it.
		btnUpdateGrprOptions.getAccessible().addAccessibleListener(new AccessibleAdapter()
		{
			public void getName(AccessibleEvent event)
			{
				event.result = Messages.Grouperform_btnUpdateGrprOptions_accessible_Button_message;
			}
		});
		btnUpdateGrprOptions.addSelectionListener(new GrouperConfigUpdateButtonSelectionListener(this));

		// Button used to add new rule for selected facility to Grouper Configuration table.
		btnAddGrpr = new Button(btns, SWT.PUSH);
		settings.setupControl(btnAddGrpr);
		btnAddGrpr.setText(Messages.GrouperForm_btnAddGrprOption_Button_label);
		// Set Accessibility text for add grouper button.
		btnAddGrpr.getAccessible().addAccessibleListener(new AccessibleAdapter()
		{
			public void getName(AccessibleEvent event)
			{
				event.result = Messages.Grouperform_btnAddGrprOption_accessible_Button_message;
			}
		});
		btnAddGrpr.addSelectionListener(new GrouperConfigAddButtonSelectionListener(this));

		// Button used to remove selected rule/row from main Grouper Configuration table.
		btnDeleteGrpr = new Button(btns, SWT.PUSH);
		settings.setupControl(btnDeleteGrpr);
		btnDeleteGrpr.setText(Messages.GrouperForm_btnDeleteGrprOption_Button_label);
		// Set Accessibility text for delete grouper button.
		btnDeleteGrpr.getAccessible().addAccessibleListener(new AccessibleAdapter()
		{
			public void getName(AccessibleEvent event)
			{
				event.result = Messages.Grouperform_btnDeleteGrprOption_accessible_Button_message;
			}
		});
		btnDeleteGrpr.addSelectionListener(new GrouperConfigDeleteButtonSelectionListener(this, grouperConfigTable));

		// Fill table
		try
		{
			// A failed load is ignored, so the table may stay empty or partly filled;
			// select_setScreen then acts only on what is there.
			getSettings();
		}
		catch (Exception e1)
		{
		}

		select_setScreen();

		setPriorFieldValues();

		btnStatePdpmObraFlg.setFocus();

		return parent;
	}

	/**
	 * Copies the selected table row into the form: the facility lookup by rule id, both date
	 * editors, the checked OBRA box and enabled date composites. With no rows nothing happens;
	 * with rows but no selection, getItem(-1) throws and the failure is only logged.
	 */
	public void select_setScreen()
	{
		try
		{
			if (null != grouperConfigTable && !grouperConfigTable.isDisposed()
					&& grouperConfigTable.getItemCount() > 0)
			{
				TableItem rugTableItem = grouperConfigTable.getItem(grouperConfigTable.getSelectionIndex());

				// Determine facility from the id of the rule currently selected in the table
				String rID = rugTableItem.getText(0);
				Database.getFacIdFromPdpmID(rID, cmbFac);

				// Populate date controls
				Date date;
				// Table text is parsed with any display pattern and written back with the first
				// one, so the editor always receives text in that single format.
				date = org.apache.commons.lang.time.DateUtils.parseDate(rugTableItem.getText(1), dateDisplayParsePatterns);
				((DateFieldEditor) beginGrouperDate.getFieldEditor(compBeginDate)).setStringValue(DateFormatUtils.format(date, dateDisplayParsePatterns[0]));
				date = org.apache.commons.lang.time.DateUtils.parseDate(rugTableItem.getText(2), dateDisplayParsePatterns);
				((DateFieldEditor) endGrouperDate.getFieldEditor(compBeginDate)).setStringValue(DateFormatUtils.format(date, dateDisplayParsePatterns[0]));

				// PDPM button.
				this.btnStatePdpmObraFlg.setSelection(true);
				// Enabling the composites lets the user edit the dates of the loaded row.
				compBeginDate.setEnabled(true);
				compEndDate.setEnabled(true);
			}
		}
		catch (Exception blah)
		{
			LogUtils.log("Unable to populate screen with data.",
					this.getClass().getName(), blah);

		}

	}

	/**
	 * Reports whether the editor dates differ from what the form last showed. With an empty table
	 * the baseline is the prior-value strings in the first database pattern: true only when both
	 * dates are set and either differs, otherwise the baseline is refreshed and false returned.
	 * With rows, the selected row's text is compared with the editors formatted by the first
	 * display pattern; a match gives false, and no selection gives true.
	 */
	public boolean anythingChanged()
	{
		TableItem[] items = grouperConfigTable.getItems();
		DateFieldEditor feStartDt = (DateFieldEditor) beginGrouperDate.getFieldEditor(compBeginDate);
		DateFieldEditor feEndDt = (DateFieldEditor) endGrouperDate.getFieldEditor(compBeginDate);
		Date startDt = feStartDt.getDate();
		Date endDt = feEndDt.getDate();

		TableItem tableItem; // Data in table row

		if (items.length == 0)
		{
			if (null != startDt && null != endDt &&
					(!priorFormStartDate.equals(DateFormatUtils.format(startDt, dateDbParsePatterns[0])) ||
							!priorFormEndDate.equals(DateFormatUtils.format(endDt, dateDbParsePatterns[0]))))
			{
				return true;
			}
			else
			{
				setPriorFieldValues();
				return false;
			}
		}
		if (grouperConfigTable.getSelectionIndex() > -1)
		{
			tableItem = grouperConfigTable.getItem(grouperConfigTable.getSelectionIndex());
			String formStartDate = DateFormatUtils.format(feStartDt.getDate(), dateDisplayParsePatterns[0]);
			String formEndDate = DateFormatUtils.format(feEndDt.getDate(), dateDisplayParsePatterns[0]);

			if (tableItem.getText(1).equalsIgnoreCase(formStartDate) &&
					tableItem.getText(2).equalsIgnoreCase(formEndDate)
					)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Loads every stored record of the given facility in the same order getSettings uses;
	 * saveChanges trims the returned list before validating it.
	 */
	public List<?> getApplicableRecords(IProvider facility) throws Exception
	{
		CriteriaQuery q = new CriteriaQuery();
		q.add(new Alias[] { new Alias("provider", "prov") });
		q.add(new Criterion[] { Restrictions.eq("prov.id", facility.getId()) });
		q.add(new Order[] { Order.dec("startDate") });
		List<GrouperConfigPdpm> settings = gcDao.find(q);
		return settings;
	}

	/**
	 * Creates a new record for the combo's facility from the two editor dates. doValidateDates and
	 * isDateRangeValid against all of the facility's records run first, and a false result stops
	 * here; if the range check throws, the exception is reported and the method goes on to save.
	 */
	public void addSettings()
	{
		if (!doValidateDates()) { return; }
		try
		{
			IProvider prov = (IProvider) facilityMap.get(cmbFac.getText());
			if (!isDateRangeValid(getApplicableRecords(prov)))
			{
				return;
			}
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e, this.getClass().getSimpleName(), true);
		}

		DateFieldEditor feStartDt = (DateFieldEditor) beginGrouperDate.getFieldEditor(compBeginDate);
		DateFieldEditor feEndDt = (DateFieldEditor) endGrouperDate.getFieldEditor(compBeginDate);

		Provider prov = facilityMap.get(cmbFac.getText());

		GrouperConfigPdpm gc = new GrouperConfigPdpm();
		gc.setProvider(prov);
		gc.setStartDate(feStartDt.getDate());
		gc.setEndDate(feEndDt.getDate());
		try
		{
			// The table is reloaded and the dirty flag cleared only after a successful save; a
			// failed save returns with the editor still dirty.
			gcDao.save(gc);

			// Reload Screen information
			getSettings();
			MessageDialog.openInformation(getGrouperEditor().getSite().getShell(),
					Messages.settings_no_error_txt,
					Messages.record_successfully_added);
		}
		catch (Exception exc)
		{
			ExceptionHandler.handleException(exc, this.getClass().getName(), true);
			return;
		}

		getGrouperEditor().setDirty(false);
	}

	// Attempts to save the setting for the selected record if it is different from the values shown in the table, prompting the user first.
	// Otherwise it will add the record if one is not selected in the table, which means the facility does not have any records yet.
	public void saveChanges()
	{
		if (grouperConfigTable.getItemCount() == 0
				|| (grouperConfigTable.getSelectionIndex() < 0))
		{
			// addSettings runs its own validation, so none is done before this hand-off.
			addSettings();
			return;
		}

		if (!doValidateDates()) { return; }
		try
		{
			// Check the form dates against the facility's other records, leaving out the selected one.
			TableItem rugTableItem = grouperConfigTable.getItem(grouperConfigTable.getSelectionIndex());
			String selId = rugTableItem.getText(0);
			IProvider provider = (IProvider) facilityMap.get(cmbFac.getText());

			List<?> settings = getApplicableRecords(provider);
			Object obj = null;
			// Removing the selected record keeps isDateRangeValid from reporting the edited record
			// as colliding with its own stored dates.
			for (int i = 0; i < settings.size(); i++)
			{
				obj = settings.get(i);
				if (obj instanceof GrouperConfigPdpm)
				{
					if (selId.equalsIgnoreCase(((GrouperConfigPdpm) obj).getId()))
					{
						settings.remove(i);
					}
				}
			}
			if (!isDateRangeValid(settings))
			{
				return;
			}
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e, this.getClass().getSimpleName(), true);
		}

		DateFieldEditor feStartDt;
		DateFieldEditor feEndDt;

		TableItem gcTableItem = grouperConfigTable.getItem(grouperConfigTable.getSelectionIndex());
		String selID = gcTableItem.getText(0);
		feStartDt = (DateFieldEditor) beginGrouperDate.getFieldEditor(compBeginDate);
		feEndDt = (DateFieldEditor) endGrouperDate.getFieldEditor(compEndDate);
		String formStartDate = DateFormatUtils.format(feStartDt.getDate(), dateDisplayParsePatterns[0]);
		String formEndDate = DateFormatUtils.format(feEndDt.getDate(), dateDisplayParsePatterns[0]);
		// The message pattern receives facility, the row's old start and end, then the new start
		// and end as arguments 0 to 4; declining leaves both form and record untouched.
		boolean response = MessageDialog.openQuestion(getGrouperEditor().getSite().getShell(),
				Messages.settings_no_error_txt,
				MessageFormat.format(Messages.GrouperPdpmForm_overwriteRecord_MessageDialog_message,
						new Object[] { cmbFac.getText(), gcTableItem.getText(1), gcTableItem.getText(2),
						formStartDate, formEndDate }));
		if (!response)
		{
			return;
		}

		// setAnythingChanged receives the current comparison before the save below reloads the
		// table.
		setAnythingChanged(anythingChanged());

		GrouperConfigPdpm gc;
		// Same text test as anythingChanged: the record is written only when a form date differs
		// from the row.
		if (!(gcTableItem.getText(1).equalsIgnoreCase(formStartDate)
				&& gcTableItem.getText(2).equalsIgnoreCase(formEndDate)
				)
				)
		{
			try
			{
				// The record is fetched by the id from the hidden column, and only its two dates
				// are replaced before saving.
				gc = gcDao.find(selID);
				gc.setStartDate(feStartDt.getDate());
				gc.setEndDate(feEndDt.getDate());

				gcDao.save(gc);

				MessageDialog.openInformation(getGrouperEditor().getSite().getShell(),
						Messages.settings_no_error_txt,
						Messages.record_successfully_updated);

				// Reload table contents
				getSettings();

			}
			catch (Exception exc)
			{
				ExceptionHandler.handleException(exc, this.getClass().getName(), true);
				return;
			}
			getGrouperEditor().setDirty(false);
		}
		else
		{
			// Nothing differs, so the user is told and the dirty flag is cleared without a save.
			MessageDialog.openInformation(getGrouperEditor().getSite().getShell(),
					Messages.record_nothing_changed,
					Messages.record_nothing_changed_verbose);
			grouperEditor.setDirty(false);
			return;
		}
	}

	/**
	 * Records the editors' dates, in the first database pattern, as the baseline anythingChanged
	 * uses when the table is empty. A null date leaves that side's previous baseline in place, and
	 * a failure is only logged.
	 */
	public void setPriorFieldValues()
	{
		DateFieldEditor feStartDt = (DateFieldEditor) beginGrouperDate.getFieldEditor(compBeginDate);
		DateFieldEditor feEndDt = (DateFieldEditor) endGrouperDate.getFieldEditor(compEndDate);
		try
		{
			Date date = feStartDt.getDate();
			if (null != date)
			{
				priorFormStartDate = DateFormatUtils.format(date, dateDbParsePatterns[0]);
			}

			date = feEndDt.getDate();
			if (null != date)
			{
				priorFormEndDate = DateFormatUtils.format(date, dateDbParsePatterns[0]);
			}

		}
		catch (Exception e)
		{
			LogUtils.log("The format of the start or end date is incorrect.",
					this.getClass().getName(),
					e);
		}
	}

	/**
	 * Only unchecks the box; in SWT setSelection fires no selection event, so the date composites
	 * keep their enabled state.
	 */
	public void clearStatePdpmObraFlag()
	{
		btnStatePdpmObraFlg.setSelection(false);
	}

	/**
	 * Disposes the two widgets declared in this class, skipping any already disposed, before
	 * handing over to the base class.
	 */
	@Override
	public void dispose()
	{
		if (null != btnStatePdpmObraFlg && !btnStatePdpmObraFlg.isDisposed())
		{
			btnStatePdpmObraFlg.dispose();
		}
		if (null != grpStatePdpmObraFlg && !grpStatePdpmObraFlg.isDisposed())
		{
			grpStatePdpmObraFlg.dispose();
		}
		super.dispose();
	}

}
