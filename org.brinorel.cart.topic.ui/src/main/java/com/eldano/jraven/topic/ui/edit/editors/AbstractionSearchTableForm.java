/*
 * Builds the assessment search form: a multi-select table of assessment rows above a strip of
 * action buttons, and keeps each button's enablement in step with the table selection, the user's
 * permissions and the session. createClientArea calls createTable and then createButtons, and
 * createButtons ends by calling updateButtonState; after that the table's selection listener and
 * reselectRow call updateButtonState again. The columns depend on the session's "client" flag and
 * the MDS 2.0 support switch. Which buttons exist depends on view-only status and on view-only,
 * data-entry and system-admin permissions. The backing editor is handed to the providers and
 * listeners and supplies the view-only flag, and dispose detaches the listeners and disposes the
 * buttons.
 */
package com.eldano.jraven.topic.ui.edit.editors;

import com.eldano.jraven.admin.impl.UserManager;
import com.eldano.jraven.commons.mds3.adapter.MDS3AdaptersManager;
import com.eldano.jraven.commons.mds3.adapter.impl.AssessmentAdapter;
import com.eldano.jraven.commons.permissions.PermissionsManager;
import com.eldano.jraven.topic.concurrency.impl.LockTableTopicHandler;
import com.eldano.jraven.topic.state.AssessmentStatus;
import com.eldano.jraven.topic.ui.edit.editors.events.AbstractionSearchDeleteButtonSelectionListener;
import com.eldano.jraven.topic.ui.edit.editors.events.AbstractionSearchDeleteKeyListener;
import com.eldano.jraven.topic.ui.edit.editors.events.AbstractionSearchEditButtonSelectionListener;
import com.eldano.jraven.topic.ui.edit.editors.events.AbstractionSearchModifySubReqButtonSelectionListener;
import com.eldano.jraven.topic.ui.edit.editors.events.AbstractionSearchUnlockRecordButtonSelectionListener;
import com.eldano.jraven.topic.ui.edit.editors.events.AbstractionSearchViewOnlyButtonSelectionListener;
import com.eldano.jraven.topic.ui.edit.editors.events.CompositeAccessibleAdapterListener;
import com.eldano.jraven.topic.ui.edit.editors.providers.AbstractionTableContentProvider;
import com.eldano.jraven.topic.ui.edit.editors.providers.AbstractionTableLabelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.dao.dt.TopicLT;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.cart.topic.ui.Messages;
import org.brinorel.cart.topic.ui.edit.editors.AbstractionEditor;
import org.brinorel.qms.security.manager.EnableMDS20Support;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.ui.forms.DefaultForm;
import org.brinorel.qms.ui.util.TableSorter;
import org.brinorel.qms.ui.util.WidgetToolkit;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.util.PerspectiveUtils;

/**
 * Form showing the assessment table and its action buttons.
 * It handles logical states and behavior for the table view of the topics.
 */
public class AbstractionSearchTableForm extends DefaultForm {

    /**
     * Column heading labels are read from the message bundle once, when the class loads. The
     * arrays in createTable use them both as header text and to fix the column order.
     */
    public static final String FIRST_NAME = Messages.getString (
            "AbstractionSearchTableForm.FirstName.label");
    public static final String LAST_NAME = Messages.getString ("AbstractionSearchTableForm.LastName.label");
    public static final String ADMISSION_DATE = Messages.getString ("AbstractionSearchTableForm.AdmitDate.label");
    public static final String NUM_CORRECTIONS = Messages.getString ("AbstractionSearchTableForm.correctionNum.label");
    public static final String EXPORT_DATE = Messages.getString ("AbstractionSearchTableForm.ExportDate.label");
    public static final String TOPIC = Messages.getString ("AbstractionSearchTableForm.Topic.label");
    public static final String ABSTRACTION_STATUS = Messages.getString ("AbstractionSearchTableForm.Status.label");
    public static final String PROVIDER = Messages.getString ("AbstractionSearchTableForm.Provider.label");
    public static final String ABSTRACTOR_ID = Messages.getString (
            "AbstractionSearchTableForm.Abstractor.label");
    public static final String ABSTRACTION_DATE = Messages.getString (
            "AbstractionSearchTableForm.AbstractionDate.label");
    public static final String VERSION = Messages.getString ("AbstractionSearchTableForm.Version.label");
    public static final String TARGET_DATE = Messages.getString ("AbstractionSearchTableForm.TargetDate.label");
    public static final String RECORD_TYPE = Messages.getString ("AbstractionSearchTableForm.RecordType.label");
    /**
     * Appended as the last column, and only in client sessions.
     */
    public static final String ROW_LOCKED = Messages.getString ("AbstractionSearchTableForm.RowLocked.label");

