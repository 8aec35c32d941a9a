/*
 * Builds the user administration editor: a table of user rows, with three detail sections on the
 * right (user detail, activation detail and facility) whose field editors are stored by field key.
 * Selecting a row loads the User through the user manager, locks it in client mode and copies its
 * values into the fields. doSave copies the fields back into a User, validates and saves it, locks
 * it again and updates the table model; delete and createNew work on the same model and fields. A
 * provider listener registered in init keeps the facility list and the table rows current, and
 * dispose releases the locks, the field editors and that listener. The Show2.0 property decides
 * throughout whether the MDS 2.0 check box and table column exist.
 */
package org.brinorel.cart.admin.ui.editors;

import com.eldano.jraven.admin.concurrency.impl.UserLockTableHandler;
import com.eldano.jraven.admin.impl.ProviderManager;
import com.eldano.jraven.admin.impl.UserManager;
import com.eldano.jraven.admin.ui.editors.users.events.UserUpdateAuditSafeRunnable;
import com.eldano.jraven.admin.ui.editors.users.events.UsersDeleteRunnableWithProgress;
import com.eldano.jraven.admin.ui.i18n.internal.Messages;
import com.eldano.jraven.commons.mds3.adapter.MDS3AdaptersManager;
import com.eldano.jraven.commons.mds3.adapter.impl.ProviderAdapter;
import com.eldano.jraven.commons.permissions.PermissionsManager;
import com.eldano.qutf.admin.text.provider.ProviderFormat;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.eldano.qutf.ui.forms.NonExpandableForm;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.dao.AuditTableDAO;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.SecurityRole;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.cart.dao.dt.UserLT;
import org.brinorel.cart.dao.util.CommonManager;
import org.brinorel.qms.admin.editors.AbstractAdminEditor;
import org.brinorel.qms.admin.editors.AdminListModel;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.expression.engine.data.DataTypes;
import org.brinorel.qms.expression.engine.data.SingleData;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.form.validation.FormData;
import org.brinorel.qms.form.validation.FormValidator;
import org.brinorel.qms.form.validation.FormValidatorFactory;
import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.hibernate.SearchException;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.security.actions.PasswordRotator;
import org.brinorel.qms.security.manager.EnableMDS20Support;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.ui.forms.IForm;
import org.brinorel.qms.ui.forms.ScrolledFormContainer;
import org.brinorel.qms.ui.model.attribute.IListContentProvider;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultAttributeListContentProvider;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultComboBoxValueAdapter;
import org.brinorel.qms.ui.model.attribute.editor.CheckBoxEditor;
import org.brinorel.qms.ui.model.attribute.editor.CheckBoxFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.DateEditor;
import org.brinorel.qms.ui.model.attribute.editor.DateFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.ListEditor;
import org.brinorel.qms.ui.model.attribute.editor.ListFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.PhoneEditor;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;
import org.brinorel.qms.ui.model.attribute.editor.QMSFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.StringEditor;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.util.DateUtils;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.PerspectiveUtils;
import org.brinorel.qms.util.PropertiesUtil;

public class UserEditor extends AbstractAdminEditor
{

    /**
     * Public constant that identifies this editor type.
     */
    public static final String USER_EDITOR_ID = "org.brinorel.cart.admin.ui.editors.usereditor"; //$NON-NLS-1$

    /**
     * Formats a Provider for the facility table column, and splits a facility display string back
     * into name, facility ID and state code when a selection is saved or remapped.
     */
    private final ProviderFormat providerFormat = new ProviderFormat();
    private CheckBoxEditor    mds20SupportEditor;
    private CheckBoxFieldEditor        mds20SupportFieldEditor;
    private CheckBoxEditor    passwordResetEditor;
    private CheckBoxFieldEditor        passwordResetFieldEditor;
    /**
     * Used only when the password-reset check box is checked at save time; it receives the user ID
     * text and the User being collected.
     */
    private PasswordRotator                 pwsRotator        = new PasswordRotator();
    private StringEditor                 accountStatusEditor;
    /**
     * Null while a new user is being entered; doSave uses that null to choose the create path, and
     * refreshDataOnSelectionChanged replaces it with the selected row's User.
     */
    private User                         user;
    /**
     * Holds the user loaded on the last selection, so the next selection change can release this
     * session's record lock on it before it locks the newly selected user.
     */
    private User                           originalUser;        // reference for User record that is locked on GUI;

    /**
     * Model behind the table; doSave and delete add, update and remove rows through it so the
     * table follows persisted changes.
     */
    private AdminListModel                 userModel;

    /**
     * Record-lock helper for the users table; every lock and unlock call on it is guarded by the
     * inherited client flag.
     */
    private final UserLockTableHandler     ulth                 = new UserLockTableHandler();
    private final ProviderAdapter                 providerAdapter      = MDS3AdaptersManager.getProviderAdapter();
    private final ProviderManager provAdapter          = AdminManager.getProviderManager();
    private final UserManager             userAdapter          = AdminManager.getUserManager();
    private final PermissionsManager permMan              = new PermissionsManager();
    /**
     * Display names of all providers; populateProviderList reloads them on every call and sets
     * them as the items of the facility list.
     */
    private String[] facilityDisplay = null;

    /**
     * Set from the data model each time a right form is built; when true, refreshGUIWithSavedData
     * makes every field named in formFields non-editable.
     */
    private boolean                        viewOnly;
    /**
     * Fallback for the Show2.0 property, so the MDS 2.0 check box and table column appear when the
     * property is not configured.
     */
    private final String                   show20Default      = "true";
    /**
     * Field editors keyed by field name, filled as each editor is built; dispose walks this map
     * and disposes each entry.
     */
    private final Map<String, QMSFieldEditor>        cntrls               =
                                                                    new HashMap<String, QMSFieldEditor>();

    /**
     * Created in init and holds the bold font under the LOCKED_FONT key, which getTableColumnFont
     * uses for locked users' rows.
     */
    private FontRegistry                   registry;
    private final String                   LOCKED_FONT          = "locked-abstraction-font"; //$NON-NLS-1$
    /**
     * Guards the termination-date notice. The TAB listener clears it before its check and sets it
     * afterwards, so the next save skips the notice; doSave clears it again after its own check.
     */
    private boolean                        isTermUserValidationFired      =
                                                                            false;
    /**
     * Kept as fields so the selection handler can disable both dates for the logged-in user's own
     * row, and so the TAB listener can recognise the termination date control.
     */
    private DateFieldEditor                activationDateEditor;
    private DateFieldEditor                terminationDateEditor;
    /**
     * Keys of the fields that view-only mode makes read-only. The user ID, both dates, the
     * password-reset box and the facility list are not added, so they keep the editability set
     * elsewhere.
     */
    private final List<String>                   formFields           =
                                                             new ArrayList<String>();

    /**
     * Kept so that resetRoles and resetRolesNew can swap the source of the role choices after the
     * form has been built.
     */
    ListEditor userTypeEditor                                       = null;

    /**
     * Heading of the section currently being built; RightForm sets it just before calling
     * createRightFormEditors, which branches on it.
     */
    private String                         detailType;

    /**
     * Builds the inherited editor layout first, then sets the title on its form page.
     */
    @Override
    public void createPartControl(Composite parent)
    {
        super.createPartControl(parent);
        this.getFormPage().setTitle(Messages.UserEditor_majorHeader_DefaultFormPage_title);
    }

    /**
     * Adds three RightForm sections to a scrolled container that becomes the right side of the
     * split layout, in the order user detail, activation detail, facility. Each section's heading
     * later selects which editors createRightFormEditors builds for it.
     */
    @Override
    public IForm createBottomForm()
    {
        super.createBottomForm();

        final ScrolledFormContainer formContainer =
                new ScrolledFormContainer();
        this.getSplitFormContainer().setRightForm(formContainer);

        RightForm rightFormUserDetail =
                new RightForm(Messages.UserEditor_userDetail_RightForm_title);
        formContainer.addForm(rightFormUserDetail);

        RightForm rightFormActivationDetail =
                new RightForm(Messages.UserEditor_activationDetail_RightForm_title);
        formContainer.addForm(rightFormActivationDetail);

        RightForm rightFormProviderDetail =
                new RightForm(Messages.UserEditor_providerDetail_RightForm_title);
        formContainer.addForm(rightFormProviderDetail);

        this.createRightForms(formContainer);
        return this.getSplitFormContainer();
    }

