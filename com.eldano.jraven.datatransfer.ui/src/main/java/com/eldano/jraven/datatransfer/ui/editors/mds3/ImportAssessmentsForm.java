/*
 * Builds the SWT import page for assessments: a read-only file field with a browse button, option
 * check boxes, a provider table used when an imported file has a blank provider ID, and action
 * buttons. Widgets are created in createControl and handed to separate listener classes, which get
 * the widgets they use, so behaviour on click lives in those listeners while this class only
 * builds and wires. The provider table is filled from the provider adapter, and a row is
 * preselected from the logged-in user's facility ID. getFileTextField returns null until
 * createControl has run, and dispose releases the widgets and the two fonts this form creates.
 */
package com.eldano.jraven.datatransfer.ui.editors.mds3;

import com.eldano.jraven.admin.impl.UserManager;
import com.eldano.jraven.commons.mds3.adapter.MDS3AdaptersManager;
import com.eldano.jraven.commons.mds3.adapter.impl.ProviderAdapter;
import com.eldano.jraven.datatransfer.ui.Messages;
import com.eldano.jraven.datatransfer.ui.editors.events.CompositeAccessibleAdapterListener;
import com.eldano.jraven.datatransfer.ui.editors.events.ImportFacilitySortListener;
import com.eldano.jraven.datatransfer.ui.editors.events.ImportFacilityTableSelectionListener;
import com.eldano.jraven.datatransfer.ui.editors.events.ImportFaciltyGroupControlAdapter;
import com.eldano.jraven.datatransfer.ui.editors.events.ImportFileBrowseButtonSelectionListener;
import com.eldano.jraven.datatransfer.ui.editors.events.ImportSelectAllDeselectAllButtonSelectionListener;
import com.eldano.jraven.datatransfer.ui.editors.mds3.events.ImportButtonSelectionListener;
import com.eldano.jraven.datatransfer.ui.editors.mds3.events.ImportErrorCheckButtonSelectionListener;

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

/**
 * ImportAssessmentForm the import page of the MDS Import/Export.
 */
public class ImportAssessmentsForm extends ExpandableForm {

	/**
	 * Holds the chosen import file path; read-only, and handed to the browse, error-check and
	 * import listeners.
	 */
	private Text fileName_txt = null;
	private Group group_importFile = null;
	private Group group_patOptions = null;
	private Group group_miscOptions = null;
	private Group group_adminFacID = null;
	private Button browse_btn = null;
	/**
	 * Four check boxes whose checked state is read by the import listener; the select/deselect-all
	 * listener toggles all four together.
	 */
	private Button addPatWarn_chk = null;
	private Button dispWarn_chk = null;
	private Button expStatus_chk = null;
	private Button userFacID_chk = null;
	private Button selAllBtn = null;
	private Button errorCheck_btn = null;
	private Button impBtn = null;

	/**
	 * Fonts are created when the form is constructed, not in createControl, so they exist even if
	 * no controls are ever built; this form owns them and frees them in dispose.
	 */
	private Font font_big = new Font(null, "Arial", 11, SWT.BOLD); //$NON-NLS-1$
	private Font font_normal = new Font(null, "Arial", 10, SWT.NORMAL); //$NON-NLS-1$
	
	/**
	 * Provider table with columns in the fixed order state (0), provider ID (1), name (2); the
	 * fill loop and the preselection loop rely on these indices.
	 */
	private Table facTab;