    /**
     * The names of the columns in the table viewer for displaying the assessment table
     */
    private List <String> columns = new ArrayList <String> (16);

    /**
     * JFace wrapper around a Table Ui widget used to display assessment LTs.
     */
    private TableViewer viewer = null;

    /**
     * Backing editor of this form.
     */
    private AbstractionEditor assessmentSearchEditor = null;

    /**
     * Edit button widget.
     */
    private Button editAbstractionBtn = null;

    /**
     * Edit button event listener.
     */
    private AbstractionSearchEditButtonSelectionListener editBtnSelListener = null;

    /**
     * Accessible description for the edit button under its edit or view label. It is swapped out
     * when temporary view-only mode is already on while the buttons are built.
     */
    private CompositeAccessibleAdapterListener editAbstractionBtnAccessibleListener = null;

    /**
     * Set only when the view-only checkbox is built while temporary view-only mode is already on;
     * otherwise it stays null.
     */
    private CompositeAccessibleAdapterListener editAbstractionBtnViewAssessmentAccessibleListener = null;

    /**
     * Listens for the delete key on the LT topic table.
     */
    private AbstractionSearchDeleteKeyListener assessmentDeleteKeyListener = null;

    /**
     * Delete abstraction button widget.
     */
    private Button deleteAbstractionBtn = null;

    /**
     * Listens for clicks on the delete button.
     */
    private AbstractionSearchDeleteButtonSelectionListener deleteBtnSelListener = null;

    /**
     * Accessible description for the delete button; it is null whenever that button is not built
     * for the user.
     */
    private CompositeAccessibleAdapterListener deleteAbstractionBtnAccessibleListener = null;

    /**
     * Modify sub rec button widget.
     */
    private Button modifySubRecBtn = null;

    /**
     * Listens for clicks on the modify sub rec button.
     */
    private AbstractionSearchModifySubReqButtonSelectionListener modifySubReqSelListener = null;

    /**
     * Accessible description for the modify button, created together with that button.
     */
    private CompositeAccessibleAdapterListener modifySubRecBtnAccessibleListener = null;

    /**
     * unlock row button widget.
     */
    private Button unlockRowBtn = null;

    /**
     * Handles clicks on the unlock button; it is created only for system admins in a client
     * session.
     */
    private AbstractionSearchUnlockRecordButtonSelectionListener unlockRecordBtnSelListener = null;

    /**
     * Accessible description for the unlock button, created together with it.
     */
    private CompositeAccessibleAdapterListener unlockRowBtnAccessibleListener = null;

    /**
     * view only button widget.
     */
    private Button viewOnlyChkBxBtn = null;

    /**
     * Handles toggles of the view-only checkbox; it is created only for users who are not
     * view-only.
     */
    private AbstractionSearchViewOnlyButtonSelectionListener viewOnlyChkBxBtnSelListener = null;

    /**
     * Accessible description for the view-only checkbox; it is null when the checkbox is not
     * built.
     */
    private CompositeAccessibleAdapterListener viewOnlyChkBxBtnAccessibleListener = null;

    /**
     * Handles locking
     */
    private final LockTableTopicHandler ltth = new LockTableTopicHandler ();

    /**
     * Gives access to the logged-in user.
     */
    private final UserManager userAdapter = AdminManager.getUserManager ();

    /**
     * Inspects user permissions
     */
    private final PermissionsManager permMan = new PermissionsManager ();

    /**
     * Answers whether any selected rows are hidden or exported. updateButtonState uses these
     * answers to keep delete and modify disabled.
     */
    private final AssessmentAdapter mds3AssessmentAdapter = MDS3AdaptersManager.getAssessmentAdapter ();

    /**
     * Creates a form using a backing session browse editor.
     * @param absEd
     */
    public AbstractionSearchTableForm (AbstractionEditor absEd) {
        // The editor is passed to the label provider, the delete key listener and every button
        // listener, and it is asked for the view-only flag, so it should be set before
        // createClientArea runs.
        assessmentSearchEditor = absEd;
    }