    /**
     * Builds a two-column grid and fills it with the editor group that matches detailType, so one
     * method serves all three sections. Each field editor is created, has its second returned
     * control stretched horizontally (the first control for check boxes), gets a change listener,
     * is registered with a validator under its field key and is stored in cntrls. A detailType
     * matching none of the three titles returns an empty grid.
     */
    public Control createRightFormEditors(Composite parent,
                                          IWidgetSettings iwidgetsettings)
    {
        // Reads the view-only flag from the data model again on every call.
        this.setViewOnly(DataModelUtil.isUserViewOnly());

        Composite comp = new Composite(parent, iwidgetsettings
                                                                   .getStyle("Composite.Style")); //$NON-NLS-1$
        iwidgetsettings.setupControl(comp);

        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        comp.setLayout(gridLayout);

       // ========= code for User Detail Form Begins Here ==========

        if (StringUtils.equals(detailType,
                               Messages.UserEditor_userDetail_RightForm_title))
        {

            // User detail group: user ID, first, middle and last name, phone, extension, email,
            // user type list and password-reset box. The text limits are 20, 20, 8, 20, 10, 8 and
            // 50 characters, in that field order.
            StringEditor userIDEditor = new StringEditor(iwidgetsettings);
            userIDEditor.setTextLimit(20);
            userIDEditor.setLabelText("User ID*"); //$NON-NLS-1$
            userIDEditor.setRequired(true);

            Control[] userIDEditorCtl =
                      userIDEditor.getFieldEditor(comp)
                                                                        .getControls(comp);
            userIDEditorCtl[1].setLayoutData(new GridData(
                                                                     GridData.FILL_HORIZONTAL));

            userIDEditor.getInput()
                                                     .addValueChangeListener(new PropertyEditorChangeListener(this));
            // USER_ID is validated and stored in cntrls but not added to formFields, so its
            // editability is set only by refreshGUIWithSavedData and createNew.
            registerValidator("USER_ID",
                              userIDEditor, validationListener);
            cntrls.put("USER_ID",
                       userIDEditor.getFieldEditor(parent));

            StringEditor firstNameEditor = new StringEditor(iwidgetsettings);
            firstNameEditor.setTextLimit(20);
            firstNameEditor.setLabelText("First Name*"); //$NON-NLS-1$
            firstNameEditor.setRequired(true);

            Control[] firstNameEditorCtl =
                      firstNameEditor.getFieldEditor(comp)
                                                                        .getControls(comp);
            firstNameEditorCtl[1].setLayoutData(new GridData(
                                                                        GridData.FILL_HORIZONTAL));

            firstNameEditor.getInput().addValueChangeListener(new PropertyEditorChangeListener(this));
            registerValidator("USER_1ST_NAME",
                              firstNameEditor, validationListener);
            cntrls.put("USER_1ST_NAME",
                       firstNameEditor.getFieldEditor(parent));
            formFields.add("USER_1ST_NAME");

            StringEditor mInitialEditor = new StringEditor(iwidgetsettings);
            mInitialEditor.setTextLimit(8);
            mInitialEditor.setLabelText("Middle Name");

            Control[] mInitialEditorCtl =
                      mInitialEditor.getFieldEditor(comp)
                                                                         .getControls(comp);
            mInitialEditorCtl[1].setLayoutData(new GridData(
                                                                       GridData.FILL_HORIZONTAL));

            mInitialEditor.getInput()
                                                     .addValueChangeListener(new PropertyEditorChangeListener(this));
            registerValidator("USER_MDL_NAME",
                              mInitialEditor, validationListener);
            cntrls.put("USER_MDL_NAME",
                       mInitialEditor.getFieldEditor(parent));
            formFields.add("USER_MDL_NAME");

            StringEditor lastNameEditor = new StringEditor(iwidgetsettings);
            lastNameEditor.setTextLimit(20);
            lastNameEditor.setLabelText("Last Name*"); //$NON-NLS-1$
            lastNameEditor.setRequired(true);

            Control[] lastNameEditorCtl =
                      lastNameEditor.getFieldEditor(comp)
                                                                        .getControls(comp);
            lastNameEditorCtl[1].setLayoutData(new GridData(
                                                                       GridData.FILL_HORIZONTAL));

            lastNameEditor.getInput()
                                                    .addValueChangeListener(new PropertyEditorChangeListener(this));
            registerValidator("USER_LAST_NAME",
                              lastNameEditor, validationListener);
            cntrls.put("USER_LAST_NAME",
                       lastNameEditor.getFieldEditor(parent));
            formFields.add("USER_LAST_NAME");

            // phoneeditor

            PhoneEditor phoneEditor = new PhoneEditor(iwidgetsettings);
            phoneEditor.setLabelText("Phone"); //$NON-NLS-1$
            phoneEditor.setTextLimit(10);

            Control[] phoneEditorCtl =
                      phoneEditor.getFieldEditor(comp)
                                                                       .getControls(comp);
            phoneEditorCtl[1].setLayoutData(new GridData(
                                                                    GridData.FILL_HORIZONTAL));

            phoneEditor.getInput().addValueChangeListener(new PropertyEditorChangeListener(this));
            registerValidator("USER_PHNE_NUM",
                              phoneEditor, validationListener);
            cntrls.put("USER_PHNE_NUM",
                       phoneEditor.getFieldEditor(parent));
            formFields.add("USER_PHNE_NUM");

            StringEditor extNumberEditor = new StringEditor(iwidgetsettings);
            extNumberEditor.setLabelText("Ext."); //$NON-NLS-1$
            extNumberEditor.setTextLimit(8);

            Control[] extNumberEditorCtl =
                      extNumberEditor.getFieldEditor(comp)
                                                                           .getControls(comp);
            extNumberEditorCtl[1].setLayoutData(new GridData(
                                                                        GridData.FILL_HORIZONTAL));

            extNumberEditor.getInput()
                                                      .addValueChangeListener(new PropertyEditorChangeListener(this));
            registerValidator("USER_PHNE_EXTNS_NUM",
                              extNumberEditor, validationListener);
            cntrls.put("USER_PHNE_EXTNS_NUM",
                       extNumberEditor.getFieldEditor(parent));
            formFields.add("USER_PHNE_EXTNS_NUM");

            StringEditor emailEditor = new StringEditor(iwidgetsettings);
            emailEditor.setLabelText("Email"); //$NON-NLS-1$
            emailEditor.setTextLimit(50);

            Control[] emailEditorCtl =
                      emailEditor.getFieldEditor(comp)
                                                                       .getControls(comp);
            emailEditorCtl[1].setLayoutData(new GridData(
                                                                    GridData.FILL_HORIZONTAL));

            emailEditor.getInput().addValueChangeListener(new PropertyEditorChangeListener(this));
            registerValidator("USER_EMAIL_ADR_TXT",
                              emailEditor, validationListener);
            cntrls.put("USER_EMAIL_ADR_TXT",
                       emailEditor.getFieldEditor(parent));
            formFields.add("USER_EMAIL_ADR_TXT");

            GridData gridData = null;

            // User Type/Security Role Editors

            userTypeEditor = new ListEditor(iwidgetsettings);
            userTypeEditor.setSingleSelection(true);
            userTypeEditor.setLabelText("User Type*"); //$NON-NLS-1$

            userTypeEditor.setRequired(true);

            userTypeEditor.setInput(new DefaultComboBoxValueAdapter()
            {

                @Override
                protected IListContentProvider createListContentProvider(Object value)
                {
                    return new DefaultAttributeListContentProvider()
                    {

                        @Override
                        public Object[] getElements(Object inputElement)
                        {
                            return userAdapter.getAllUserTypeList();
                        }
                    };
                }
            });

            Control[] userTypeEditorCtrl =
                      userTypeEditor.getFieldEditor(comp)
                                                                         .getControls(comp);
            gridData = new GridData(GridData.FILL_HORIZONTAL);
            // A fixed height of 60 pixels gives the role list room for several entries.
            gridData.heightHint = 60;
            userTypeEditorCtrl[1].setLayoutData(gridData);

            userTypeEditor.getInput().addValueChangeListener(new PropertyEditorChangeListener(this));

            // The role list uses the TAB listener instead of the shared validationListener, so
            // leaving it runs the combined role, user ID and activation-date check.
            registerValidator("USER_ROLE_ID",
                              userTypeEditor,
                              new TermDatesAndUserRoleTraverseListener()
                             );
            cntrls.put("USER_ROLE_ID",
                       userTypeEditor.getFieldEditor(parent));
            formFields.add("USER_ROLE_ID");

            // password reset checkbox editor

            passwordResetEditor = new CheckBoxEditor(iwidgetsettings);
            passwordResetEditor.setLabelText("Reset Password/Unlock The Account");

            passwordResetFieldEditor =
                                     (CheckBoxFieldEditor) passwordResetEditor.getFieldEditor(comp);

            Control[] passwordResetEditorCtl =
                                             passwordResetFieldEditor.getControls(comp);
            // Clears the field editor's own label text; the box's first control is then placed at
            // the start of its grid cell.
            passwordResetFieldEditor.setLabelText("");
            gridData = new GridData();
            gridData.horizontalAlignment = SWT.BEGINNING;
            passwordResetEditorCtl[0].setLayoutData(gridData);
            passwordResetEditor.getInput()
                                                    .addValueChangeListener(new PropertyEditorChangeListener(this));
            // Stored in cntrls only; this box has no validator and is not listed in formFields.
            this.cntrls.put("PASSWORD_RESET",
                            passwordResetEditor.getFieldEditor(parent));

        }
        else if (StringUtils.equals(detailType,
                                    Messages.UserEditor_activationDetail_RightForm_title
                                   ))
        {

            // User activation date editors

            final boolean show20 =
                    Boolean.parseBoolean(PropertiesUtil.getProperty("Show2.0", show20Default)); //$NON-NLS-1$

            // Activation detail group. The MDS 2.0 box is built only when Show2.0 is true, so
            // mds20SupportEditor and mds20SupportFieldEditor stay null otherwise; each later use
            // first checks the same property or a null.
            if (show20)
            {
                mds20SupportEditor = new CheckBoxEditor(iwidgetsettings);
                mds20SupportEditor.setLabelText("Enable MDS 2.0 Support");

                mds20SupportFieldEditor =
                                        (CheckBoxFieldEditor) mds20SupportEditor.getFieldEditor(comp);

                Control[] mds20SupportEditorCtl =
                                                mds20SupportFieldEditor.getControls(comp);
                mds20SupportFieldEditor.setLabelText("");

                GridData gridData = new GridData();
                gridData.horizontalAlignment = SWT.BEGINNING;
                mds20SupportEditorCtl[0].setLayoutData(gridData);
                mds20SupportEditor.getInput()
                                                       .addValueChangeListener(new PropertyEditorChangeListener(this));

                this.registerValidator("MDS20SUPPORT",
                                       mds20SupportEditor, validationListener);
                this.cntrls.put("MDS20SUPPORT",
                                mds20SupportEditor.getFieldEditor(parent));
                formFields.add("MDS20SUPPORT");
            }

            // activation date

            DateEditor dateEditor = new DateEditor(iwidgetsettings);
            dateEditor.setLabelText("Activation Date*");
            dateEditor.setRequired(true);

            activationDateEditor =
                                 (DateFieldEditor) dateEditor.getFieldEditor(comp);
            activationDateEditor.getControls(comp);
            dateEditor.getInput().addValueChangeListener(new PropertyEditorChangeListener(this));

            // Both dates use the TAB listener, so its termination-date branch can validate the two
            // dates together with the role and the ID.
            registerValidator("USER_ACTVTN_DT",
                              dateEditor,
                              new TermDatesAndUserRoleTraverseListener()
                             );
            cntrls.put("USER_ACTVTN_DT",
                       dateEditor.getFieldEditor(parent));

            // termination date

            DateEditor termDateEditor = new DateEditor(iwidgetsettings);
            termDateEditor.setLabelText("Termination Date");

            terminationDateEditor =
                                  (DateFieldEditor) termDateEditor.getFieldEditor(comp);
            terminationDateEditor.getControls(comp);
            termDateEditor.getInput()
                                                    .addValueChangeListener(new PropertyEditorChangeListener(this));

            registerValidator("USER_TRMNTN_DT",
                              termDateEditor,
                              new TermDatesAndUserRoleTraverseListener()
                             );
            cntrls.put("USER_TRMNTN_DT",
                       termDateEditor.getFieldEditor(parent));

            // Account status is display text. refreshGUIWithSavedData sets it to normal,
            // terminated or locked and makes it non-editable, and collectUserEnteredData sets it
            // to normal or terminated.
            accountStatusEditor = new StringEditor(iwidgetsettings);
            accountStatusEditor.setLabelText("Account Status");

            Control[] lockEditorCtl =
                    accountStatusEditor.getFieldEditor(comp).getControls(comp);
            lockEditorCtl[1].setLayoutData(new GridData(
                                                           GridData.FILL_HORIZONTAL
                                                          ));

            accountStatusEditor.getInput()
                                                        .addValueChangeListener(new PropertyEditorChangeListener(this));
            registerValidator("USER_ACCOUNT_STATUS",
                              accountStatusEditor, validationListener);
            cntrls.put("USER_ACCOUNT_STATUS",
                       accountStatusEditor.getFieldEditor(parent));
            formFields.add("USER_ACCOUNT_STATUS");

        }
        // User's Provider editor
        else if (StringUtils.equals(detailType,
                                    Messages.UserEditor_providerDetail_RightForm_title
                                   ))
        {

            // Facility group: a single-selection list whose content provider returns no elements,
            // so its items come only from populateProviderList. The empty default is an empty
            // String array, matching the String array values read elsewhere.
            ListEditor provderEditor = new ListEditor(iwidgetsettings);
            provderEditor.setLabelText("Facility*"); //$NON-NLS-1$

            provderEditor.setSingleSelection(true);
            provderEditor.setRequired(true);

            provderEditor.setInput(new DefaultComboBoxValueAdapter()
            {

                @Override
                public Object defaultEmptyValue()
                {
                    return new String[0];
                }

                @Override
                protected IListContentProvider createListContentProvider(Object value)
                {
                    return new DefaultAttributeListContentProvider()
                    {

                        @Override
                        public Object[] getElements(Object inputElement)
                        {
                            return new Object[0];
                        }
                    };
                }
            });

            this.cntrls.put("USER_PROVIDER",
                            provderEditor.getFieldEditor(parent));

            Control[] providerEditorCtrl =
                      provderEditor.getFieldEditor(comp)
                                                                         .getControls(comp);

            // The second control is cast to an SWT List so that it can be given a height of 60
            // pixels.
            GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
            gridData.heightHint = 60;
            ((org.eclipse.swt.widgets.List) providerEditorCtrl[1]).setLayoutData(gridData);

            provderEditor.getInput().addValueChangeListener(new PropertyEditorChangeListener(this));
            registerValidator("USER_PROVIDER",
                              provderEditor, validationListener);

            // find providers and fill
            try
            {
                // Fills the facility list with every provider display name; the null arguments
                // skip the table and selection remapping. Any failure is reported and the grid is
                // still returned, so the section's other controls are not lost.
                populateProviderList(null, null);
            }
            catch (final Throwable t)
            {
                ExceptionHandler.handleException(t, false);
            }

        }

        return (comp);
    }

