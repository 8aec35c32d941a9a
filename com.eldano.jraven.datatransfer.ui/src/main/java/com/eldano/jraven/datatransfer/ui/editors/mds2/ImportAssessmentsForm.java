/*
 * Builds the assessment import screen: a read-only file field with a browse button, patient and
 * miscellaneous option checkboxes, a facility table filled from the provider adapter, and a bar
 * with select-all, error-check and import buttons. createControl stacks these sections in one grid
 * column on the caller's parent, then hands the widgets to separate listener objects that act on
 * clicks, so the form itself holds layout and initial state only. The three column sort listeners
 * are shared with the table's selection listener, and the logged-in user's facility is pushed into
 * them and preselected in the table before any click. dispose releases the widgets kept in fields
 * and both fonts, then defers to the superclass.
 */
package com.eldano.jraven.datatransfer.ui.editors.mds2;

import com.eldano.jraven.admin.impl.UserManager;
import com.eldano.jraven.commons.mds2.adapter.MDS2AdaptersManager;
import com.eldano.jraven.commons.mds2.adapter.impl.ProviderAdapter;
import com.eldano.jraven.datatransfer.ui.Messages;
import com.eldano.jraven.datatransfer.ui.editors.events.CompositeAccessibleAdapterListener;
import com.eldano.jraven.datatransfer.ui.editors.events.ImportFacilitySortListener;
import com.eldano.jraven.datatransfer.ui.editors.events.ImportFacilityTableSelectionListener;
import com.eldano.jraven.datatransfer.ui.editors.events.ImportFaciltyGroupControlAdapter;
import com.eldano.jraven.datatransfer.ui.editors.events.ImportFileBrowseButtonSelectionListener;
import com.eldano.jraven.datatransfer.ui.editors.events.ImportSelectAllDeselectAllButtonSelectionListener;
import com.eldano.jraven.datatransfer.ui.editors.mds2.events.ImportButtonSelectionListener;
import com.eldano.jraven.datatransfer.ui.editors.mds2.events.ImportErrorCheckButtonSelectionListener;

import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.qms.ui.forms.ExpandableForm;
import org.brinorel.qms.ui.widget.IWidgetSettings;

public class ImportAssessmentsForm extends ExpandableForm {

	private Text fileName_txt = null;
	private Group group_importFile = null;
	private Group group_patOptions = null;
	private Group group_miscOptions = null;
	private Group group_adminFacID = null;
	private Button browse_btn = null;
	private Button addPatWarn_chk = null;
	private Button dispWarn_chk = null;
	private Button expStatus_chk = null;
	private Button userFacID_chk = null;
	private Button selAllBtn = null;
	private Button errorCheck_btn = null;
	private Button impBtn = null;
	/**
	 * Both fonts are made when the form is constructed, before createControl, with no device
	 * given; SWT fonts are not freed by garbage collection, so dispose releases them.
	 */
	private Font font_big = new Font(null, "Arial", 11, SWT.BOLD); //$NON-NLS-1$
	private Font font_normal = new Font(null, "Arial", 10, SWT.NORMAL); //$NON-NLS-1$
	/**
	 * Facility table; column index 0 is the state code, 1 the facility id and 2 the facility name,
	 * as set up in createControl.
	 */
	private Table facTab;