    /**
     * Returns true if temporary view-only mode is set in the current session.
     */
    private boolean checkTempViewOnly () {
        // Reads from the session of the current perspective. The value is cast to String, which
        // matches what createButtons stores, Boolean.TRUE.toString().
        ISession session = SessionManager.newInstance ().getSession (
                PerspectiveUtils.getCurrentPerspectiveId ());
        // BooleanUtils.toBoolean(String) gives true for "true", "on" or "yes" in any case, and
        // false for null or any other text, so a missing attribute means view-only is off.
        boolean tempViewOnlyRole = BooleanUtils.toBoolean ((String) session.getAttribute ("tempViewOnly"));
        if (tempViewOnlyRole == true) {
            return true;
        }
        return false;
    }

    /**
      * Creates the client area of the abstraction select form.  This includes a topic table
      * and a set of selection buttons below the table.  The enablement of the buttons is determined
      * by current topic table selection as well as the current user role.
      */
    protected Control createClientArea (Composite parent, IWidgetSettings settings) {
        // A single-column composite: the table fills the first row and the button strip sits in
        // the second.
        Composite comp = WidgetToolkit.createComposite (parent, SWT.NONE, 1);
        GridLayout gridLayout = new GridLayout (1, true);
        comp.setLayout (gridLayout);
        settings.setupControl (comp);
        // The table is built before the buttons because updateButtonState, reached at the end of
        // createButtons, reads the viewer's selection.
        createTable (comp, settings);
        // Three cells, for the left, middle and right composites that createButtons adds in that
        // order.
        Composite buttonComposite = WidgetToolkit.createComposite (comp, SWT.NONE, 3);
        buttonComposite.setBackground (comp.getBackground ());
        createButtons (buttonComposite, settings);
        return comp;
    }

    /**
     * Creates the table, initializes columns and adapters.
     * @param parent
     * @param settings
     */
    private void createTable (Composite parent, IWidgetSettings settings) {
        ISession session = SessionManager.newInstance ().getSession (
                PerspectiveUtils.getCurrentPerspectiveId ());
        // BooleanUtils.toBoolean(Boolean) turns a missing "client" attribute into false, so such a
        // session gets the non-client column sets.
        boolean isClient = BooleanUtils.toBoolean ((Boolean) session.getAttribute ("client"));
        // Four column sets are possible: twelve base columns, plus RECORD_TYPE when MDS 2.0
        // support is on, plus ROW_LOCKED last in client sessions. For example, a client session
        // with MDS 2.0 support gets fourteen columns, ending with RECORD_TYPE and then ROW_LOCKED.
        if (isClient != true) {

            if (EnableMDS20Support.getMDS20Support () == false) {
                columns.addAll (Arrays.asList (new String[] { LAST_NAME, FIRST_NAME, ADMISSION_DATE, NUM_CORRECTIONS,
                        TOPIC, ABSTRACTION_STATUS, PROVIDER, ABSTRACTOR_ID, ABSTRACTION_DATE, EXPORT_DATE, TARGET_DATE,
                        VERSION }));
            } else {
                columns.addAll (Arrays
                        .asList (new String[] { LAST_NAME, FIRST_NAME, ADMISSION_DATE, NUM_CORRECTIONS, TOPIC,
                                ABSTRACTION_STATUS, PROVIDER, ABSTRACTOR_ID, ABSTRACTION_DATE, EXPORT_DATE,
                                TARGET_DATE, VERSION, RECORD_TYPE }));
            }
        } else {
            if (EnableMDS20Support.getMDS20Support () == false) {
                columns.addAll (Arrays.asList (new String[] { LAST_NAME, FIRST_NAME, ADMISSION_DATE, NUM_CORRECTIONS,
                        TOPIC, ABSTRACTION_STATUS, PROVIDER, ABSTRACTOR_ID, ABSTRACTION_DATE, EXPORT_DATE, TARGET_DATE,
                        VERSION,
                        ROW_LOCKED }));
            } else {
                columns.addAll (Arrays.asList (new String[] { LAST_NAME, FIRST_NAME, ADMISSION_DATE, NUM_CORRECTIONS,
                        TOPIC,
                        ABSTRACTION_STATUS, PROVIDER, ABSTRACTOR_ID, ABSTRACTION_DATE, EXPORT_DATE, TARGET_DATE,
                        VERSION,
                        RECORD_TYPE,
                        ROW_LOCKED }));
            }
        }

        // MULTI allows several rows to be selected at once, which the delete rules in
        // updateButtonState account for; FULL_SELECTION highlights whole rows.
        int style = SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION;
        // Headers are copied from the columns list in order, so getTableViewerColumnHeadings
        // reports the columns in display order.
        viewer = WidgetToolkit.createTableViewer (parent, columns.toArray (new String[columns.size ()]), style, 105,
                true);
        settings.setupControl (viewer.getTable ());

        GridData gridData = new GridData (SWT.FILL, SWT.FILL, true, true);
        viewer.getTable ().setLayoutData (gridData);

        // Column widths are set after the table has its layout data.
        WidgetToolkit.setTableColumnWidth (viewer);
        // Set the content and label providers

        viewer.setContentProvider (new AbstractionTableContentProvider ());

        // The label provider receives the backing editor, as the button listeners do.
        viewer.setLabelProvider (new AbstractionTableLabelProvider (assessmentSearchEditor));

        viewer.setSorter (new TableSorter ());

        // Kept in a field so dispose can remove it from the table again.
        assessmentDeleteKeyListener = new AbstractionSearchDeleteKeyListener (assessmentSearchEditor);
        viewer.getTable ().addKeyListener (assessmentDeleteKeyListener);

        // Listen for the buttons to change state if the selection changed
        viewer.addSelectionChangedListener (new ISelectionChangedListener () {
            @Override
            public void selectionChanged (SelectionChangedEvent event) {
                // On every selection change the buttons are recomputed first, and then the
                // editor's status line is refreshed.
                updateButtonState ();
                assessmentSearchEditor.updateStatusLine ();
            }
        });

        viewer.addDoubleClickListener (new IDoubleClickListener () {

            @Override
            public void doubleClick (DoubleClickEvent event) {
                // Double-clicking a row goes straight to the editor's launchAbstraction, whatever
                // the edit button's state.
                assessmentSearchEditor.launchAbstraction ();
            }
        });

    }