    /**
     * Cross-field validation that runs when TAB leaves the role list or either date field. It
     * validates a small ordered map of values and keeps focus on the field when validation fails.
     */
    class TermDatesAndUserRoleTraverseListener implements TraverseListener
    {
        @Override
        public void keyTraversed(final TraverseEvent e)
        {
            // Any key other than TAB passes through without validation.
            if (e.keyCode != SWT.TAB)
                return;

            final Control source = ((Control) e.getSource());

            // build value map for validation..
            final Map<String, FormData> valueMap =
                    new LinkedHashMap<String, FormData>();

            // Leaving the termination date validates it together with the activation date, the
            // first selected role (null when none is selected) and the user ID. The activation
            // date and ID are wrapped directly as Date and String data, with false as the second
            // FormData argument.
            if (source == terminationDateEditor.getFocusControl())
            {
                valueMap.put("USER_TRMNTN_DT",
                             getSingleData(
                                     validationMap.get("USER_TRMNTN_DT")
                                           ));
                valueMap.put("USER_ACTVTN_DT",
                             new FormData(new SingleData(getStringValue(
                                     validationMap.get("USER_ACTVTN_DT")),
                                     DataTypes.Type.Date
                                                                )
                                          , false)
                            );

                // When no role is selected, the user type is passed as null.
                String[] selectedRoles =
                         (String[]) getEditor("USER_ROLE_ID").getValue();
                valueMap.put("USER_ROLE_ID",
                             new FormData(
                                          new SingleData((selectedRoles != null && selectedRoles.length > 0)
                                                                 ? selectedRoles[0] : null,
                                                         DataTypes.Type.String),
                                          false)
                            );

                valueMap.put("USER_ID",
                             new FormData(
                             		          new SingleData(getStringValue(
                                     validationMap.get("USER_ID")),
                                     DataTypes.Type.String), false));
            }
            else
            {

                // Leaving the role list or the activation date validates only the role, the user
                // ID and the activation date, so no termination-date rule runs from those fields.
                valueMap.put("USER_ROLE_ID",
                             getSingleData(
                                     validationMap.get("USER_ROLE_ID")
                                        ));
                
                valueMap.put("USER_ID",
                        new FormData( new SingleData(getStringValue(
                                 validationMap.get("USER_ID")),
                                 DataTypes.Type.String), false));

                valueMap.put("USER_ACTVTN_DT",
                             getSingleData(
                                     validationMap.get("USER_ACTVTN_DT")
                                           ));

            }

            // A non-null string is the error message; null means every value passed.
            final String error = validateFields(valueMap);
            if (error != null)
            {
                openError(error);
            }
            // Setting doit to false cancels the traversal, so focus stays on the field, and the
            // field's text is selected when the control is a Text.
            e.doit = (error == null);
            if (!e.doit)
            {
                if ((source)instanceof Text)
                {
                    ((Text) (source)).selectAll();
                }
            }
            else if (source == terminationDateEditor.getFocusControl())
            {
                isTermUserValidationFired = false;
                validateTermDateForAbs();
                isTermUserValidationFired = true;
            }
        }
    }