	/** {@inheritDoc} */
	@Override
	public void dispose() {
		// Each handle is checked for null (never created) and for being disposed already, because
		// disposing a parent group also disposes its children.
		if (fileName_txt != null && fileName_txt.isDisposed() == false) {
			fileName_txt.dispose();
		}
		if (browse_btn != null && browse_btn.isDisposed() == false) {
			browse_btn.dispose();
		}
		if (addPatWarn_chk != null && addPatWarn_chk.isDisposed() == false) {
			addPatWarn_chk.dispose();
		}
		if (dispWarn_chk != null && dispWarn_chk.isDisposed() == false) {
			dispWarn_chk.dispose();
		}
		if (expStatus_chk != null && expStatus_chk.isDisposed() == false) {
			expStatus_chk.dispose();
		}
		if (userFacID_chk != null && userFacID_chk.isDisposed() == false) {
			userFacID_chk.dispose();
		}
		if (selAllBtn != null && selAllBtn.isDisposed() == false) {
			selAllBtn.dispose();
		}
		if (errorCheck_btn != null && errorCheck_btn.isDisposed() == false) {
			errorCheck_btn.dispose();
		}
		if (impBtn != null && impBtn.isDisposed() == false) {
			impBtn.dispose();
		}
		// Groups are disposed after the controls they contain; any child already gone is skipped
		// by its isDisposed check.
		if (group_adminFacID != null && group_adminFacID.isDisposed() == false) {
			group_adminFacID.dispose();
		}
		if (group_importFile != null && group_importFile.isDisposed() == false) {
			group_importFile.dispose();
		}
		if (group_miscOptions != null && group_miscOptions.isDisposed() == false) {
			group_miscOptions.dispose();
		}
		if (group_patOptions != null && group_patOptions.isDisposed() == false) {
			group_patOptions.dispose();
		}
		if (font_big != null && font_big.isDisposed() == false) {
			font_big.dispose();
		}
		if (font_normal != null && font_normal.isDisposed() == false) {
			font_normal.dispose();
		}
		// facTab is a child of group_adminFacID, so by this point it is normally already disposed
		// and the check skips it.
		if (facTab != null && facTab.isDisposed() == false) {
			facTab.dispose();
		}
		
		// The superclass dispose runs last, after this form's own widgets and fonts are released.
		super.dispose();
	}