    /**
     * Creates the form buttons: edit, delete, etc., then updates their state.
     * @param parent
     * @param settings
     */
    private void createButtons (Composite parent, IWidgetSettings settings) {

        // An empty composite in the first of the three cells; it takes spare horizontal space but
        // holds no buttons.
        Composite sampleComposite = new Composite (parent, settings.getStyle ("Composite.Style"));
        settings.setupControl (sampleComposite);
        GridData gridData = new GridData (32, SWT.BOTTOM, true, false);
        sampleComposite.setLayoutData (gridData);
        GridLayout gridLayout = new GridLayout (1, true);
        sampleComposite.setLayout (gridLayout);

        // set the middle button composite
        Composite middleComposite = new Composite (parent, settings.getStyle ("Composite.Style"));
        settings.setupControl (middleComposite);
        gridData = new GridData (SWT.CENTER, SWT.BOTTOM, true, false);
        middleComposite.setLayoutData (gridData);
        // Starts at zero columns. Each control added below raises numColumns, and the layout is
        // attached only at the end, so there is one column per control: two for a normal user
        // (edit plus checkbox), one for a view-only user.
        gridLayout = new GridLayout (0, false);

        // One selection listener serves the edit button under either label.
        editBtnSelListener = new AbstractionSearchEditButtonSelectionListener (assessmentSearchEditor);

        // View-only users get the same button with the view label and tooltip in place of the edit
        // ones.
        if (DataModelUtil.isUserViewOnly () != true) {
            editAbstractionBtn = WidgetToolkit
                    .createButton (middleComposite,
                            SWT.NONE,
                            Messages.getString ("AbstractionSearchTableForm.editAssessment.Button.label"), //$NON-NLS-1$
                            editBtnSelListener,
                            SWT.END, settings);
            editAbstractionBtn.setToolTipText (Messages.getString ("AbstractionSearchTableForm.editAssessment.Button.toolTip"));
        } else {// view-only users get a view button instead of an edit button
            editAbstractionBtn = WidgetToolkit.createButton (middleComposite, SWT.NONE,
                    Messages.getString (
                            "AbstractionSearchTableForm.viewAssessment.Button.label"), //$NON-NLS-1$
                    editBtnSelListener, SWT.END, settings);
            editAbstractionBtn
                    .setToolTipText (Messages.getString ("AbstractionSearchTableForm.viewAssessment.Button.toolTip"));
        }
        // Counts the edit button's column in the middle composite.
        gridLayout.numColumns++;

        // Gives assistive technologies a description of the edit button.
        editAbstractionBtnAccessibleListener = new CompositeAccessibleAdapterListener (
                Messages.getString (
                        "AbstractionSearchTableForm.editAssessment.Button.AccessibleListener.message"));
        editAbstractionBtn.getAccessible ().addAccessibleListener (editAbstractionBtnAccessibleListener);

        // The session is fetched once here and reused below for the tempViewOnly write and the
        // client flag.
        ISession session = SessionManager.newInstance ().getSession (
                PerspectiveUtils.getCurrentPerspectiveId ());
        if (DataModelUtil.isUserViewOnly () != true) {
            // The view-only checkbox is built only for users who are not view-only.
            viewOnlyChkBxBtn = WidgetToolkit.createCheckBox (middleComposite, 6,
                    Messages.getString (
                            "AbstractionSearchTableForm.ViewOnly.Button.label"), //$NON-NLS-1$
                    SWT.END);
            viewOnlyChkBxBtnSelListener = new AbstractionSearchViewOnlyButtonSelectionListener (
                    assessmentSearchEditor);
            viewOnlyChkBxBtn.addSelectionListener (viewOnlyChkBxBtnSelListener);
            viewOnlyChkBxBtn.setToolTipText (Messages.getString ("AbstractionSearchTableForm.viewOnly.Button.toolTip"));
            // Restores the checkbox from the session, so temporary view-only mode survives a
            // rebuild of the form. The editor flag is set either way, so a false value here also
            // clears view-only mode on the editor.
            boolean viewOnly = checkTempViewOnly ();
            assessmentSearchEditor.setViewOnly (viewOnly);
            viewOnlyChkBxBtn.setSelection (viewOnly);
            if (viewOnly == true) {
                // Stored as the string "true", the form checkTempViewOnly reads back with its
                // String cast.
                session.setAttribute ("tempViewOnly", Boolean.TRUE.toString ());
                // While view-only is on, the edit button takes the view-only label and tooltip.
                editAbstractionBtn.setText (Messages.getString (
                        "AbstractionSearchTableForm.ViewOnly.Button.label"));
                editAbstractionBtn
                        .setToolTipText (Messages.getString ("AbstractionSearchTableForm.viewOnly.Button.toolTip"));
                // The edit-label accessible description is replaced by the view-assessment one, so
                // assistive technologies match the relabelled button.
                editAbstractionBtn.getAccessible ().removeAccessibleListener (editAbstractionBtnAccessibleListener);
                editAbstractionBtnViewAssessmentAccessibleListener = new CompositeAccessibleAdapterListener (
                        Messages.getString (
                                "AbstractionSearchTableForm.viewAssessment.Button.AccessibleListener.message"));
                editAbstractionBtn.getAccessible ().addAccessibleListener (editAbstractionBtnViewAssessmentAccessibleListener);
            }

            viewOnlyChkBxBtnAccessibleListener = new CompositeAccessibleAdapterListener (
                    Messages.getString (
                            "AbstractionSearchTableForm.viewOnly.Button.AccessibleListener.message"));
            viewOnlyChkBxBtn.getAccessible ().addAccessibleListener (viewOnlyChkBxBtnAccessibleListener);
            // Counts the checkbox's column.
            gridLayout.numColumns++;
        }
        // Attached after counting, so numColumns already matches the controls created above.
        middleComposite.setLayout (gridLayout);

        // The logged-in user is used for every permission check below.
        User loggedInUser = this.userAdapter.getLoggedInUser ();
        // Kept as a raw Boolean that may be null; the unlock check below treats null as false.
        Boolean isClient = (Boolean) session.getAttribute ("client");

        // Buttons go into the right composite only when the view-only permission check does not
        // return Boolean.TRUE. The comparison is by reference, so only that exact instance counts
        // as view-only.
        if (this.permMan.userHasViewOnlyPermission (loggedInUser) != Boolean.TRUE) {
            // set the right button composite
            Composite rightComposite = new Composite (parent, settings.getStyle ("Composite.Style"));
            settings.setupControl (rightComposite);
            gridData = new GridData (SWT.END, SWT.BOTTOM, true, false);
            rightComposite.setLayoutData (gridData);
            gridLayout = new GridLayout (1, true);
            // The layout is attached before numColumns is raised, but the composite keeps this
            // same GridLayout instance, so later increments still apply. The count starts at one
            // and grows with modify and unlock, while delete adds none: an admin in a client
            // session with all three buttons gets three columns.
            rightComposite.setLayout (gridLayout);

            // The modify button is built for every user who reaches this branch; whether it is
            // enabled is decided in updateButtonState.
            modifySubReqSelListener = new AbstractionSearchModifySubReqButtonSelectionListener (assessmentSearchEditor);
            modifySubRecBtn = WidgetToolkit
                    .createButton (rightComposite,
                            7,
                            Messages.getString (
                                    "AbstractionSearchTableForm.modifySubRec.Button.label"),
                            modifySubReqSelListener,
                            SWT.END, settings);
            gridLayout.numColumns++;

            modifySubRecBtnAccessibleListener = new CompositeAccessibleAdapterListener (
                    Messages.getString (
                            "AbstractionSearchTableForm.modifySubReq.Button.AccessibleListener.message"));
            modifySubRecBtn.getAccessible ().addAccessibleListener (modifySubRecBtnAccessibleListener);

            // The unlock button is built only for system admins in a client session. A missing
            // "client" attribute counts as not a client session.
            if ((this.permMan.userHasSystemAdminPermission (loggedInUser) == Boolean.TRUE)
                    && BooleanUtils.isTrue (isClient)) {

                // The unlock button's listener acts through the backing editor and is detached
                // again in dispose.
                unlockRecordBtnSelListener = new AbstractionSearchUnlockRecordButtonSelectionListener (
                        assessmentSearchEditor);
                unlockRowBtn = WidgetToolkit
                        .createButton (rightComposite,
                                SWT.PUSH,
                                Messages.getString (
                                        "AbstractionSearchTableForm.unlockRow.Button.label"),
                                unlockRecordBtnSelListener,
                                SWT.END, settings);
                gridLayout.numColumns++;

                unlockRowBtnAccessibleListener = new CompositeAccessibleAdapterListener (
                        Messages.getString (
                                "AbstractionSearchTableForm.unlockRowBtnAccessibleListener.Button.AccessibleListener.message"));
                unlockRowBtn.getAccessible ().addAccessibleListener (unlockRowBtnAccessibleListener);

            }
            // Delete is built only for users with neither data-entry nor view-only permission.
            // updateButtonState later enables it only for system admins.
            if ((this.permMan.userHasDataEntryPermission (loggedInUser) != Boolean.TRUE)
                    && (this.permMan.userHasViewOnlyPermission (loggedInUser) != Boolean.TRUE)) {
                deleteBtnSelListener = new AbstractionSearchDeleteButtonSelectionListener (assessmentSearchEditor);
                deleteAbstractionBtn = WidgetToolkit
                        .createButton (rightComposite,
                                1,
                                Messages.getString (
                                        "AbstractionSearchTableForm.delete.Button.label"), //$NON-NLS-1$
                                deleteBtnSelListener,
                                SWT.END, settings);
                deleteAbstractionBtnAccessibleListener = new CompositeAccessibleAdapterListener (
                        Messages.getString (
                                "AbstractionSearchTableForm.deleteAbstractionBtn.Button.AccessibleListener.message"));
                deleteAbstractionBtn.getAccessible ().addAccessibleListener (deleteAbstractionBtnAccessibleListener);
            }
        } else {
            // set the right button composite
            Composite rightComposite = new Composite (parent, settings.getStyle ("Composite.Style"));
            settings.setupControl (rightComposite);
            gridData = new GridData (SWT.END, SWT.BOTTOM, true, false);
            rightComposite.setLayoutData (gridData);
            gridLayout = new GridLayout (1, true);
            rightComposite.setLayout (gridLayout);
            // In this branch the right composite gets no buttons, but its layout still goes from
            // one to three columns.
            gridLayout.numColumns++;
            gridLayout.numColumns++;
        }

        // Sets the first enablement now that every button for this user exists.
        updateButtonState ();
    }