    /**
     * Shows an information dialog when an existing user has a termination date, unless the flag
     * says it was already shown or the session forces an auto-save of all editors. The session
     * attribute is read as a String and converted with BooleanUtils, so a missing attribute counts
     * as false.
     */
    private void validateTermDateForAbs()
    {
        final ISession forceAutoSaveAllSession =
                SessionManager.newInstance()
                        .getSession(PerspectiveUtils.getCurrentPerspectiveId());
        final boolean forceAutoSaveAll =
                BooleanUtils.toBoolean((String) forceAutoSaveAllSession
                        .getAttribute("forceAutoSaveAll"));

        if (!isTermUserValidationFired && user != null
                && terminationDateEditor.getDate() != null
                && !forceAutoSaveAll)
        {
            MessageDialog.setDefaultImage(null);
            MessageDialog.openInformation(this.getEditorSite().getShell(),
                                          Messages.UserEditor_validateTermDateForAbs_MessageDialog_title,
                                          Messages.UserEditor_validateTermDateForAbs_MessageDialog_message
                                         );
        }
    }

    /**
     * Every column of a locked user's row uses the bold registry font; other rows use the
     * inherited font.
     */
    @Override
    public Font getTableColumnFont(Object element, int columnIndex)
    {
        if (this.isLocked((UserLT) element))
        {
            return registry.get(LOCKED_FONT);
        }
        return super.getTableColumnFont(element, columnIndex);
    }

    /**
     * A user counts as locked when either the login lock counter or the security-question lock
     * counter is 3 or more. Example: counters 2 and 3 give true, 2 and 2 give false.
     * refreshGUIWithSavedData uses the same threshold of 3 for the account status.
     */
    private boolean isLocked(UserLT userLT)
    {
        if (userLT.getLockCounter() < 3 &&
                userLT.getSecurityQuestionLockCounter() < 3)
        {
            return false;
        }
        else
        {
            return true;
        }

    }

    /**
     * Switches the right sections to the selected row. In client mode it first releases the lock
     * on the previously loaded user when this session holds it, then loads the full User by the
     * row's ID, locks it unless another session holds it, and copies it into the fields. A search
     * failure is reported and the fields are not refilled.
     */
    public void refreshDataOnSelectionChanged(SelectionChangedEvent event)
    {
        /*
         * release the previously locked user, then lock the selected user for edit mode in CS.
         */
        if (client && (this.originalUser != null) && ulth.isLockedByCurrentUser(originalUser))
        {
            ulth.doRecordsUnlock(new User[] {originalUser});
        }

        IStructuredSelection ssel = (IStructuredSelection) event.getSelection();
        UserLT userLT = (UserLT) ssel.getFirstElement();
        try
        {

            // originalUser is set to the same object, so the lock on it can be released at the
            // next selection.
            user = userAdapter.findByUserId(userLT.getId());
            this.originalUser = this.user;

            if (client)
            {
                // Locks only when no other session holds the record; the fields are filled in
                // either case.
                if ((user != null) && !ulth.isLockedByOthers(getSite().getShell(), user))
                {
                    ulth.doRecordLockIfNotLocked(user);
                }
            }
            refreshGUIWithSavedData(user);

            // check if logged in user same as selected row
            if (user
                    .getId()
                    .equals(userAdapter.getLoggedInUser().getId()))
            {
                // Users may not change their own activation or termination dates. Both date fields
                // and their image controls are disabled when the selected user is the logged-in
                // user, and re-enabled for any other user.
                this.terminationDateEditor.setEditable(false);
                this.terminationDateEditor.getImageControl().setEnabled(false);
                this.activationDateEditor.setEditable(false);
                this.activationDateEditor.getImageControl().setEnabled(false);
            }
            else
            {
                this.terminationDateEditor.setEditable(true);
                this.terminationDateEditor.getImageControl().setEnabled(true);
                this.activationDateEditor.setEditable(true);
                this.activationDateEditor.getImageControl().setEnabled(true);
            }

            // Resets the dirty state after loading, so a plain selection is not treated as unsaved
            // work.
            this.setDirty(false);

        }
        catch (SearchException se)
        {
            ExceptionHandler.handleException(se, true);
        }
    }