	/**
	 * Builds the import page controls on the given parent.
	 */
	public Control createControl(final Composite parent, IWidgetSettings settings) {

		GridLayout gridLayout = null;
		GridData gridData = null;

		// Sets the default font on the parent; groups and the table override it below with
		// font_big or font_normal.
		parent.setFont(font_normal);
		//================================================
		// -Parent layout
		//================================================
		gridLayout = new GridLayout();
		// The parent is a single-column grid, so each group and the button row below stack
		// vertically in creation order.
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 20;
		parent.setLayout(gridLayout);
		gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		parent.setLayoutData(gridData);

		//================================================
		// -Group for "Select File to Import"
		//================================================
		group_importFile = new Group(parent, GridData.FILL);
		// Each group and check box gets a white background explicitly, matching the white editor
		// background.
		group_importFile.setBackground(new Color(parent.getDisplay(), 255, 255, 255));
		group_importFile.setText(Messages.getString("ImportAssessmentsForm.importFile.Group.label")); //$NON-NLS-1$
		group_importFile.setFont(font_big);
		gridLayout = new GridLayout();
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		gridLayout.numColumns = 2;
		group_importFile.setLayout(gridLayout);
		gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
		gridData.horizontalSpan = 1;
		group_importFile.setLayoutData(gridData);

		//=================================================
		// -Text: "Select File to Import
		//=================================================
		fileName_txt = new Text(group_importFile, SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY | SWT.BEGINNING);
		// The field grabs horizontal space so the browse button stays at its natural width at the
		// right of the two-column group.
		fileName_txt.setFont(font_normal);
		gridData = new GridData(GridData.FILL, GridData.CENTER, true, false);
		fileName_txt.setLayoutData(gridData);
		fileName_txt.getAccessible().addAccessibleListener(
				new CompositeAccessibleAdapterListener(
						Messages.getString("ImportAssessmentsForm.importFile.accessible.Group.message") //$NON-NLS-1$
				));
		//=================================================
		// -Button: "Browse"
		//=================================================
		browse_btn = new Button(group_importFile, SWT.PUSH);
		browse_btn.setSize(new Point(70, 28));
		browse_btn.setText(Messages.getString("ImportAssessmentsForm.importFile.browse.Button.label")); //$NON-NLS-1$
		browse_btn.setFont(font_normal);
		// The browse listener receives the parent and the file field; the same field is later read
		// by the error-check and import listeners.
		browse_btn.addListener(SWT.Selection,
							   new ImportFileBrowseButtonSelectionListener(parent,
									   									   fileName_txt));
		gridData = new GridData(GridData.END, GridData.BEGINNING, false, false);
		browse_btn.setLayoutData(gridData);
		browse_btn.getAccessible().addAccessibleListener(
				new CompositeAccessibleAdapterListener(
						Messages.getString("ImportAssessmentsForm.importFile.browse.accessible.Button.message") //$NON-NLS-1$
				));
		//================================================
		// -Group "Patient Data Options"
		//================================================
		group_patOptions = new Group(parent, GridData.FILL);
		group_patOptions.setBackground(new Color(parent.getDisplay(), 255, 255, 255));
		// This label comes from a static field of the internal i18n Messages class, not from a key
		// lookup like the other labels.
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
		//=================================================
		// -Checkbox: "Suppress Addition Warning for Matching Patient Entries"
		//=================================================
		addPatWarn_chk = new Button(group_patOptions, SWT.CHECK);
		addPatWarn_chk.setBackground(new Color(parent.getDisplay(), 255, 255, 255));
		addPatWarn_chk.setText(com.eldano.jraven.datatransfer.ui.i18n.internal.Messages.ImportAssessmentsForm_patientDataOptions_suppressWarning_Button_label);
		addPatWarn_chk.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					// Supplies the accessible name directly through an anonymous adapter rather
					// than through CompositeAccessibleAdapterListener.
					public void getName(AccessibleEvent e) {
						e.result = com.eldano.jraven.datatransfer.ui.i18n.internal.Messages.ImportAssessmentsForm_patientDataOptions_suppressWarning_accessible_message;
					}
				});
		//================================================
		// -Group "Miscellaneous Data Options"
		//================================================
		group_miscOptions = new Group(parent, GridData.FILL);
		group_miscOptions.setBackground(new Color(parent.getDisplay(), 255, 255, 255));
		group_miscOptions.setText(Messages.getString("ImportAssessmentsForm.miscDataOptions.Group.label")); //$NON-NLS-1$
		group_miscOptions.setFont(font_big);
		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 10;
		group_miscOptions.setLayout(gridLayout);
		gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
		gridData.horizontalSpan = 1;
		group_miscOptions.setLayoutData(gridData);
		//=================================================
		// -Checkbox: "Suppress Warning When Assessment Already Exists for MDS Effective Date"
		//=================================================
		dispWarn_chk = new Button(group_miscOptions, SWT.CHECK);
		dispWarn_chk.setBackground(new Color(parent.getDisplay(), 255, 255, 255));
		dispWarn_chk.setText(Messages.getString("ImportAssessmentsForm.miscDataOptions.suppressWarning.Radio.label")); //$NON-NLS-1$
		dispWarn_chk.getAccessible().addAccessibleListener(
				new CompositeAccessibleAdapterListener(
						Messages.getString("ImportAssessmentsForm.miscDataOptions.suppressWarning.accessible.message")
				));
		//=================================================
		// -Checkbox: "Assign \"Exported\" Status to Imported Assessment"
		//=================================================
		expStatus_chk = new Button(group_miscOptions, SWT.CHECK);
		expStatus_chk.setBackground(new Color(parent.getDisplay(), 255, 255, 255));
		expStatus_chk.setText(Messages.getString("ImportAssessmentsForm.miscDataOptions.assignExportedStatus.Radio.label")); //$NON-NLS-1$
		expStatus_chk.getAccessible().addAccessibleListener(
				new CompositeAccessibleAdapterListener(
						Messages.getString("ImportAssessmentsForm.miscDataOptions.assignExportedStatus.accessible.message")
				));
		//=================================================
		// -Checkbox: "If Assessment File Contains A Blank Facility ID, Save Assessment As Facility ID Of User"
		//=================================================
		userFacID_chk = new Button(group_miscOptions, SWT.CHECK);
		userFacID_chk.setBackground(new Color(parent.getDisplay(), 255, 255, 255));
		userFacID_chk.setText(Messages.getString("ImportAssessmentsForm.miscDataOptions.blankFacIdToSelected.Radio.label")); //$NON-NLS-1$
		userFacID_chk.getAccessible().addAccessibleListener(
				new CompositeAccessibleAdapterListener(
						Messages.getString("ImportAssessmentsForm.miscDataOptions.blankFacIdToSelected.accessible.message")
				));
		
		//================================================
		// -Group "If Assessment File Contains Blank Provider ID, Assign To The Following."
		//================================================
		group_adminFacID = new Group(parent, GridData.FILL);
		group_adminFacID.setBackground(new Color(parent.getDisplay(), 255, 255, 255));
		// The group title is a format pattern whose argument is left empty until a provider name
		// is known; the preselection below re-formats it with the name.
		group_adminFacID.setText(MessageFormat.format(
				Messages.getString("ImportAssessmentsForm.blankProviderId.Group.label"),
				""
				));
		group_adminFacID.setFont(font_big);
		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 10;
		group_adminFacID.setLayout(gridLayout);
		// This is the only group set to grab excess vertical space, so the provider table takes
		// whatever height the other groups leave.
		gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		gridData.horizontalSpan = 1;
		group_adminFacID.setLayoutData(gridData);
		//=================================================
		// -Table "Select Provider"
		//=================================================
		facTab = new Table(group_adminFacID, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		facTab.setFont(font_normal);
		gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		gridData.grabExcessVerticalSpace = true;
		facTab.setLayoutData(gridData);
		facTab.setLinesVisible(true);
		facTab.setHeaderVisible(true);
		
		// One sort listener per column, all tied to the same group; the table selection listener
		// receives all three, and the ID and name listeners are also seeded during preselection
		// below.
		final ImportFacilitySortListener ifslFacIdListener = new ImportFacilitySortListener(group_adminFacID);
		final ImportFacilitySortListener ifslFacNameListener = new ImportFacilitySortListener(group_adminFacID);
		final ImportFacilitySortListener ifslFacStateListener = new ImportFacilitySortListener(group_adminFacID);
		
		// Setup the facTab columns
		TableColumn col_facST = new TableColumn(facTab, SWT.NONE);
			col_facST.setText(Messages.getString("ImportAssessmentsForm.blankProviderId.state.Column.label")); //$NON-NLS-1$
			// Clicking a column header fires that column's sort listener.
			col_facST.addListener(SWT.Selection, ifslFacStateListener);
		TableColumn col_facID = new TableColumn(facTab, SWT.NONE);
			col_facID.setText(Messages.getString("ImportAssessmentsForm.blankProviderId.providerId.Column.label")); //$NON-NLS-1$
			col_facID.addListener(SWT.Selection, ifslFacIdListener);
		TableColumn col_facName = new TableColumn(facTab, SWT.NONE);
			col_facName.setText(Messages.getString("ImportAssessmentsForm.blankProviderId.providerName.Column.label")); //$NON-NLS-1$
			col_facName.addListener(SWT.Selection, ifslFacNameListener);
		
		ProviderAdapter provAdapter = MDS3AdaptersManager.getProviderAdapter();
		
		// Each provider becomes one row; SWT rejects null item text, so every provider needs
		// non-null state code, facility ID and facility name here.
		List<Provider> providers = provAdapter.getProviders();
		TableItem tblItm = null;
		for(Provider prov:providers){
			tblItm = new TableItem(facTab, SWT.NONE);
			// Text indices must follow the column creation order above: 0 state, 1 ID, 2 name.
			tblItm.setText(0, prov.getFacilityStateCode());
			tblItm.setText(1, prov.getFacilityId());
			tblItm.setText(2, prov.getFacilityName());
		}
		
		// check if user has a facility id
		// select facility name if fac id exists non blank
        UserManager um = AdminManager.getUserManager();
        // A logged-in user is required here; only the user's provider may be null, which the next
        // statement handles.
        User currentUser = um.getLoggedInUser();
        // a user of no facility (the first system administrator) has no facility to preselect
        final String usersFacId = currentUser.getProvider() == null ? "" : currentUser.getProvider().getFacilityId();
		
        //Add the table selection listener
        facTab.addListener(SWT.Selection, new ImportFacilityTableSelectionListener(
        		 group_adminFacID,
        		 ifslFacNameListener,
        		 ifslFacIdListener,
        		 ifslFacStateListener));
	    // The selection listener is added before this block, but programmatic select calls do not
	    // fire SWT selection events, so the name listener and the group title are set by hand
	    // here.
	    if(!StringUtils.isBlank(usersFacId)){
			// The ID listener gets the user's facility ID even if no row matches it.
			ifslFacIdListener.setFacId(usersFacId);
			TableItem item = null;
			String selectedFacId = null;
			int facTabCnt = facTab.getItemCount();
			for (int i = 0; i < facTabCnt; i++) {
				item = facTab.getItem(i);
				// Only the row's ID is stripped; usersFacId is compared as is, so a user ID
				// "ab123" matches a row " AB123 " (stripped and case-insensitive), but a user ID
				// with trailing spaces does not match.
				selectedFacId = StringUtils.stripToEmpty(item.getText(1));
				// The loop does not stop at a match, so if several rows match, the title and name
				// end up taken from the last matching row.
				if (StringUtils.equalsIgnoreCase(selectedFacId, usersFacId)) {
					// Set the selection in the table
					facTab.select(i);
					// Set the group title now with this name
					ifslFacNameListener.setFacName(StringUtils.stripToEmpty(item.getText(2)));
					// Re-formats the group title with the matched provider name, replacing the
					// empty placeholder set when the group was created.
					group_adminFacID.setText(MessageFormat.format(
							Messages.getString("ImportAssessmentsForm.blankProviderId.Group.label"), //$NON-NLS-1$
							item.getText(2)
							));
				}
			}
		}else{
			// With no user facility ID the first row is selected; on an empty table SWT ignores
			// the out-of-range index and nothing is selected.
			facTab.select(0);
		}
		
		//Add the Group Control listener
		group_adminFacID.addControlListener(new ImportFaciltyGroupControlAdapter(facTab,
																				 col_facName, col_facID, col_facST));
		
		//===============================================================================================
		// -Composite holding the button composites at the bottom, spread out horizontally.
		//===============================================================================================
		Composite btns_bg = new Composite(parent, GridData.FILL);
		// Container for the two button rows, laid out as a two-column grid with no margins so the
		// rows sit side by side.
		btns_bg.setBackground(new Color(parent.getDisplay(), 255, 255, 255));
		gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.numColumns = 2;
		btns_bg.setLayout(gridLayout);
		gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
		gridData.horizontalSpan = 3;
		gridData.heightHint = 30;
		btns_bg.setLayoutData(gridData);
		//=================================================
		// -Button: "Select All" and "Deselect All"
		//=================================================
		Composite btns = new Composite(btns_bg, GridData.FILL);
		btns.setBackground(new Color(parent.getDisplay(), 255, 255, 255));
		gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
		gridData.horizontalSpan = 1;
		gridData.heightHint = 30;
		btns.setLayoutData(gridData);
		RowLayout btnLayout = new RowLayout();
		btns.setLayout(btnLayout);
		// BEGINNING keeps the select-all row at the left; the action row below uses END so it sits
		// at the right.
		gridData = new GridData(GridData.BEGINNING,
								GridData.CENTER,
								true,
								false,
								1,1);
		gridData.heightHint = 30;
		btns.setLayoutData(gridData);
		//=================================================
		// -Button: "Select All"
		//=================================================
		selAllBtn = new Button(btns, SWT.PUSH);
		selAllBtn.setText(Messages.getString("ImportAssessmentsForm.selectAll.Button.label")); //$NON-NLS-1$
		// Both accessible listeners are built here and passed to the select/deselect listener;
		// only the select-all one is attached to the button now.
		CompositeAccessibleAdapterListener selectAllAccessibleListener = new CompositeAccessibleAdapterListener(
				Messages.getString("ImportAssessmentsForm.selectAll.accessible.Button.message") //$NON-NLS-1$
		);
		CompositeAccessibleAdapterListener deSelectAllAccessibleListener = new CompositeAccessibleAdapterListener(
				Messages.getString("ImportAssessmentsForm.deSelectAll.accessible.Button.message") //$NON-NLS-1$
		);
		selAllBtn.getAccessible().addAccessibleListener(selectAllAccessibleListener);
		// The listener gets the button, the four option check boxes and both accessible listeners;
		// the provider table and file field are not involved.
		ImportSelectAllDeselectAllButtonSelectionListener sadabsl = new ImportSelectAllDeselectAllButtonSelectionListener(
				selAllBtn,
				addPatWarn_chk,
				dispWarn_chk,
				expStatus_chk,
				userFacID_chk,
				selectAllAccessibleListener,
				deSelectAllAccessibleListener);
		// One button serves as both select all and deselect all, driven by this listener.
		selAllBtn.addListener(SWT.Selection, sadabsl);
		//=================================================
		// -Action field: "Check File For Errors" and "Import Assessments"
		//=================================================
		Composite btns2 = new Composite(btns_bg, GridData.FILL);
		btns2.setBackground(new Color(parent.getDisplay(), 255, 255, 255));
		gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
		gridData.horizontalSpan = 1;
		gridData.heightHint = 30;
		btns2.setLayoutData(gridData);
		btnLayout = new RowLayout();
		btns2.setLayout(btnLayout);
		// END alignment pushes the error-check and import buttons to the right edge of their
		// column.
		gridData = new GridData(GridData.END,
								GridData.CENTER,
								true,
								false,
								1,1);
		gridData.heightHint = 30;
		btns2.setLayoutData(gridData);
		//=================================================
		// -Button: "Check File For Errors"
		//=================================================
		errorCheck_btn = new Button(btns2, SWT.PUSH);
		errorCheck_btn.setText(Messages.getString("ImportAssessmentsForm.errorCheckFile.Button.label")); //$NON-NLS-1$
		errorCheck_btn.getAccessible().addAccessibleListener(
				new CompositeAccessibleAdapterListener(
						Messages.getString("ImportAssessmentsForm.errorCheckFile.accessible.Button.message") //$NON-NLS-1$
				));
		// The error check reads only the file path and the assessment-exists warning box.
		errorCheck_btn.addListener(SWT.Selection,
				new ImportErrorCheckButtonSelectionListener(
						parent,
						fileName_txt,
						dispWarn_chk));
		//=================================================
		// -Button: "Import Assessments"
		//=================================================
		impBtn = new Button(btns2, SWT.PUSH);
		impBtn.setText(Messages.getString("ImportAssessmentsForm.import.Button.label")); //$NON-NLS-1$
		impBtn.getAccessible().addAccessibleListener(
				new CompositeAccessibleAdapterListener(
						Messages.getString("ImportAssessmentsForm.import.accessible.Button.message") //$NON-NLS-1$
				));
		// The import listener receives the provider table (for the selected row used with blank
		// provider IDs), the file field and all four option check boxes.
		impBtn.addListener(SWT.Selection,
				new ImportButtonSelectionListener(
						parent,
						facTab,
						fileName_txt,
						userFacID_chk,
						expStatus_chk,
						addPatWarn_chk,
						dispWarn_chk));

		// Returns the parent itself; every control was added directly into it rather than into a
		// new composite.
		return parent;
	}
	
	/**
	 * Returns null before createControl and a disposed widget after dispose, so callers check
	 * isDisposed before use, as the editor's setFocus does.
	 */
	public Text getFileTextField(){
		return fileName_txt;
	}
}