    @Override
    public void dispose () {
        // The key listener is removed only while the table is still alive. The viewer itself is
        // not disposed here.
        if ((viewer != null) && (viewer.getTable ().isDisposed () != true)) {
            if (assessmentDeleteKeyListener != null) {
                viewer.getTable ().removeKeyListener (assessmentDeleteKeyListener);
            }

        }

        // For each button: while the widget is alive, its selection and accessible listeners are
        // detached and it is disposed. The fields are cleared in every case, including when the
        // widget was already disposed.
        if (editAbstractionBtn != null) {
            if (editAbstractionBtn.isDisposed () != true) {
                editAbstractionBtn.removeSelectionListener (editBtnSelListener);
                editAbstractionBtn.getAccessible ()
                        .removeAccessibleListener (editAbstractionBtnAccessibleListener);
                editAbstractionBtn.getAccessible ()
                        .removeAccessibleListener (editAbstractionBtnViewAssessmentAccessibleListener);
                editAbstractionBtn.dispose ();
            }
        }
        editBtnSelListener = null;
        editAbstractionBtnAccessibleListener = null;
        editAbstractionBtnViewAssessmentAccessibleListener = null;
        editAbstractionBtn = null;
        if (deleteAbstractionBtn != null) {
            if (deleteAbstractionBtn.isDisposed () != true) {
                deleteAbstractionBtn.removeSelectionListener (deleteBtnSelListener);
                deleteAbstractionBtn.getAccessible ().removeAccessibleListener (deleteAbstractionBtnAccessibleListener);
                deleteAbstractionBtn.dispose ();
            }
        }
        deleteBtnSelListener = null;
        deleteAbstractionBtnAccessibleListener = null;
        deleteAbstractionBtn = null;
        if (modifySubRecBtn != null) {
            if (modifySubRecBtn.isDisposed () != true) {
                modifySubRecBtn.removeSelectionListener (modifySubReqSelListener);
                modifySubRecBtn.getAccessible ().removeAccessibleListener (modifySubRecBtnAccessibleListener);
                modifySubRecBtn.dispose ();
            }
        }
        modifySubReqSelListener = null;
        modifySubRecBtnAccessibleListener = null;
        modifySubRecBtn = null;
        if (unlockRowBtn != null) {
            if (unlockRowBtn.isDisposed () != true) {
                unlockRowBtn.removeSelectionListener (unlockRecordBtnSelListener);
                unlockRowBtn.getAccessible ().removeAccessibleListener (unlockRowBtnAccessibleListener);
                unlockRowBtn.dispose ();
            }
        }
        unlockRecordBtnSelListener = null;
        unlockRowBtnAccessibleListener = null;
        unlockRowBtn = null;
        if (viewOnlyChkBxBtn != null) {
            if (viewOnlyChkBxBtn.isDisposed () != true) {
                viewOnlyChkBxBtn.removeSelectionListener (viewOnlyChkBxBtnSelListener);
                viewOnlyChkBxBtn.getAccessible ().removeAccessibleListener (viewOnlyChkBxBtnAccessibleListener);
                viewOnlyChkBxBtn.dispose ();
            }
        }
        viewOnlyChkBxBtnSelListener = null;
        viewOnlyChkBxBtnAccessibleListener = null;
        viewOnlyChkBxBtn = null;

        // The superclass is disposed only after the buttons and their listeners have been
        // released.
        super.dispose ();
    }