    /**
     * Copies a saved User into every field and derives the display-only state: the MDS 2.0 box
     * from the flag "1", the facility from its display name, the role as a one-element description
     * array, both dates as MM-dd-yyyy text, the account status and the password-reset box. It also
     * makes the user ID read-only and, in view-only mode, every field listed in formFields.
     */
    public void refreshGUIWithSavedData(Object obj)
    {
        User user = (User) obj;
        this.getEditor("USER_ID")
                .setValue(user.getId());
        this.getEditor("USER_1ST_NAME")
                .setValue(user.getFirstName());
        this.getEditor("USER_MDL_NAME")
                .setValue(user.getMiddleName());
        this.getEditor("USER_LAST_NAME")
                .setValue(user.getLastName());
        this.getEditor("USER_PHNE_NUM")
                .setValue(user.getPhoneNumber());
        this.getEditor("USER_PHNE_EXTNS_NUM")
                .setValue(user.getPhoneExtension());
        this.getEditor("USER_EMAIL_ADR_TXT")
                .setValue(user.getEmail());

        final boolean show20 =
                Boolean.parseBoolean(PropertiesUtil.getProperty("Show2.0", show20Default)); //$NON-NLS-1$
        if (show20)
        {
            // Only the string "1" checks the box; any other value, including null, leaves it
            // unchecked.
            if (StringUtils.equals("1", user.getMds20Support()))
            {
                this.mds20SupportFieldEditor.setBooleanValue(true);
            }
            else
            {
                this.mds20SupportFieldEditor.setBooleanValue(false);
            }

        }
        final Provider p = user.getProvider();
        // The role choices are rebuilt before the role value is set, so the list offers the types
        // returned for the role of the user held in the user field.
        this.resetRoles();
        if (p == null)
        {
            this.getEditor("USER_PROVIDER")
                    .setValue(null);
        }
        else
        {
            // getDisplayProviderName returns an array, and the whole array is passed as the list
            // value.
            this.getEditor("USER_PROVIDER")
                    .setValue(provAdapter.getDisplayProviderName(p));
        }

        SecurityRole securityRole = user.getSecurityRole();
        if (securityRole == null)
        {
            this.getEditor("USER_ROLE_ID")
                    .setValue(null);
        }
        else
        {
            this.getEditor("USER_ROLE_ID")
                    .setValue(new String[] {securityRole.getDescription()});
        }

        // The status starts as normal. A termination date before now switches it to terminated,
        // and lock counters of 3 or more then replace that with locked, because that check runs
        // last. Example: counters 3 and 0 with a past termination date show locked.
        String accountStatusStr =
                Messages.UserEditor_normalAccountStatus_StringEditor_message;

        Date actDate = user.getActivationDate();
        String result = ""; //$NON-NLS-1$

        try
        {
            if (actDate != null)
            {
                // A null date, or a failure while formatting, leaves the field text empty.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy"); //$NON-NLS-1$
                result = simpleDateFormat.format(actDate);
            }
        }
        catch (Exception e)
        {
        }
        this.getEditor("USER_ACTVTN_DT")
                .setValue(result);

        Date termDate = user.getTerminationDate();

        String result1 = ""; //$NON-NLS-1$

        try
        {
            if (termDate != null)
            {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy"); //$NON-NLS-1$
                result1 = simpleDateFormat.format(termDate);
            }
        }
        catch (Exception e)
        {
        }

        // The date is compared with the current instant, so a date-only value at midnight of today
        // already counts as terminated.
        if ((termDate != null) && new Date().after(termDate))
        {
            accountStatusStr =
                    Messages.UserEditor_terminatedAccountStatus_StringEditor_message;
        }

        this.getEditor("USER_TRMNTN_DT")
                .setValue(result1);
        
        // needsReset is true when either lock counter reaches 3, no password is stored, or the
        // stored password differs from the encrypted user ID. It is false only when the stored
        // password equals the encrypted ID and both counters are below 3.
        final boolean needsReset =  
        	user.getLockCounter() >= 3
        	|| user.getSecurityQuestionLockCounter() >= 3
        	|| user.getPassword() == null
        	|| !(org.brinorel.qms.security.manager.SecurityManager.newInstance().encrypt(user.getId())).equals(user.getPassword());
        
        // A reset is offered only when the logged-in user has system-admin or application
        // permission and needsReset is true.
        final boolean canReset = 
        	   ((
                ( permMan.userHasSystemAdminPermission( userAdapter.getLoggedInUser() ) == Boolean.TRUE ) ||
                ( permMan.userHasApplicationPermission( userAdapter.getLoggedInUser() ) == Boolean.TRUE  ))
                && needsReset
                 );
        
        // The box is checked when no reset is needed and unchecked when one is, and it is enabled
        // only when canReset is true. Example: an admin viewing a user whose lock counter is 3
        // sees it unchecked and enabled; checking it makes the next save rotate the password.
        passwordResetFieldEditor.setBooleanValue(!needsReset);
        passwordResetFieldEditor.setEnabled( canReset );

        if (user.getLockCounter() >= 3 ||
                user.getSecurityQuestionLockCounter() >= 3)
        {
            accountStatusStr =
                    Messages.UserEditor_lockedAccountStatus_StringEditor_message;

        }

        accountStatusEditor.setValue(accountStatusStr);
        accountStatusEditor.getFieldEditor(null).setEditable(false);

        // The user ID of a loaded user is made read-only; createNew makes it editable again for a
        // new entry.
        if (this.getEditor("USER_ID") != null)
        {
            this.getEditor("USER_ID")
                    .getFieldEditor(null).setEditable(false);

        }
        else
        {
            this.getEditor("USER_ID")
                    .getFieldEditor(null).setEditable(true);
            this.getEditor("USER_ID")
                    .getFieldEditor(null).setEnabled(true);
        }
        // Only fields listed in formFields are made read-only here; all other fields keep their
        // current editability.
        if (this.viewOnly)
        {
            List<String> fields = this.formFields;
            for (String fieldName : fields)
            {
                if (this.getEditor(fieldName) != null)
                {
                    this.getEditor(fieldName).getFieldEditor(null)
                            .setEditable(false);

                }
            }
        }

    }

    /**
     * Validates and saves the user being edited.
     */
    public void doSave(IProgressMonitor monitor)
    {
        // no save while an automatic save of all editors is forced
        final ISession forceAutoSaveAllSession =
                SessionManager.newInstance()
                        .getSession(PerspectiveUtils.getCurrentPerspectiveId());
        // A missing attribute converts to false, so normal saves continue.
        final boolean forceAutoSaveAll =
                BooleanUtils.toBoolean((String) forceAutoSaveAllSession
                        .getAttribute("forceAutoSaveAll"));
        if (forceAutoSaveAll)
        {
            monitor.setCanceled(true);
            return;
        }

        // The enable508features session attribute turns on the accessibility confirmation dialog
        // and the close or message that follows a save.
        final boolean enableAccessibility =
                BooleanUtils
                        .toBoolean((String) forceAutoSaveAllSession.getAttribute("enable508features"));

        // In client mode, when this session does not hold the lock on an existing user, the record
        // is reloaded and compared with validationMap. If anything differs, the user may load the
        // stored values, and the save stops whatever the answer; if nothing differs, the save goes
        // on.
        if ((client == Boolean.TRUE)
                && (user != null)
                && ulth.isLockedByCurrentUser(user) != Boolean.TRUE)
        {
            try
            {
                User dbUserValues = userAdapter.findByUserId(user.getId());
                SortedMap<String, String[]> changedItems = userAdapter.getChangedData(dbUserValues,
                                                                                      validationMap);

                if (!changedItems.isEmpty())
                {
                    boolean doRefresh =
                            MessageDialog.openQuestion(this.getSite()
                                                               .getShell(),
                                                       Messages.adminEditors_recordLockedByAnotherUser_MessageDialog_title,
                                                       MessageFormat.format(Messages.adminEditors_recordLockedByAnotherUser_MessageDialog_message,
                                                                            UserLockTableHandler.USERS.getLiteral()));
                    if (doRefresh)
                    {
                        refreshGUIWithSavedData(dbUserValues);
                        setDirty(false);

                    }
                    return;
                }
            }
            catch (Exception e)
            {
                // A failure in this check is reported and the save continues.
                ExceptionHandler.handleException(e, this.getClass().getName(),
                                                 true);
            }
        }

        // rc from save508Dialog: 2 cancels the save, -1 stops it without cancelling the monitor,
        // and after a successful save 0 closes the window while any other value shows a saved
        // message.
        int rc = 0;
        if (enableAccessibility && !forceAutoSaveAll)
        {
            rc = save508Dialog();
            if (rc == 2)
            {
                monitor.setCanceled(true);
                return;
            }
            else if (rc == -1)
            {
                return;
            }
        }
        try
        {
            // Whole-form validation runs before any lookup or write; an error is shown and cancels
            // the monitor.
            String error = validateFields();

            if (error != null)
            {
                if (!forceAutoSaveAll)
                    openError(error);

                monitor.setCanceled(true);

                return;
            }

            // Shows the termination notice unless the TAB listener already showed it, then clears
            // the flag so the next TAB or save can show it again.
            validateTermDateForAbs();
            isTermUserValidationFired = false;

            // A null user means a new entry. The ID is checked against current and historical
            // users before a new User is saved, and a failed save sets user back to null so that a
            // retry takes the create path again.
            if (user == null)
            {
                String userID = (String) getEditor("USER_ID")
                        .getValue();
                User duplicateUser = (User) this.duplicateDataCheck("id",
                                                                    userID);
                if (duplicateUser != null)
                {
                    MessageDialog.openError(this.getSite()
                                                    .getShell(),
                                            Messages.UserEditor_duplicateUser_MessageDialog_title,
                                            Messages.UserEditor_duplicateUser_MessageDialog_message
                                           );
                    monitor.setCanceled(true);
                    return;
                }

                user = new User();

                UserLT lt = this.save(user);
                if (lt == null)
                {
                    user = null;
                    monitor.setCanceled(true);
                    return;
                }
                // The new row is added to the table model and selected.
                this.userModel.addObject(lt);
                this.reselectRow(lt);
            }
            else
            {
                // An existing user may not set a termination date on their own account. The field
                // is cleared with a blank value laid out like MM-dd-yyyy, and the save is
                // cancelled.
                if (terminationDateEditor.getDate() != null &&
                        StringUtils.equals(user.getId(), userAdapter.getLoggedInUser().getId()))
                {
                    MessageDialog.openError(this.getSite()
                            .getShell(), "Terminating a User", "User may not terminate themselves.");
                    terminationDateEditor.setStringValue("  -  -    ");
                    monitor.setCanceled(true);
                    return;
                }
                
                UserLT userLTPojo = this.save(user);
                if (userLTPojo == null)
                {
                    monitor.setCanceled(true);
                    return;
                }
                // The audit runnable runs through SafeRunner, so an exception inside it is logged
                // by the platform and the table update below still runs.
                SafeRunner.run(new UserUpdateAuditSafeRunnable( user.getId() ));
                this.userModel.objectChanged(userLTPojo);

            }

            // A reset that has just been saved is not offered again until the user is reloaded.
            if (passwordResetFieldEditor.getBooleanValue())
            {
                passwordResetFieldEditor.setEnabled(false);
            }

            this.setDirty(false);

            // lock the recently saved user
            if (client)
            {
                // If another session now holds the record, the save is marked cancelled and the
                // fields are reloaded from the saved User instead of locking it.
                if (ulth.isLockedByOthers(getSite().getShell(), user))
                {
                    monitor.setCanceled(true);
                    refreshGUIWithSavedData(user);
                    return;
                }
                else
                {
                    ulth.doRecordLockIfNotLocked(user);
                }
            }

        }
        catch (Exception e)
        {
            // Any exception during validation or saving is reported and skips the accessibility
            // follow-up.
            ExceptionHandler.handleException(e, true);
            return;
        }

        // Runs only when the save reached this point: rc 0 closes the editor window, and any other
        // value shows the saved message.
        if (enableAccessibility && !forceAutoSaveAll)
        {
            if (rc == 0)
            {
                closeWindow();
            }
            else
            {
                this.save508Message();
            }
        }

    }