	/**
	 * Every field is checked for null and prior disposal, so dispose also works when createControl
	 * never ran or the parent already tore down its children.
	 */
	@Override
	public void dispose() {
		if(fileName_txt != null && !fileName_txt.isDisposed()) {
			fileName_txt.dispose();
		}
		if(browse_btn != null && !browse_btn.isDisposed()) {
			browse_btn.dispose();
		}
		if(addPatWarn_chk != null && !addPatWarn_chk.isDisposed()) {
			addPatWarn_chk.dispose();
		}
		if(dispWarn_chk != null && !dispWarn_chk.isDisposed()) {
			dispWarn_chk.dispose();
		}
		if(expStatus_chk != null && !expStatus_chk.isDisposed()) {
			expStatus_chk.dispose();
		}
		if(userFacID_chk != null && !userFacID_chk.isDisposed()) {
			userFacID_chk.dispose();
		}
		if(selAllBtn != null && !selAllBtn.isDisposed()) {
			selAllBtn.dispose();
		}
		if(errorCheck_btn != null && !errorCheck_btn.isDisposed()) {
			errorCheck_btn.dispose();
		}
		if(impBtn != null && !impBtn.isDisposed()) {
			impBtn.dispose();
		}
		if(group_adminFacID != null && !group_adminFacID.isDisposed()) {
			group_adminFacID.dispose();
		}
		if(group_importFile != null && !group_importFile.isDisposed()) {
			group_importFile.dispose();
		}
		if(group_miscOptions != null && !group_miscOptions.isDisposed()) {
			group_miscOptions.dispose();
		}
		if(group_patOptions != null && !group_patOptions.isDisposed()) {
			group_patOptions.dispose();
		}
		// The fonts are owned by this form; widgets given them through setFont do not release
		// them.
		if(font_big != null && !font_big.isDisposed()) {
			font_big.dispose();
		}
		if(font_normal != null && !font_normal.isDisposed()) {
			font_normal.dispose();
		}
		if(facTab != null && !facTab.isDisposed()) {
			facTab.dispose();
		}
		// Superclass teardown runs last, after this form's own widgets and fonts are gone.
		super.dispose();
	}
	
	
	/**
	 * @wbp.parser.entryPoint
	 */
	public Control createControl(Composite parent, IWidgetSettings settings) {
		GridLayout gridLayout = null;
		GridData gridData = null;

		// The parent gets the normal font and a one-column grid, so every group below is stacked
		// vertically.
		parent.setFont(font_normal);

		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 20;
		parent.setLayout(gridLayout);
		// This layout data only takes effect if the parent's own container uses a GridLayout.
		gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		parent.setLayoutData(gridData);

		// Two columns: the file text stretches across the first, the browse button sits in the
		// second.
		group_importFile = new Group(parent, SWT.FILL);
		group_importFile.setBackground(new Color(parent.getDisplay(), 255,
				255, 255));
		group_importFile.setText(Messages
				.getString("ImportAssessmentsForm.importFile.Group.label")); //$NON-NLS-1$
		group_importFile.setFont(font_big);
		gridLayout = new GridLayout();
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		gridLayout.numColumns = 2;
		group_importFile.setLayout(gridLayout);
		gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
		gridData.horizontalSpan = 1;
		group_importFile.setLayoutData(gridData);

		// Read-only, so the path cannot be typed; the same field is passed to the browse,
		// error-check and import listeners.
		fileName_txt = new Text(group_importFile, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE | SWT.BEGINNING);
		fileName_txt.setFont(font_normal);
		gridData = new GridData(GridData.FILL, GridData.CENTER, true, false);
		fileName_txt.setLayoutData(gridData);
		fileName_txt.getAccessible().addAccessibleListener(
				new CompositeAccessibleAdapterListener(
						Messages
								.getString("ImportAssessmentsForm.importFile.accessible.Group.message")));


		browse_btn = new Button(group_importFile, SWT.PUSH);
		browse_btn.setSize(new Point(70, 28));
		browse_btn.setText(Messages
				.getString("ImportAssessmentsForm.importFile.browse.Button.label")); //$NON-NLS-1$
		browse_btn.setFont(font_normal);
		browse_btn.addListener(SWT.Selection,
				new ImportFileBrowseButtonSelectionListener(parent, fileName_txt));
		// Aligned to the end and top of its cell, with no extra space grabbed, so the text field
		// takes the spare width.
		gridData = new GridData(GridData.END, GridData.BEGINNING, false, false);
		browse_btn.setLayoutData(gridData);
		browse_btn.getAccessible().addAccessibleListener(
				new CompositeAccessibleAdapterListener(
						Messages.getString("ImportAssessmentsForm.importFile.browse.accessible.Button.message"))); //$NON-NLS-1$

		// Unlike most labels here, this group and its checkbox take their text from static message
		// fields rather than getString keys.
		group_patOptions = new Group(parent, SWT.FILL);
		group_patOptions.setBackground(new Color(parent.getDisplay(), 255, 255,
				255));
		group_patOptions.setText(com.eldano.jraven.datatransfer.ui.i18n.internal.Messages.ImportAssessmentsForm_patientDataOptions_Group_label);
		group_patOptions.setFont(font_big);
		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 10;
		group_patOptions.setLayout(gridLayout);
		gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
		gridData.horizontalSpan = 1;
		group_patOptions.setLayoutData(gridData);

		addPatWarn_chk = new Button(group_patOptions, SWT.CHECK);
		addPatWarn_chk.setBackground(new Color(parent.getDisplay(), 255, 255,
				255));
		addPatWarn_chk.setText(com.eldano.jraven.datatransfer.ui.i18n.internal.Messages.ImportAssessmentsForm_patientDataOptions_suppressWarning_Button_label);
		// Supplies the name a screen reader announces for this checkbox through getName.
		addPatWarn_chk.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					@Override
					public void getName(AccessibleEvent e) {
						e.result = com.eldano.jraven.datatransfer.ui.i18n.internal.Messages.ImportAssessmentsForm_patientDataOptions_suppressWarning_accessible_message;
					}
				});
		
		// Holds three checkboxes, one per row in its single column.
		group_miscOptions = new Group(parent, SWT.FILL);
		group_miscOptions.setBackground(new Color(parent.getDisplay(), 255,
				255, 255));
		group_miscOptions.setText(Messages
				.getString("ImportAssessmentsForm.miscDataOptions.Group.label")); //$NON-NLS-1$
		group_miscOptions.setFont(font_big);
		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 10;
		group_miscOptions.setLayout(gridLayout);
		gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
		gridData.horizontalSpan = 1;
		group_miscOptions.setLayoutData(gridData);

		dispWarn_chk = new Button(group_miscOptions, SWT.CHECK);
		dispWarn_chk.setBackground(new Color(parent.getDisplay(), 255, 255,
				255));
		dispWarn_chk
				.setText(Messages
						.getString("ImportAssessmentsForm.miscDataOptions.suppressWarning.Radio.label")); //$NON-NLS-1$
		dispWarn_chk.getAccessible().addAccessibleListener(
				new CompositeAccessibleAdapterListener(
						Messages.getString("ImportAssessmentsForm.miscDataOptions.suppressWarning.accessible.message"))); //$NON-NLS-1$

		expStatus_chk = new Button(group_miscOptions, SWT.CHECK);
		expStatus_chk.setBackground(new Color(parent.getDisplay(), 255, 255,
				255));
		expStatus_chk
				.setText(Messages
						.getString("ImportAssessmentsForm.miscDataOptions.assignExportedStatus.Radio.label")); //$NON-NLS-1$
		expStatus_chk
				.getAccessible()
				.addAccessibleListener(
						new CompositeAccessibleAdapterListener(
								Messages.getString("ImportAssessmentsForm.miscDataOptions.assignExportedStatus.accessible.message"))); //$NON-NLS-1$

		userFacID_chk = new Button(group_miscOptions, SWT.CHECK);
		userFacID_chk.setBackground(new Color(parent.getDisplay(), 255, 255,
				255));
		userFacID_chk
				.setText(Messages
						.getString("ImportAssessmentsForm.miscDataOptions.blankFacIdToSelected.Radio.label")); //$NON-NLS-1$
		userFacID_chk
				.getAccessible()
				.addAccessibleListener(
						new CompositeAccessibleAdapterListener(
								Messages.getString("ImportAssessmentsForm.miscDataOptions.blankFacIdToSelected.accessible.message"))); //$NON-NLS-1$

		// The title pattern is formatted with an empty argument, so its placeholder stays blank
		// until a matching facility is found below and the title is formatted again with that
		// facility's name.
		group_adminFacID = new Group(parent, SWT.FILL);
		group_adminFacID.setBackground(new Color(parent.getDisplay(), 255, 255,
				255));
		group_adminFacID
				.setText(MessageFormat
						.format(
								Messages
										.getString("ImportAssessmentsForm.blankProviderId.Group.label"), //$NON-NLS-1$
								"")); //$NON-NLS-1$
		group_adminFacID.setFont(font_big);
		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 10;
		group_adminFacID.setLayout(gridLayout);
		// This is the only group that grabs vertical space, so the facility table receives the
		// leftover height.
		gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		gridData.horizontalSpan = 1;
		group_adminFacID.setLayoutData(gridData);

		// SINGLE allows at most one selected facility; FULL_SELECTION highlights the whole row.
		facTab = new Table(group_adminFacID, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		facTab.setFont(font_normal);
		gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		gridData.grabExcessVerticalSpace = true;
		facTab.setLayoutData(gridData);
		facTab.setLinesVisible(true);
		facTab.setHeaderVisible(true);
		// One sort listener per column, all built on the facility group; they stay in locals
		// because the table selection listener needs all three and the id and name listeners
		// receive the user's facility below.
		ImportFacilitySortListener ifslFacIdListener = new ImportFacilitySortListener(
				group_adminFacID);
		ImportFacilitySortListener ifslFacNameListener = new ImportFacilitySortListener(
				group_adminFacID);
		ImportFacilitySortListener ifslFacStateListener = new ImportFacilitySortListener(
				group_adminFacID);
		// Columns are created in state, id, name order, which fixes the text indices used by the
		// fill loop and the matching loop.
		TableColumn col_facST = new TableColumn(facTab, SWT.NONE);
		col_facST
				.setText(Messages
						.getString("ImportAssessmentsForm.blankProviderId.state.Column.label")); //$NON-NLS-1$
		col_facST.addListener(SWT.Selection, ifslFacStateListener);
		TableColumn col_facID = new TableColumn(facTab, SWT.NONE);
		col_facID
				.setText(Messages
						.getString("ImportAssessmentsForm.blankProviderId.providerId.Column.label")); //$NON-NLS-1$
		col_facID.addListener(SWT.Selection, ifslFacIdListener);
		TableColumn col_facName = new TableColumn(facTab, SWT.NONE);
		col_facName
				.setText(Messages
						.getString("ImportAssessmentsForm.blankProviderId.providerName.Column.label")); //$NON-NLS-1$
		col_facName.addListener(SWT.Selection, ifslFacNameListener);

		// Rows follow the order the adapter returns, with no sorting here; an empty list leaves
		// the table empty.
		ProviderAdapter provAdapter = MDS2AdaptersManager.getProviderAdapter();
		List<Provider> providers = provAdapter.getProviders();

		TableItem tblItm = null;
		for (Provider prov : providers) {
			tblItm = new TableItem(facTab, SWT.NONE);
			// SWT rejects a null string in setText, so each provider must have a state code,
			// facility id and facility name.
			tblItm.setText(0, prov.getFacilityStateCode());
			tblItm.setText(1, prov.getFacilityId());
			tblItm.setText(2, prov.getFacilityName());
		}

		// preselect the logged-in user's facility
		UserManager um = AdminManager.getUserManager();
		// The user is dereferenced on the next line without a check.
		User currentUser = um.getLoggedInUser();
		// A user of no facility (the first system administrator), or a null or whitespace id,
		// gives an empty id.
		String usersFacId = currentUser.getProvider() == null ? "" : StringUtils.stripToEmpty(currentUser.getProvider()
				.getFacilityId());

		// Added before the preselection below; SWT does not fire Selection events for programmatic
		// select calls, so the sort listeners and the group title are set by hand instead.
		facTab.addListener(SWT.Selection, new ImportFacilityTableSelectionListener(group_adminFacID, ifslFacNameListener, ifslFacIdListener, ifslFacStateListener));

		// usersFacId is already stripped, so this test is false only when it is empty.
		if (! StringUtils.isBlank(usersFacId)) {
			// The id listener receives the user's id even if no row matches it.
			ifslFacIdListener.setFacId(usersFacId);
			TableItem item = null;
			String selectedFacId = null;
			int facTabCnt = facTab.getItemCount();
			// Row ids are stripped and compared ignoring case, so a row holding " ab12 " matches a
			// user id of "AB12". The loop does not stop at a match; in this single-selection table
			// each select replaces the previous one, so with duplicate ids the last matching row,
			// its name and its title win.
			for (int i = 0; i < facTabCnt; i++) {
				item = facTab.getItem(i);
				selectedFacId = StringUtils.stripToEmpty(item.getText(1));
				if (StringUtils.equalsIgnoreCase(selectedFacId, usersFacId)) {
					facTab.select(i);
					ifslFacNameListener.setFacName(StringUtils.stripToEmpty(item.getText(2)));
					// The title uses the row's name as stored, while the name listener receives
					// the stripped name.
					group_adminFacID.setText(MessageFormat.format(Messages
									.getString("ImportAssessmentsForm.blankProviderId.Group.label"), //$NON-NLS-1$
									item.getText(2)));
				}
			}
		} else {
			// With no user facility the first row is selected and the title placeholder stays
			// blank; on an empty table SWT ignores an index that is out of range.
			facTab.select(0);
		}

		// Notified when the facility group is moved or resized; it receives the table and its
		// columns in name, id, state order.
		group_adminFacID.addControlListener(new ImportFaciltyGroupControlAdapter(facTab, col_facName,
				col_facID, col_facST));

		// Button bar with two cells: select-all on the left, error check and import on the right.
		Composite btns_bg = new Composite(parent, SWT.FILL);
		btns_bg
				.setBackground(new Color(parent.getDisplay(), 255, 255,
						255));
		gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.numColumns = 2;
		btns_bg.setLayout(gridLayout);
		gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
		gridData.horizontalSpan = 3;
		gridData.heightHint = 30;
		btns_bg.setLayoutData(gridData);

		Composite btns = new Composite(btns_bg, SWT.FILL);
		btns.setBackground(new Color(parent.getDisplay(), 255, 255, 255));
		gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
		gridData.horizontalSpan = 1;
		gridData.heightHint = 30;
		btns.setLayoutData(gridData);
		btns.setLayout(new RowLayout());
		// The layout data set last is the one kept: the left button row sits at the start of its
		// cell, 30 pixels high.
		gridData = new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 1, 1);
		gridData.heightHint = 30;
		btns.setLayoutData(gridData);
		selAllBtn = new Button(btns, SWT.PUSH);
		selAllBtn
				.setText(Messages
						.getString("ImportAssessmentsForm.selectAll.Button.label")); //$NON-NLS-1$
		// Both accessibility listeners go to the toggle listener together with the button and the
		// four option checkboxes; only the select-all one is attached at first.
		CompositeAccessibleAdapterListener selectAllAccessibleListener = new CompositeAccessibleAdapterListener(
										Messages
												.getString("ImportAssessmentsForm.selectAll.accessible.Button.message")); //$NON-NLS-1$
		CompositeAccessibleAdapterListener deSelectAllAccessibleListener =new CompositeAccessibleAdapterListener(
										Messages
												.getString("ImportAssessmentsForm.deSelectAll.accessible.Button.message")); //$NON-NLS-1$
		selAllBtn.getAccessible().addAccessibleListener(selectAllAccessibleListener);
		ImportSelectAllDeselectAllButtonSelectionListener sadabsl = new ImportSelectAllDeselectAllButtonSelectionListener(selAllBtn, addPatWarn_chk, dispWarn_chk, expStatus_chk, userFacID_chk, selectAllAccessibleListener, deSelectAllAccessibleListener);
		selAllBtn.addListener(SWT.Selection, sadabsl);

		Composite btns2 = new Composite(btns_bg, SWT.FILL);
		btns2.setBackground(new Color(parent.getDisplay(), 255, 255, 255));
		gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
		gridData.horizontalSpan = 1;
		gridData.heightHint = 30;
		btns2.setLayoutData(gridData);
		btns2.setLayout(new RowLayout());
		// The layout data set last is the one kept: the right button row sits at the end of its
		// cell.
		gridData = new GridData(GridData.END, GridData.CENTER, true, false, 1, 1);
		gridData.heightHint = 30;
		btns2.setLayoutData(gridData);
		errorCheck_btn = new Button(btns2, SWT.PUSH);
		errorCheck_btn
				.setText(Messages
						.getString("ImportAssessmentsForm.errorCheckFile.Button.label")); //$NON-NLS-1$
		errorCheck_btn
				.getAccessible()
				.addAccessibleListener(
						new CompositeAccessibleAdapterListener(
								Messages.getString("ImportAssessmentsForm.errorCheckFile.accessible.Button.message"))); //$NON-NLS-1$
		// Receives the table, the file field and the facility checkbox as widgets rather than
		// values, so it sees their state as it is when it runs.
		ImportErrorCheckButtonSelectionListener ecbsl = new ImportErrorCheckButtonSelectionListener(parent, facTab, fileName_txt, userFacID_chk);
		errorCheck_btn.addListener(SWT.Selection, ecbsl);
		impBtn = new Button(btns2, SWT.PUSH);
		impBtn
				.setText(Messages
						.getString("ImportAssessmentsForm.import.Button.label")); //$NON-NLS-1$
		impBtn
				.getAccessible()
				.addAccessibleListener(
						new CompositeAccessibleAdapterListener(
								Messages.getString("ImportAssessmentsForm.import.accessible.Button.message"))); //$NON-NLS-1$
		// Receives the same widgets as the error check plus the other three option checkboxes.
		impBtn.addListener(SWT.Selection, new ImportButtonSelectionListener(parent, facTab, fileName_txt, userFacID_chk, expStatus_chk, addPatWarn_chk, dispWarn_chk) );
		// The caller's parent is returned as the form's control.
		return parent;
	}
	
	/**
	 * Null before createControl runs; after dispose it still refers to the disposed text widget,
	 * because dispose does not clear the field.
	 */
	public Text getFileTextField() {
		return fileName_txt;
	}
	
	
}