    /**
     * Returns null when the delete button was not built for this user, or after dispose.
     */
    public final Button getDeleteButton () {
        return deleteAbstractionBtn;
    }

    public final Button getEditAssessmentButton () {
        return editAbstractionBtn;
    }

    /**
     * @return the columns
     */
    public final List <String> getTableViewerColumnHeadings () {
        // Returns the field itself rather than a copy, so changes a caller makes show up here too.
        return columns;
    }

    /**
     * @return the viewer
     */
    public final TableViewer getTableViewer () {
        return viewer;
    }

    /**
     * @return the viewOnlyChkBxBtn
     */
    public final Button getViewOnlyCheckbox () {
        // Returns null for view-only users, who get no checkbox.
        return viewOnlyChkBxBtn;
    }

    private boolean isExported (TopicLT lt) {
        if (AssessmentStatus.EXPORTED == AssessmentStatus.get (lt.getStatus ())) {
            return true;
        }
        return false;
    }

    private boolean isExported (Object[] lts) {
        for (Object object : lts) {
            if (isExported ((TopicLT) object)) {
                return true;
            }
        }
        return false;
    }

    /** Refreshes the given row in the table and updates the button state.
     * @param topicLT
     */
    public void reselectRow (TopicLT topicLT) {
        // The row is wrapped in an array for viewer.update; passing null properties makes the
        // viewer refresh the whole row. The following updateButtonState call can run inside an
        // outer updateButtonState call.
        List <TopicLT> elementsToUpdate = new ArrayList <TopicLT> ();
        elementsToUpdate.add (topicLT);
        viewer.update (elementsToUpdate.toArray (), null);
        updateButtonState ();
    }