    /**
     * Copies the field values onto the given User and returns that same object; save calls it just
     * before persisting. Text fields are copied as strings, the MDS flag as "1" or "0", the dates
     * are parsed from MM-dd-yyyy, and the facility and role are resolved from their display
     * strings to entities.
     */
    public User collectUserEnteredData(User user) throws Exception
    {
        user.setId(getStringValue(this.getEditor("USER_ID")));
        user.setFirstName(getStringValue(this.getEditor("USER_1ST_NAME")));
        user.setMiddleName(getStringValue(this.getEditor("USER_MDL_NAME")));
        user.setLastName(getStringValue(this.getEditor("USER_LAST_NAME")));
        user.setPhoneNumber(getStringValue(this.getEditor("USER_PHNE_NUM")));
        user.setPhoneExtension(getStringValue(this.getEditor("USER_PHNE_EXTNS_NUM")));
        user.setEmail(getStringValue(this.getEditor("USER_EMAIL_ADR_TXT")));

        final boolean show20 =
                Boolean.parseBoolean(PropertiesUtil.getProperty("Show2.0", show20Default)); //$NON-NLS-1$
        if (show20)
        {
            final boolean isMDS20Support =
                    mds20SupportFieldEditor.getBooleanValue();
            if (isMDS20Support)
            {
                user.setMds20Support("1");

            }
            else
            {
                user.setMds20Support("0");
            }
        }
        else
        {
            // With Show2.0 off the box does not exist, so the flag is always stored as "0".
            user.setMds20Support("0");
        }

        String accountStatusStr =
                Messages.UserEditor_normalAccountStatus_StringEditor_message;
        // A checked reset box passes the user to pwsRotator together with the user ID text. In
        // this method accountStatusStr changes only for a past termination date, not for lock
        // counters.
        if (passwordResetFieldEditor.getBooleanValue())
        {

            pwsRotator.rotatePassword(getStringValue(this.getEditor("USER_ID")), user);

        }
        Date activationDate = null;
        try
        {
            // Empty or malformed text makes parse throw; the exception is ignored and the date is
            // stored as null. SimpleDateFormat is lenient by default, so a month of 13 rolls over
            // into January of the next year instead of failing.
            activationDate = new SimpleDateFormat("MM-dd-yyyy").parse(getStringValue(this.getEditor("USER_ACTVTN_DT")));
        }
        catch (Exception e)
        {

        }
        user.setActivationDate(activationDate);
        Date terminationDate = null;

        try
        {
            terminationDate = new SimpleDateFormat("MM-dd-yyyy").parse(getStringValue(this.getEditor("USER_TRMNTN_DT")));

        }
        catch (Exception e)
        {

        }
        // Example: a termination date parsed from a day before today sets the status text to
        // terminated as soon as the data is collected.
        if ((terminationDate != null) && new Date().after(terminationDate))
        {
            accountStatusStr =
                    Messages.UserEditor_terminatedAccountStatus_StringEditor_message;
        }
        user.setTerminationDate(terminationDate);

        // providerFormat splits the facility display string into name, facility ID and state code
        // for the lookup. The first match is used, and no selection or no match stores a null
        // provider.
        String[] selectedProvider =
                 (String[]) this.getEditor("USER_PROVIDER").getValue();
        Provider p = null;
        if (selectedProvider != null && selectedProvider.length > 0)
        {
            List<Provider> providers =
                    providerAdapter.findProviderByProviderInfo(providerFormat.parseProviderName(selectedProvider[0]),
                                                               providerFormat.parseProviderFacilityId(selectedProvider[0]),
                                                               providerFormat.parseProviderStateCode(selectedProvider[0]));
            if ((providers != null) && !providers.isEmpty())
            {
                p = providers.listIterator().next();
            }

        }
        user.setProvider(p);
        String[] selectedRoles =
                 (String[]) this.getEditor("USER_ROLE_ID").getValue();
        SecurityRole role = null;
        // The first selected role description is resolved to a SecurityRole; with no selection the
        // role is stored as null.
        if (selectedRoles != null && selectedRoles.length > 0)
        {
            role = userAdapter.getSecurityRole(selectedRoles[0]);
        }
        user.setSecurityRole(role);

        // Updates the visible status to match the dates just collected.
        this.accountStatusEditor.setValue(accountStatusStr);

        return user;
    }

    /**
     * Reloads all provider display names into the facility list and keeps its selection. With a
     * providerId (from the provider listener), table rows whose provider has that ID get the new
     * Provider p and are refreshed, and selected facility strings that resolve to that ID are
     * replaced by p's new display name. The dirty flag is restored afterwards if the editor was
     * clean, so a provider change elsewhere does not mark this editor as edited.
     */
    void populateProviderList(String providerId, Provider p)
    {
        // reload the display names of all providers
        this.facilityDisplay = this.provAdapter.getAllDisplayProviderNames();
        /*
         * refresh the facility list without losing the current selection;
         * table rows and selected entries that refer to the changed provider
         * are updated with the new provider object
         */
        final String[] selectedItems = (String[]) this.getEditor("USER_PROVIDER").getValue();
        if (providerId != null)
        {
            final List<UserLT> changedUser = new ArrayList<UserLT>();
            // Walks every row currently in the table and collects the changed rows, so they are
            // refreshed in one call.
            int itemcount = getTableViewer().getTable().getItemCount();
            UserLT userLT = null;
            Provider userProvider = null;
            for (int i = 0; i < itemcount; i++)
            {
                userLT = (UserLT) getTableViewer().getElementAt(i);
                userProvider = userLT.getProvider();

                if ((userProvider != null) &&
                        StringUtils.equals(userProvider.getId(), providerId))
                {
                    userLT.setProvider(p);
                    changedUser.add(userLT);
                }
            }
            // A null property array makes the viewer refresh every label of each changed row.
            getTableViewer().update(changedUser.toArray(), null);

            // modify the UserEditor combobox selections

            for (int i = 0; i < selectedItems.length; i++)
            {
                // Each selected string is resolved back to a provider. A lookup failure leaves the
                // list empty, so id stays empty and the string is kept unchanged.
                List<Provider> providers = Collections.emptyList();

                try
                {
                    providers =
                            providerAdapter.findProviderByProviderInfo(providerFormat.parseProviderName(selectedItems[i]),
                                                                       providerFormat.parseProviderFacilityId(selectedItems[i]),
                                                                       providerFormat.parseProviderStateCode(selectedItems[i]));
                }
                catch (HibernateException e)
                {
                    // DO NOTHING
                }
                String id = "";
                if (providers != null && !providers.isEmpty())
                {
                    id = providers.listIterator().next().getId();
                }

                // Example: with providerId P1 and a selected string that resolves to P1, the entry
                // becomes the first display name of the updated provider p.
                if (StringUtils.equals(providerId, id))
                {
                    selectedItems[i] =
                            provAdapter.getDisplayProviderName(p)[0];
                }
            }
        }
        // Captured before the list is refilled, so a clean editor can be marked clean again
        // afterwards.
        boolean checkIsDirtyReset = this.isDirty();

        final PropertyEditor providerEditor =
                       this.getEditor("USER_PROVIDER");
        ListFieldEditor providerFieldEditor =
                        (ListFieldEditor) providerEditor.getFieldEditor(null);
        // The items are replaced first, then the kept selection is applied to the new items.
        providerFieldEditor.getListField().setItems(this.facilityDisplay);
        providerEditor.setValue(selectedItems);

        if (!checkIsDirtyReset)
        {
            this.setDirty(checkIsDirtyReset);
        }
    }