    /**
     * Requires createButtons to have run, because the edit button is used without a null check.
     * Every button is reset first: edit, delete, modify and unlock are disabled and the checkbox
     * enabled, and the rules below enable buttons again from there.
     */
    public void updateButtonState () {
        editAbstractionBtn.setEnabled (false);
        if ((deleteAbstractionBtn != null) && (deleteAbstractionBtn.isDisposed () != true)) {
            deleteAbstractionBtn.setEnabled (false);
        }
        if ((modifySubRecBtn != null) && (modifySubRecBtn.isDisposed () != true)) {
            modifySubRecBtn.setEnabled (false);
        }
        if ((unlockRowBtn != null) && (unlockRowBtn.isDisposed () != true)) {
            unlockRowBtn.setEnabled (false);
        }
        if ((viewOnlyChkBxBtn != null) && (viewOnlyChkBxBtn.isDisposed () != true)) {
            viewOnlyChkBxBtn.setEnabled (true);
        }
        User loggedInUser = this.userAdapter.getLoggedInUser ();
        StructuredSelection selection = (StructuredSelection) viewer.getSelection ();
        // The three flags cover the whole selection, but the lock-label handling below looks only
        // at the first element, and only when exactly one row is selected.
        boolean areAnyLocked = ltth.isLocked (selection.toArray (), false);
        boolean areAnyHidden = this.mds3AssessmentAdapter.areAnyHidden (selection.toArray ());
        boolean areAnyExported = this.mds3AssessmentAdapter.areAnyExported (selection.toArray ());

        // With exactly one row selected, edit is always enabled, and modify, unlock and the row's
        // lock label are handled here.
        if (selection.size () == 1) {
            this.editAbstractionBtn.setEnabled (true);
            // if user is system admin or data entry, and assmnt isn't exported, enable modify subreq
            if ((this.permMan.userHasSystemAdminPermission (loggedInUser) == Boolean.TRUE)
                    || this.permMan.userHasDataEntryPermission (loggedInUser) == Boolean.TRUE) {
                // Modify also needs no exported row, a live button and an editor that is not in
                // view-only mode. So a data-entry user with an exported row selected keeps it
                // disabled.
                if ((areAnyExported != true) && (modifySubRecBtn != null)
                        && (modifySubRecBtn.isDisposed () != true)) {
                    // disable in view only mode
                    if (assessmentSearchEditor.getViewOnly () != true) {
                        modifySubRecBtn.setEnabled (true);
                    }
                }
            }
            if (areAnyLocked == true) {
                TopicLT topiclt = (TopicLT) ((StructuredSelection) viewer.getSelection ()).getFirstElement ();
                // The row's label is synced to the current lock holders unless the logged-in user
                // holds the lock. Example: user "B" selects a row locked by "A" whose label is
                // empty, so the label becomes "A" and the row is refreshed. The nested pass then
                // finds the label equal to "A" and stops.
                String lockedUsers = this.ltth.getLockingUserNames (topiclt);

                if ((StringUtils.isBlank (topiclt.getRowLocked ())) ||
                        (StringUtils.equals (topiclt.getRowLocked (),
                                lockedUsers) != true)) {
                    if (StringUtils.equals (lockedUsers,
                            loggedInUser.getId ()) != true) {
                        topiclt.setRowLocked (lockedUsers);
                        reselectRow (topiclt);
                    }
                }
            }
            // Only system admins can unlock, and only when the selection is locked.
            if ((this.permMan.userHasSystemAdminPermission (loggedInUser) == Boolean.TRUE) &&
                    (areAnyLocked == true)) {
                if ((unlockRowBtn != null) && (unlockRowBtn.isDisposed () != true)) {
                    unlockRowBtn.setEnabled (true);
                }
            }
            // The selection is not locked but the row still shows a lock label, so the label is
            // cleared and the row refreshed. The re-entrant pass through reselectRow then sees an
            // empty label and stops; a row that never had a label is left alone.
            if ((areAnyLocked != true) &&
                    (StringUtils.isEmpty (((TopicLT) selection.getFirstElement ()).getRowLocked ()))
                            != true) {

                TopicLT topiclt = (TopicLT) ((StructuredSelection) viewer.getSelection ()).getFirstElement ();
                // An empty string, not null, so the nested pass sees an empty label and stops.
                topiclt.setRowLocked ("");
                reselectRow (topiclt);
            }
        }
        // Delete is enabled only when no selected row is exported, hidden or locked, the editor is
        // not in view-only mode, and the user is a system admin. Example: two rows are selected
        // and one is exported, so the else branch keeps delete disabled.
        if (selection.size () > 0) {
            if ((areAnyExported != true) && (areAnyHidden != true)) {
                if ((areAnyLocked != true) && (areAnyHidden != true)) {
                    if (assessmentSearchEditor.getViewOnly () != true) {
                        if ((deleteAbstractionBtn != null) && (deleteAbstractionBtn.isDisposed () != true)) {
                            // Sys admin check
                            this.deleteAbstractionBtn
                                    .setEnabled ((this.permMan.userHasSystemAdminPermission (loggedInUser)
                                            == Boolean.TRUE));
                        }
                    }
                }
            } else {
                // Repeats the reset from the top of the method for selections with an exported or
                // hidden row.
                if ((deleteAbstractionBtn != null) && (deleteAbstractionBtn.isDisposed () != true)) {
                    deleteAbstractionBtn.setEnabled (false);
                }
            }
        }
    }
}