    /**
     * A right-side section whose heading text is also the key that tells createRightFormEditors
     * which editor group to build.
     */
    public class RightForm extends NonExpandableForm
    {

        public RightForm(String detail)
        {
            this.setHeadingText(detail);
        }

        protected Control createClientArea(Composite parent,
                                           IWidgetSettings iwidgetsettings)
        {
            // detailType must be set before the call below, because createRightFormEditors
            // branches on it.
            detailType = this.getHeadingText();
            return createRightFormEditors(parent, iwidgetsettings);
        }
    }

    /**
     * Collects the fields into saveUser, persists it and returns the table row loaded again for
     * that ID. Any exception is reported and null is returned, which both callers in doSave treat
     * as a cancelled save.
     */
    private UserLT save(User saveUser)
    {
        User savedUserObj = null;
        try
        {

            this.collectUserEnteredData(saveUser);

            savedUserObj =
                    userAdapter.save(saveUser, null);

            if (savedUserObj != null)
            {

                final ISession session =
                        SessionManager.newInstance()
                                .getSession(PerspectiveUtils.getCurrentPerspectiveId());

                // When the saved user is the logged-in user, the session's USER, USER_ROLE
                // description and MDS 2.0 setting are updated to the saved values.
                if (StringUtils.equals(userAdapter.getLoggedInUser().getId(),
                                       savedUserObj.getId()))
                {

                    session.setAttribute("USER", savedUserObj);
                    SecurityRole role = saveUser.getSecurityRole();
                    session.setAttribute("USER_ROLE", role.getDescription());
                    EnableMDS20Support.setMDS20Support(StringUtils.equals(saveUser.getMds20Support(),
                                                                          "1"));

                }

            }

            // The row is looked up by ID whatever the save returned.
            UserLT lt =
                    CommonManager.newInstance().findLT(saveUser.getId());

            return lt;
        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e, this.getClass().getName(),
                                             false);
            return null;
        }
    }

    /**
     * Seven column titles, plus an eighth for MDS 2.0 support when Show2.0 is true. The order must
     * match column indexes 0 to 7 in getTableColumnText.
     */
    public String[] getTableColumnsNames()
    {

        String[] columns = null;
        final boolean show20 =
                Boolean.parseBoolean(PropertiesUtil.getProperty("Show2.0", show20Default)); //$NON-NLS-1$
        if (!show20)
        {
            columns =
                    new String[]
                            {
                                    "User ID", //$NON-NLS-1$
                                    "First Name", //$NON-NLS-1$
                                    "Last Name", //$NON-NLS-1$
                                    "User Type", //$NON-NLS-1$
                                    "Facility ID", //$NON-NLS-1$
                                    "Activation Date", "Termination Date"
                            };
        }
        else
        {
            columns =
                    new String[]
                            {
                                    "User ID", //$NON-NLS-1$
                                    "First Name", //$NON-NLS-1$
                                    "Last Name", //$NON-NLS-1$
                                    "User Type", //$NON-NLS-1$
                                    "Facility ID", //$NON-NLS-1$
                                    "Activation Date", "Termination Date",
                                    "MDS 2.0 Support",
                            };

        }
        return columns;
    }

    /**
     * Loads every user row into a new model and sets it as the table input. After a Hibernate
     * failure the table gets an empty model, so userModel is not left null, and the error is
     * reported.
     */
    public void setTableViewerInput()
    {

        try
        {
            List<UserLT> userList = CommonManager.newInstance().findLT();

            this.userModel = new AdminListModel(userList);

        }
        catch (HibernateException he)
        {
            this.userModel = new AdminListModel();
            ExceptionHandler.handleException(he, true);
        }

        this.getTableViewer().setInput(this.userModel);

    }

    /**
     * Maps a row and a column index to cell text, in the order of getTableColumnsNames. A missing
     * role, provider or date, or an unknown index, gives an empty string; column 7 shows the
     * stored MDS 2.0 flag string as it is.
     */
    public String getTableColumnText(Object element, int columnIndex)
    {

        String result = ""; //$NON-NLS-1$

        UserLT userPojo = (UserLT) element;
        switch (columnIndex)
        {
        case 0:
            result = userPojo.getId();
            break;

        case 1:
            result = userPojo.getFirstName();
            break;

        case 2:
            result = userPojo.getLastName();
            break;

        case 3:
            final SecurityRole securityRole = userPojo.getSecurityRole();
            if (securityRole != null)
            {
                result = securityRole.getDescription();
            }
            break;

        case 4:
            if (userPojo.getProvider() != null)
            {
                result = providerFormat.format(userPojo.getProvider());

            }
            break;

        case 5:
            final Date actDate = userPojo.getActivationDate();

            try
            {
                if (actDate != null)
                {
                    result = DateUtils.getDate(actDate, "MM-dd-yyyy");
                }
            }
            catch (Exception e)
            {
            }
            break;

        case 6:
            final Date termDate = userPojo.getTerminationDate();

            try
            {
                if (termDate != null)
                {
                    result = DateUtils.getDate(termDate, "MM-dd-yyyy");
                }
            }
            catch (final Exception e)
            {
            }
            break;

        case 7:
            result = userPojo.getMds20Support();
            break;

        }

        return result;
    }

    /**
     * Registers the provider listener, so facility changes elsewhere refresh this editor. It also
     * creates the font registry with a bold 9-point Arial entry, which getTableColumnFont uses for
     * locked rows.
     */
    @Override
    public void init(IEditorSite site, IEditorInput input)
            throws PartInitException
    {
        super.init(site, input);

        provAdapter.addListener( userProviderListener );

        registry = new FontRegistry();
        registry.put(LOCKED_FONT, new FontData[] {new FontData("Arial", 9,
                SWT.BOLD)});

    }

    /**
     * In client mode, releases every users-table lock held by the logged-in user. It then disposes
     * each field editor kept in cntrls and the inherited parts, and finally removes the provider
     * listener added in init.
     */
    @Override
    public void dispose()
    {
        if (this.client)
        {
            ulth.doRecordUnlockForLoggedInUser(UserLockTableHandler.USERS.getTableName());
        }

        // dispose all the qmsfieldeditors associated with this editor
        QMSFieldEditor fieldEditor = null;
        for (String fieldName : cntrls.keySet())
        {
            fieldEditor = cntrls.get(fieldName);
            if (fieldEditor != null)
            {
                fieldEditor.dispose();
                fieldEditor = null;
            }
        }
        super.dispose();
        provAdapter.removeListener( userProviderListener);
    }

    /**
     * Both arguments must be non-null. field is only asserted, and the string form of obj is
     * looked up among current users and the users history, so an ID used before still counts as
     * taken; the match or null is returned.
     */
    public Object duplicateDataCheck(String field, Object obj) throws Exception
    {
        Assert.isNotNull(field);
        Assert.isNotNull(obj);

        return userAdapter.findUserByUserIdInUsersOrUsersHistory(obj.toString());
    }

    public AdminListModel getUserModel()
    {
        return userModel;
    }

    public void setUserModel(AdminListModel userModel)
    {
        this.userModel = userModel;
    }

    /**
     * Prepares the fields for a new user after confirming any unsaved changes: it clears the
     * fields and the table selection, offers all user types, makes the ID editable and focused,
     * sets the activation date to today and sets user to null so doSave takes the create path. The
     * new flag stays true only while these resets run.
     */
    @Override
    public void createNew()
    {
        if ((isDirty()) && !dirtyConfirmation())
        {
            return;
        }
        this.setNewFlag(true);
        this.closeValidator();
        this.clear();
        this.getTableViewer().getTable().deselectAll();
        this.resetRolesNew();
        QMSFieldEditor userEditor =
                            this.getEditor("USER_ID").getFieldEditor(null);
        userEditor.setEnabled(true);
        userEditor.setEditable(true);
        userEditor.setFocus();

        this.getEditor("USER_ACTVTN_DT")
                .setValue(DateUtils.getDate(new Date(), "MM-dd-yyyy"));
       
        // A new user always has the reset box checked and disabled, so the first save passes the
        // user to pwsRotator.
        passwordResetFieldEditor.setBooleanValue(true);
        passwordResetFieldEditor.setEnabled(false);
        
        // the MDS 2.0 check box only exists when Show2.0 is enabled
        if (mds20SupportFieldEditor != null)
        {
            mds20SupportFieldEditor.setBooleanValue(false);
        }

        this.initializePersistanceObject();
        this.refreshConsumerButtons();

        accountStatusEditor.setValue(Messages.UserEditor_normalAccountStatus_StringEditor_message);

        this.setNewFlag(false);
    }

    /**
     * Setting user to null marks the fields as a new entry for doSave.
     */
    public void initializePersistanceObject()
    {
        this.user = null;

    }

    public User getUser()
    {
        return user;
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    /**
     * The validator rules are looked up under the name user.
     */
    protected FormValidator getFormvalidator()
            throws ExpressionEngineException
    {

        return FormValidatorFactory.createValidator("user");
    }

    public boolean isViewOnly()
    {
        return viewOnly;
    }

    public void setViewOnly(boolean viewOnly)
    {
        this.viewOnly = viewOnly;
    }

    /**
     * Deletes the selected user after several checks: unsaved changes, a lock held by another
     * session, the accessibility dialog, deleting one's own account and audit history each stop
     * it. A user whose ID appears as the updater on matching audit rows cannot be deleted.
     * Otherwise the user confirms (the question is skipped when enable508features is on) and the
     * delete runs in a progress dialog.
     */
    @Override
    public void delete()
    {
        if (this.isDirty())
        {
            MessageDialog.openError(PlatformUI.getWorkbench()
                                            .getActiveWorkbenchWindow()
                                            .getShell().getShell(),
                                    "Delete User",
                                    "This record is currently not saved.  Please save before deleting.");
            return;

        }

        if (client && this.ulth.isLockedByOthers(getSite().getShell(),this.user))
        {
            return;
        }

        int rc2 = -1;
        final ISession session =
                SessionManager.newInstance()
                        .getSession(PerspectiveUtils.getCurrentPerspectiveId());
        final boolean enable508 =
                BooleanUtils.toBoolean((String) session.getAttribute("enable508features"));
        try
        {
            boolean confirm = false;
            final IStructuredSelection selection =
                    (IStructuredSelection) getTableViewer().getSelection();
            if ((selection != null) && !selection.isEmpty())
            {
                if (enable508)
                {
                    rc2 = delete508Dialog();
                    if (rc2 == 2 || rc2 == -1)
                    {
                        return;
                    }
                }

                UserLT userLtPojo =
                        (UserLT) selection.getFirstElement();

                if (StringUtils.equals(userAdapter.getLoggedInUser().getId(),
                                       userLtPojo.getId()))
                {
                    MessageDialog.openInformation(this.getSite().getShell(),
                                                  Messages.UserEditor_deleteUser_MessageDialog_title,
                                                  Messages.UserEditor_deleteUserSelf_MessageDialog_message);
                    return;
                }

                User userPojo = new User();
                userPojo.setId(userLtPojo.getId());

                String usrId = userLtPojo.getId();
                // Doubles each backslash and each single quote in the ID before it is used in the
                // audit query; example: ab'c becomes ab''c.
                usrId =
                        usrId.replaceAll("\\\\", "\\\\\\\\").replaceAll("'",
                                                                        "''");

                final AuditTableDAO atDao = new AuditTableDAO();

                final CriteriaQuery q = new CriteriaQuery();
                // Counts audit rows updated by this user, leaving out rows whose table key equals
                // the updated-user value; any count above zero blocks the delete.
                q.add(new Criterion[] {Restrictions.eq("atUpdatedUser", usrId)});
                q.add(new Criterion[] {Restrictions.neProperty("atUpdatedUser", "atTableKey")});
                final int usrCount = atDao.count(q);

                if (usrCount == 0)
                {
                    if (!enable508)
                    {
                        final MessageBox mb =
                                new MessageBox(this.getSite().getShell(),
                                               SWT.ICON_QUESTION
                                                       | SWT.OK
                                                       | SWT.CANCEL);
                        mb.setMessage("Are you sure you wish to delete this User?");
                        mb.setText("Delete User?"); //$NON-NLS-1$
                        int rc = mb.open();

                        if (rc == SWT.OK)
                        {
                            confirm = true;
                        }
                    }
                    else
                    {
                        confirm = true;
                    }
                }
                else
                {
                    final MessageBox mb =
                            new MessageBox(this.getSite().getShell(),
                                           SWT.ICON_INFORMATION | SWT.OK);
                    mb.setMessage("Cannot delete a user that has updated records.");
                    mb.setText("Delete User?"); //$NON-NLS-1$
                    mb.open();
                }

                if (!confirm)
                {
                    return;
                }

                final UsersDeleteRunnableWithProgress udrwp =
                        new UsersDeleteRunnableWithProgress(userPojo);
                final ProgressMonitorDialog dialog =
                        new ProgressMonitorDialog(getSite().getShell());
                try
                {
                    // run in the UI thread, not cancelable
                    dialog.run(false, false, udrwp);
                }
                catch (InterruptedException | InvocationTargetException e)
                {
                    ExceptionHandler.handleException(e, false);
                }
                finally
                {
                    // The row is removed from the model in finally, after the dialog returns,
                    // whether or not the delete runnable failed.
                    userModel.removeObject(userLtPojo);
                }
            }
        }
        catch (final Exception e)
        {
            // Any other failure is logged and skips the accessibility follow-up.
            LogUtils.log("Not able to delete data.", this.getClass().getName(),
                         e);
            return;
        }

        // Accessibility follow-up: rc2 0 shows the deleted message and closes the window, 1 shows
        // the message only.
        if (enable508)
        {
            if (rc2 == 0)
            {
                this.delete508Message();
                closeWindow();
            }
            else if (rc2 == 1)
            {
                this.delete508Message();
            }
        }
    }

    /**
     * Swaps the role list's content for the user types returned for the role ID of the user in the
     * user field, then adds the change listener again and registers the TAB validator for the new
     * input.
     */
    private void resetRoles()
    {
        userTypeEditor.setInput(new DefaultComboBoxValueAdapter()
        {
            @Override
            protected IListContentProvider createListContentProvider(Object value)
            {
                return new DefaultAttributeListContentProvider()
                {
                    @Override
                    public Object[] getElements(Object inputElement)
                    {
                        return UserEditor.this.userAdapter.getUserTypeList(UserEditor.this.user.getSecurityRole().getId());
                    }
                };
            }
        });

        userTypeEditor.getInput().addValueChangeListener(new PropertyEditorChangeListener(this));

        registerValidator("USER_ROLE_ID",
                          userTypeEditor,
                          new TermDatesAndUserRoleTraverseListener()
                         );
    }

    /**
     * Same steps as resetRoles, but it offers every user type, for a new user.
     */
    private void resetRolesNew()
    {
        userTypeEditor.setInput(new DefaultComboBoxValueAdapter()
        {
            @Override
            protected IListContentProvider createListContentProvider(Object value)
            {
                return new DefaultAttributeListContentProvider()
                {
                    @Override
                    public Object[] getElements(Object inputElement)
                    {
                        return UserEditor.this.userAdapter.getAllUserTypeList();
                    }
                };
            }
        });

        userTypeEditor.getInput().addValueChangeListener(new PropertyEditorChangeListener(this));

        registerValidator("USER_ROLE_ID",
                          userTypeEditor,
                          new TermDatesAndUserRoleTraverseListener()
                         );
    }
    
    
    /**
     * Reacts to a provider event whose property name is PROVIDER in any letter case, or whose new
     * value is a Provider. The old value carries the changed provider's ID and the new value the
     * updated Provider, and both are passed to populateProviderList. Events that arrive before the
     * table exists are ignored, and failures are reported without being rethrown.
     */
    private PropertyChangeListener userProviderListener = new PropertyChangeListener()
    {
        public void propertyChange( final PropertyChangeEvent event )
        {
            if(StringUtils.equalsIgnoreCase(
                    "PROVIDER",
                    event.getPropertyName()     ) || event.getNewValue() instanceof Provider )
            {
               
                if (getTableViewer() == null) return;
                
                final Provider p        = (Provider)event.getNewValue();
                final String   key      = (String)event.getOldValue();

                try
                {
                    populateProviderList(key, p);
                }
                catch (final Throwable t)
                {
                    ExceptionHandler.handleException(t, false);
                }
            }
        }
    };
    
    
    /**
     * Shows the editor's accessibility information dialog.
     */
    @Override
    public void accessiblelPopup()
    {
        MessageDialog.openInformation(this.getSite()
                .getShell(),
                                      Messages.UserEditor_accessibility_MessageDialog_title,
                                      Messages.UserEditor_accessibility_MessageDialog_message
                                     );
    }

}
