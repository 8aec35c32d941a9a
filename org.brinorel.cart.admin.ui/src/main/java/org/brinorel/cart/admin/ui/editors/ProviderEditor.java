/*
 * Runs the facility administration editor: a table of provider records, and beside it forms built
 * from the questions of the project's "Facility" model, with create, save, delete and record-lock
 * handling. createBottomForm loads that model and adds one RightForm per category. Each RightForm
 * puts its questions into the shared qForCat2 field just before createRightFormEditors reads them;
 * that method builds one editor per question and registers it in cntrls and with the validator.
 * Selecting a row sets provider and originalProvider, locks the record when the inherited client
 * flag is set, and fills the widgets through ProviderMap. doSave reads the widgets back, checks
 * for a duplicate facility id plus state code, and persists through ProviderManager.
 */
package org.brinorel.cart.admin.ui.editors;

import com.eldano.jraven.admin.concurrency.impl.FacilityLockTableHandler;
import com.eldano.jraven.admin.impl.ProviderManager;
import com.eldano.jraven.admin.impl.UserManager;
import com.eldano.jraven.admin.ui.editors.provider.events.ProviderAuditUpdateSafeRunnable;
import com.eldano.jraven.admin.ui.editors.provider.events.ProviderDeleteRunnableWithProgress;
import com.eldano.jraven.commons.mds3.adapter.MDS3AdaptersManager;
import com.eldano.jraven.commons.mds3.adapter.impl.ProviderAdapter;
import com.eldano.jraven.commons.permissions.PermissionsManager;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.SortedMap;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.eldano.qutf.ui.forms.NonExpandableForm;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.hibernate.criterion.Restrictions;
import org.brinorel.cart.PluginResourceManager;
import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.admin.ui.Messages;
import org.brinorel.cart.dao.PatientDAO;
import org.brinorel.cart.dao.ProviderDAO;
import org.brinorel.cart.dao.TopicDAO;
import org.brinorel.cart.dao.UserDAO;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.cart.dao.util.ProviderMap;
import org.brinorel.cart.exception.ExceptionHandler;
import org.brinorel.cart.topic.ui.model.ComboValueDesc;
import org.brinorel.qms.admin.editors.AbstractAdminEditor;
import org.brinorel.qms.admin.editors.AdminListModel;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Category;
import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.form.validation.FormValidator;
import org.brinorel.qms.form.validation.FormValidatorFactory;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.project.Model;
import org.brinorel.qms.project.Project;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.topic.ui.forms.editors.ListValueAdapter;
import org.brinorel.qms.topic.ui.forms.editors.ReadOnlyTextValueAdapter;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.ui.forms.IForm;
import org.brinorel.qms.ui.forms.ScrolledFormContainer;
import org.brinorel.qms.ui.model.attribute.IListContentProvider;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultAttributeListContentProvider;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultComboBoxValueAdapter;
import org.brinorel.qms.ui.model.attribute.adapter.IModelPropertyEditorAdapter;
import org.brinorel.qms.ui.model.attribute.editor.ComboBoxFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.IPropertyEditor;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;
import org.brinorel.qms.ui.model.attribute.editor.QMSFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.SimplePropertyEditorFactory;
import org.brinorel.qms.ui.model.attribute.editor.StringEditor;
import org.brinorel.qms.ui.model.attribute.editor.StringFieldEditorEx;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.PerspectiveUtils;
import org.brinorel.qms.util.ProjectUtils;

/**
 * <p>
 * This class is used to add the action methods
 * to the abstract admin editor.
 */
public class ProviderEditor extends AbstractAdminEditor {
    //The internal plugin ID of the ProviderEditor
    public static final String PROVIDER_EDITOR_ID = "org.brinorel.cart.admin.ui.editors.providereditor"; //$NON-NLS-1$
    
    /**
     * Whether the logged in user may only view the data
     */
    boolean viewOnly = false;
    
    /**
     * List model behind the table. setTableViewerInput rebuilds it, doSave updates it in place
     * with addObject or objectChanged, and delete calls removeObject on it.
     */
    private AdminListModel cartProviderModel;
    /**
     * The record being edited. Null means the next doSave creates a new record.
     * initializePersistanceObject sets it to null, and a row selection sets it to the selected
     * element.
     */
    private Provider provider;
    /**
     * Set to the same selected element as provider. The next selection change uses it to release
     * the lock on the previous record, and doSave compares its provider type with the A0200 editor
     * before saving.
     */
    private Provider originalProvider;
    private final FacilityLockTableHandler flth = new FacilityLockTableHandler();
    private final ProviderManager providerManager = AdminManager.getProviderManager();
    private final ProviderAdapter providerAdapter = MDS3AdaptersManager.getProviderAdapter();
    private final UserManager userManager = AdminManager.getUserManager();
    private final PermissionsManager permMan = new PermissionsManager();
    /**
     * Hand-off slot between RightForm.createClientArea and createRightFormEditors. It is only
     * meaningful between those two calls, so each form must set it immediately before building its
     * editors.
     */
    private EList<Question> qForCat2 ;
	/**
	 * Property editors keyed by question name, filled across all right forms. A repeated name
	 * replaces the earlier editor. After each form is built, the max-length pass walks every entry
	 * collected so far.
	 */
	private Map<String, IPropertyEditor> cntrls = new HashMap<String, IPropertyEditor>();
	/**
	 * Used only by duplicateDataCheck to query existing providers.
	 */
	private final ProviderDAO provDao = new ProviderDAO();    
    
    @Override
    public void init( IEditorSite site, IEditorInput input )
        throws PartInitException
    {
        super.init(site, input);

    }

    /**
     * Builds a two-column composite with one labelled editor per question in qForCat2. Display
     * type 1 gets an editor backed by a no-op ListValueAdapter, or by a ReadOnlyTextValueAdapter
     * in view-only mode. Every other display type gets a combo-style adapter that lists the
     * question's answers. If any step throws, the exception is logged and the composite is
     * returned with the editors built up to that point.
     */
    public Control createRightFormEditors(Composite parent, IWidgetSettings widgetSettings)
    {
        Composite comp = new Composite( parent, widgetSettings.getStyle( "Composite.Style" ) ); //$NON-NLS-1$
        GridLayout gridLayout = new GridLayout();
        // Two columns give each row one column for the label control and one for the field
        // control.
        gridLayout.numColumns = 2;;
        comp.setLayout( gridLayout );
        widgetSettings.setupControl( comp );
                    
        // Read again on each form build. refreshGUIWithSavedData also passes this flag to
        // ProviderMap.
        viewOnly = DataModelUtil.isUserViewOnly();

        // Create an editor factory, use it to create the editors on the provided parent.
        SimplePropertyEditorFactory f = new SimplePropertyEditorFactory();
        try {
        	  	// One builder is reused for every label and emptied at the end of each iteration.
        	  	// Without that reset, a second question's label would start with the first one's
        	  	// text.
        	  	StringBuilder sb = new StringBuilder();
            for ( Question question: qForCat2 ) {
            	String name = question.getName();
       					
			    // Appends "*" when isSetRequired() is false; for example, description "Name" with
			    // isSetRequired() false gives "Name*". The same negated flag is passed to
			    // setRequired further down.
			    String label = sb.append(question.getDescription()).append(question.isSetRequired() ? ""  : "*").toString();
			    Display display = question.getDisplayType();
			    
			    // Name/description pairs of the question's answers. The combo branch's anonymous
			    // content provider captures this list and returns it as its elements.
			    List<ComboValueDesc> comboValues = new ArrayList<ComboValueDesc>();
                for (Answer answer : question.getAnswer()) {
                	String an = answer.getName();
                	String aDesc = answer.getDescription();
                	comboValues.add(new ComboValueDesc(an, aDesc));
                }
                
            	// Display value 1 takes the list-adapter path; any other value takes the combo
            	// path in the else branch.
            	if (display.getValue() == 1) 
            	{
            		
                    // Basic editor with our own ListValueAdapter
                    Object listAdapter = new ListValueAdapter() {
                        // Both methods are empty, so no value is read or written through this
                        // adapter itself.
                        public void store() {}
                        public void load() {}
                    };
                    // In view-only mode the adapter is swapped for a read-only one. The cast in
                    // the createEditor call requires whichever adapter is chosen to implement
                    // IModelPropertyEditorAdapter, or a ClassCastException ends the loop.
                    if( viewOnly ) {
                    	listAdapter = new ReadOnlyTextValueAdapter();
                    }
                    PropertyEditor pe = f.createEditor( widgetSettings, display.getValue(), label, 
                    		(IModelPropertyEditorAdapter) listAdapter, viewOnly, question );
                    pe.setQuestion(question);
                    pe.setRequired(!question.isSetRequired());
                    pe.setLabelText(label);
                    pe.getFieldEditor( parent );
                    
                    // give the field a 72 width hint
                    Control[] peCtl = pe.getFieldEditor(comp).getControls(comp);
                    // FILL_HORIZONTAL lets the field stretch with its grid column, while widthHint
                    // sets its preferred width to 72.
                    GridData gridData = new GridData(GridData.FILL_HORIZONTAL );
                    gridData.widthHint = 72;
                    peCtl[1].setLayoutData(gridData);
                    
                    // use property editor change listener to propagate changes.
                    pe.getInput().addValueChangeListener( new PropertyEditorChangeListener(this));
                    
                    // Registered under the question name so the form's validation can reach this
                    // editor; validationListener comes from the superclass.
                    registerValidator(name, pe, validationListener);                   
                    cntrls.put(name, pe);
                    
                } else {
                	
                	// Combo editor listing the question's answers
                    DefaultComboBoxValueAdapter input = new DefaultComboBoxValueAdapter() {
                    	
						/* Overridden to get answer name.  This is used to persist data
						 * with the answer name instead of its string 
						 *  description
						 */
						@Override
						public Object getValue() 
						{
							// Turns the displayed answer description back into the answer name
							// that gets persisted. For example, if an answer has name "X1" and
							// description "First choice", selecting "First choice" returns "X1".
							// When no description matches, or there is no current question, the
							// raw value is returned unchanged.
							Object value =super.getValue();	
							Question currentQuestion = getQuestion();
							
							if (currentQuestion != null)
							{
								for(Answer  answer : currentQuestion.getAnswer())
								{
									String an = answer.getName();
									String aDesc = answer.getDescription();
									
									// The first answer whose description equals the value wins, so
									// two answers sharing a description always map to the earlier
									// name.
									if(aDesc.equals(value.toString()))
										{
											return an;
										}
								}
							}
								
							return value;
						}

						/** Create the label provider for the form UI */
						@Override
						protected ILabelProvider createLabelProvider() {
							// ComboValueDesc entries are shown through their own toString. Any
							// other element falls back to the default LabelProvider text.
							return new LabelProvider() {
								/** Override to get the text from the {@link ComboValueDesc} */
								@Override
								public String getText(Object element) {
									if (element instanceof ComboValueDesc)
										return ((ComboValueDesc)element).toString();
									return super.getText(element);
								}
							};
						}

						/** Create the list content provider for the form content */
						@Override
						protected IListContentProvider createListContentProvider(
								Object object) {
							return new DefaultAttributeListContentProvider() {
								@Override
								public Object[] getElements(Object inputElement) {
									// Ignores inputElement and always returns the answers captured
									// in comboValues for this question.
									return comboValues.toArray();
								}
							};
						} 
                    };
                    
                    // The question itself is the model object the adapter works against.
                    input.setModelObject(question);
                    PropertyEditor pe = null;
                    
                    // For the question named "A0410", a user with data entry permission gets the
                    // editor with the read-only argument set to true. Everyone else, and every
                    // other question, gets the editor's viewOnly flag.
                    if (StringUtils.equalsIgnoreCase(name, "A0410") &&
                    		permMan.userHasDataEntryPermission(userManager.getLoggedInUser()) == Boolean.TRUE) 
                    {
                    	pe = f.createEditor( widgetSettings, display.getValue(), label, input, true, question);
                    }
                    else
                    {
                    	pe = f.createEditor( widgetSettings, display.getValue(), label, input, viewOnly, question);
                    }
                    
                    // Same negated flag as in the label's "*" marker.
                    pe.setRequired(!question.isSetRequired());
                    if( pe instanceof StringEditor ) {
                    	StringEditor se = (StringEditor)pe;
                    	se.setEnableTrim(false);
                    }
                    QMSFieldEditor fieldEditor =  pe.getFieldEditor( parent ); // creates the control of the comboBox
                    // Only combo field editors are switched to drop-down style; other field editor
                    // types are left as created.
                    if (fieldEditor instanceof ComboBoxFieldEditor) {
                    	ComboBoxFieldEditor combo = (ComboBoxFieldEditor)fieldEditor;
                    	combo.setDropDown(true);
                    }
                    
                    // Same layout step as the list branch: the second control gets the 72-pixel
                    // width hint.
                    Control[] peCtl = pe.getFieldEditor(comp).getControls(comp);
                    
                    GridData gridData = new GridData(GridData.FILL_HORIZONTAL );
                    gridData.widthHint = 72;
                    peCtl[1].setLayoutData(gridData);
                    
                    // use property editor change listener to propagate changes.
                    pe.getInput().addValueChangeListener( new PropertyEditorChangeListener(this));                    
                    registerValidator(name, pe, validationListener);
                    cntrls.put(name, pe);
                }
            	
            	// Empties the shared label builder so the next question starts from an empty
            	// string.
            	sb.delete(0, sb.length());
            }
            
        } catch (Exception e ) {
            // Editors created before the failure stay in the composite and in cntrls.
            LogUtils.log("Unable to create the right hand form(s).", this.getClass().getName(), e); //$NON-NLS-1$ // $NON-NLS-2$
        }
        
        PropertyEditor editor = null;
        QMSFieldEditor fieldEditor = null;
        Question  questionModel = null;
        String qMaxLen = null;
        
        // Applies each question's maximum length to its field editor. A blank value is skipped,
        // and a value is only applied when NumberUtils.isNumber accepts it. For example, "40" sets
        // a limit of 40, while "abc" leaves the editor unchanged.
        for (String questionName: cntrls.keySet()) 
        {
        	editor = (PropertyEditor) cntrls.get(questionName);
        	fieldEditor = editor.getFieldEditor(null);
        	
        	questionModel = editor.getQuestion();
        	qMaxLen  = questionModel.getMaxLength();
        	
        	if (! StringUtils.isBlank(qMaxLen)) {
        		if (NumberUtils.isNumber(qMaxLen))  // if max len is a number, then set the same in the FieldEditor
        			fieldEditor.setMaxLength(NumberUtils.toInt(qMaxLen));
        	}
        }
        
        return comp;        
    }
    
    
    /**
     * Users with manager permission return immediately. Otherwise the user must confirm discarding
     * unsaved changes. The form is then reset and provider becomes null, so the next save goes
     * down the creation path.
     */
    @Override
    public void createNew() {
        //Users with manager permission cannot create a new record
    	
    	if (permMan.userHasPermission( userManager.getLoggedInUser(), PermissionsManager.Permission.MANAGER_PERMISSION) 
    			== Boolean.TRUE) {
    		return;
    	}
    	
        // If the form is dirty and the user declines the confirmation, nothing is reset.
        if (isDirty() && !dirtyConfirmation()) {
            return;
        }
        setNewFlag(true);
        closeValidator();
        clear();
        getTableViewer().getTable().deselectAll();
        // Puts the cursor in the FAC_ID field, one half of the key that duplicate checks use.
        getEditor("FAC_ID").getFieldEditor( null ).setFocus();//$NON-NLS-1$
        // With provider null, doSave runs the duplicate check and then asks ProviderManager for a
        // new object.
        initializePersistanceObject();

        refreshConsumerButtons(); 
        setNewFlag(false);
    }       
    
    
    /**
     * ProviderMap's search area is loaded before super.createPartControl, so it is already in
     * place while the parent builds the part.
     */
    @Override
    public void createPartControl(Composite parent)
    {
		//initialize provider maps
		ProviderMap.loadSearchArea();        
        super.createPartControl(parent);
        getFormPage().setTitle(Messages.getString("ProviderEditor.majorHeader.title")); //$NON-NLS-1$
    }
    

    /**
     * After the superclass builds its part, this installs a scrolled container as the right side
     * of the split form. It then adds one RightForm per category of the "Facility" model.
     */
    @Override
    public IForm createBottomForm() {        
        super.createBottomForm();
        
        ScrolledFormContainer formContainer = new ScrolledFormContainer();
        getSplitFormContainer().setRightForm( formContainer );
        
        // get list of properties based upon Facility from the project file
        Project project = ProjectUtils.getProject();
		Model mod = null;
	  	// Walks the project's models and stops at the first one named "Facility".
	  	ListIterator<Model> modIter = project.getModel( ).listIterator();
	  	while (modIter.hasNext()) {
	  		mod = modIter.next();
	  	    if (StringUtils.equals(mod.getName(), "Facility")) 
	  	    	break;
	  	}
	  	
	  	PluginResourceManager prm = new PluginResourceManager();
	  	org.brinorel.qms.datamodel.Model model = prm.loadModel(mod);
		
	  	// If the model cannot be loaded, no right forms are added, but the empty container stays
	  	// attached.
	  	if (model != null) {
	  		RightForm rightForm = null;
	  		for (Category cat : model.getCategory()) {
	  		    // Each category becomes a form headed by its description that edits the category's
	  		    // questions.
	  		    rightForm = new RightForm(cat.getDescription(), cat.getQuestion());
                formContainer.addForm(rightForm);
	  		}
	  	}
        
        createRightForms(formContainer);
                
        return getSplitFormContainer();
    }
    
    /**
     * Sets a wait cursor, copies widget values into the provider field, and saves the argument
     * through ProviderManager under its old key. Every caller here passes the provider field, so
     * the collected values land on the object being saved. On failure it returns the argument
     * unsaved.
     */
    private Provider save(Provider cartProvider) 
    {
        // Captured before saving so the manager receives the record's key as it was before this
        // save; for a new record it is null.
        String oldKey = provider.getId();

        Shell shell = getSite().getWorkbenchWindow().getShell();
        Cursor currentCursor = shell.getCursor();
        Cursor waitCursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
        
        try {
            shell.setCursor( waitCursor );
            collectUserEnteredData(provider);                       
            Provider cartProv = providerManager.save( cartProvider, oldKey );
            
            return cartProv;
        } catch(Exception e) {

            // An error is only shown when the session's "forceAutoSaveAll" attribute does not
            // convert to true. BooleanUtils.toBoolean reads strings such as "true", "yes" or "on"
            // as true and everything else, including null, as false.
            ISession session = SessionManager.newInstance().getSession( PerspectiveUtils.getCurrentPerspectiveId() );
            boolean forceAutoSaveAll = BooleanUtils.toBoolean((String) session.getAttribute( "forceAutoSaveAll"));
            
            if ( !forceAutoSaveAll ) {
                ExceptionHandler.handleException(e, true);
            }
                
            return cartProvider;
            
        } finally {
            // Always restores the previous cursor. The SWT wait cursor holds a native resource, so
            // it is disposed explicitly.
            shell.setCursor( currentCursor );
            
            if ( waitCursor != null && !waitCursor.isDisposed() ) {
                waitCursor.dispose();
                waitCursor = null;
            }
        }
    }

    /**
     * Checks for the duplicate cartProvider already existing in the database.
     * @return - duplicate cartProvider.
     */
    public Object duplicateDataCheck(String fieldName, Object obj) {
    	// Two modes. With both arguments null, it matches facilityStateCode and facilityId against
    	// the STATE_CD and FAC_ID fields. Otherwise it matches fieldName against obj. Either way
    	// it returns the first match, or null when there is none.
    	try {
			CriteriaQuery query = new CriteriaQuery();
			List<Provider> duplicateProviders = Collections.emptyList();
			if (fieldName == null && obj == null) {
				String facIdFromField = getStringValue(getEditor("FAC_ID")); //$NON-NLS-1$
				String stateCdFromField = getStringValue(getEditor("STATE_CD")); //$NON-NLS-1$
				// Add Criteria - Facility State Code
				query.add( Restrictions.eq("facilityStateCode", stateCdFromField )); //$NON-NLS-1$
				query.add( Restrictions.eq("facilityId", facIdFromField)); //$NON-NLS-1$
				duplicateProviders = provDao.find(query);
				if (duplicateProviders != null && !duplicateProviders.isEmpty()) {
					return duplicateProviders.get(0);
				}
				return null;
			} else {
				// A non-String obj throws ClassCastException here; the catch below reports it and
				// the method returns null.
				String fieldValue = (String) obj;
				query.add(Restrictions.eq(fieldName, fieldValue));
				duplicateProviders = provDao.find(query);
				if (duplicateProviders != null && !duplicateProviders.isEmpty()) {
					return duplicateProviders.get(0);
				}
				return null;
			}
		} catch (Exception e) {
			/*
			 * Forcing this exception message to show instead of a message from 
			 * a warning dialog box. So, final arg is TRUE.
			 */
			ExceptionHandler.handleException(e, true);
			// A failed query reports the error and answers null, which callers treat as "no
			// duplicate".
			return null;
		}
    }

    private void showDuplicateProviderMessage() {
        MessageDialog.openError(getSite().getShell(), Messages.getString("ProviderEditor.duplicateFacility.title"), //$NON-NLS-1$
            Messages.getString("ProviderEditor.duplicateFacilityExists.message")); //$NON-NLS-1$
    }
    
    /**
     * This method overrides the super class's validateFields.
     * It delegates to the super class.
     */
    @Override
    protected String validateFields() {
        return super.validateFields();
    }


    /**
     * This method focuses on the various validations that should 
     * accomplish for every save operation.
     * If validations succeed, then this method checks for duplicate
     * cartProviders.
     */
    public void doSave(IProgressMonitor monitor) {
	
    	// Runs its steps in a fixed order: the auto-save-all short cut, the concurrent-change
    	// check, the accessibility dialog, field validation, the duplicate check, the save itself,
    	// then locking. Each blocking step returns before anything is persisted.
    	ISession forceAutoSaveAllSession = SessionManager.newInstance().getSession( PerspectiveUtils.getCurrentPerspectiveId() );
        boolean forceAutoSaveAll = BooleanUtils.toBoolean((String) forceAutoSaveAllSession.getAttribute( "forceAutoSaveAll"));

        /*
         * This is the case where facility is selected in facility view and asked
         * to AutoSaveAll all topics.
         */
        if ( forceAutoSaveAll ) {
            // While the session's auto-save-all is in effect, this editor cancels the save instead
            // of persisting.
            monitor.setCanceled( true );
            return;
        } 
        
        // Drives the accessibility (508) confirmation dialogs and messages further down.
        boolean enableAccessibility = BooleanUtils.toBoolean((String) forceAutoSaveAllSession.getAttribute( "enable508features"));

    	// Only for clients, and only when the current user does not hold the lock: the stored
    	// record is compared with the form. If it differs, the user is asked whether to reload.
    	// The first button, "yes", has index 0, which equals Dialog.OK, so choosing it reloads the
    	// stored data. The save is abandoned either way.
    	if (client == Boolean.TRUE.booleanValue()) {
            /*
             * Provider should not be locked by the current logged in user.
             */
            if (provider != null && flth.isLockedByCurrentUser(provider) != Boolean.TRUE.booleanValue()) {
    	        /*
    	         * This re-verifies there are no changes from another user in the background
    	         * and notifies the logged in user.
    	         */
    	        try {
                    Provider dbProvider = providerAdapter.find(provider.getId());
                    SortedMap<String, String[]> changedItems = providerAdapter.getChangedData(dbProvider, validationMap);
                    if (changedItems.isEmpty() != Boolean.TRUE.booleanValue()) {
                        MessageDialog md = new MessageDialog(getSite().getShell(),
                            Messages.getString("adminEditors.recordLockedByAnotherUser.MessageDialog.title"), //$NON-NLS-1$
                            null,
                            MessageFormat.format((Messages.getString("adminEditors.recordLockedByAnotherUser.MessageDialog.message")),//$NON-NLS-1$
                            FacilityLockTableHandler.PROVIDER.getLiteral()),
                            (enableAccessibility ==Boolean.TRUE.booleanValue() ?  MessageDialog.NONE : MessageDialog.QUESTION),
                            JFaceResources.getStrings(new String[] { "yes", "no" }), //$NON-NLS-1$ //$NON-NLS-2$
                            0);
                        int rc;
                        rc = md.open();
                            
                        if (rc == Dialog.OK) {
                            refreshGUIWithSavedData(dbProvider);
                            setDirty(false);
                        }
                        return;
                    }
                } catch (Exception e) {
                    // If the change check fails, the error is reported and the save goes on.
                    ExceptionHandler.handleException(e, this.getClass().getName(), true);
                }
            }
        }

    	int rc = 0; // not used if enableAccessibility == false || forceAutosaveAll == true
        if ( enableAccessibility && !forceAutoSaveAll ) {
            // save508Dialog result: 2 cancels through the monitor, -1 returns without cancelling,
            // 0 closes the window after a successful save, and any other value shows
            // save508Message.
            rc = save508Dialog();
            if (rc == 2) {
                  monitor.setCanceled(true);  
                return;
            } else if ( rc == -1 ) {
                return;
            }
        }

        try {
            // validation
            String error = validateFields();
            // A non-null message means validation failed; the save is cancelled and nothing is
            // written.
            if (error != null) {
                if ( !forceAutoSaveAll ) {
                    openError(error);
                }
                monitor.setCanceled(true);
                return;
            }

            // Facility Id and State Cd
            String facIdFromField = getStringValue(getEditor("FAC_ID")); //$NON-NLS-1$
            StringFieldEditorEx facIdFieldEditor =  (StringFieldEditorEx)getEditor("FAC_ID").getFieldEditor(null); //$NON-NLS-1$
            String stateCdFromField = getStringValue(getEditor("STATE_CD")); //$NON-NLS-1$

            // create the cartProvider if it is not
            if (provider == null) {
            	
            	Provider duplicateDataCheckResult = (Provider) duplicateDataCheck(null, null);
            	if (duplicateDataCheckResult != null) {
            		showDuplicateProviderMessage();
            		monitor.setCanceled(true);
            	    return;
            	}
            	
                provider = providerManager.createNewProvider();
            }
            // No id yet means the record was never stored: it is saved, added to the table model
            // and reselected.
            if (provider.getId() == null) {
                provider = save(provider);
                cartProviderModel.addObject(provider);
                reselectRow(provider);
            } else {
                // Null stored values become "" so they can be compared with the field text. For
                // example, a stored null facility id and a field reading "" count as unchanged.
                String currentFacId = provider.getFacilityId();
                if (currentFacId == null) {
            	    currentFacId = ""; //$NON-NLS-1$
                }
                String currentStateCd = provider.getFacilityStateCode();
                if (currentStateCd == null) {
                    currentStateCd = ""; //$NON-NLS-1$
                }
                // The duplicate check only runs when the key actually changed; otherwise the
                // record would match itself.
                if (!(StringUtils.equals(currentFacId, facIdFromField) && 
                    	    StringUtils.equals(currentStateCd, stateCdFromField))) {
                    Provider duplicateProviderCheck = (Provider) duplicateDataCheck(null, null);
                    if (duplicateProviderCheck != null) {
                    	showDuplicateProviderMessage();
                    	monitor.setCanceled(true);
                    	setDirty(false);
                    	// On a duplicate, the FAC_ID field is reset to the stored id, the form is
                    	// marked clean and the row is reselected.
                    	facIdFieldEditor.setStringValue(provider.getFacilityId());
                    	reselectRow(provider);
                    	return;
                	}
                }
                
                // When the A0200 editor differs from the stored provider type, the change is
                // refused if any topic belongs to a patient of this provider.
                if (!originalProvider.getProviderType().equals(getEditor("A0200").getValue())){
                	int topicsTiedToFacility = 0;
                	PatientDAO patientDao = new PatientDAO();
                	TopicDAO topicDao = new TopicDAO();
                	CriteriaQuery  q = new CriteriaQuery();
                	q.add(Restrictions.eq("provider.id", provider.getId())); //$NON-NLS-1$
                	List<Patient> patients = patientDao.find(q);
                	if (patients != null && !patients.isEmpty()) {
                		// The patient ids feed an IN restriction so that one count query covers
                		// all of them.
                		String[] patientIds = new String[patients.size()];
                		for (int i=0 ; i<patients.size() ; i++ ) {
                			patientIds[i] = patients.get(i).getId();
                		}
                		q = new CriteriaQuery();
                		q.add(Restrictions.in("patient.id", patientIds)); //$NON-NLS-1$
                		// Counts the topics whose patient id is in the collected set.
                		topicsTiedToFacility = topicDao.count(q);
                	}
                	if (topicsTiedToFacility > 0) {
                		
                		MessageBox mb = new MessageBox(getSite().getShell(), SWT.ICON_ERROR | SWT.OK);
    					mb.setMessage("Cannot change the provider type for a facility that has assessments assigned to it."); //$NON-NLS-1$
    		        	mb.setText("Change Provider Type"); //$NON-NLS-1$
    		        	mb.open();
    		        	
    		        	return;
                		
                	}
                }
                
                
                // Saved only after every check above has passed.
                provider = save(provider);

                // SafeRunner handles any exception thrown by the audit runnable, so a failed audit
                // update does not abort the save.
                SafeRunner.run(new ProviderAuditUpdateSafeRunnable(provider.getId()));

                cartProviderModel.objectChanged( provider );
            }
            // Marks the editor clean after either the creation or the update path.
            setDirty(false);

            if (client) {
                // After saving, a lock held by another user cancels the operation and reloads the
                // stored data; otherwise this user takes the lock.
                if (flth.isLockedByOthers(getSite().getShell(), provider)) {
                    monitor.setCanceled(true);
                    refreshGUIWithSavedData(provider);
                    return;
                }

                //First time check is done in the table selection update method
                flth.doRecordLockIfNotLocked(provider);
            }
            
        } catch (Exception e) {
            // Any exception here is logged and the method returns, skipping the accessibility
            // follow-up.
            LogUtils.log("Not able to save data.", this.getClass().getPackage().getName(), e); //$NON-NLS-1$
            return;
        }
        // rc == 0 closes the window after the save; any other result only shows the saved message.
        if ( enableAccessibility && !forceAutoSaveAll ) {
            if (rc == 0) {
                closeWindow();
            } else { 
                save508Message();
            }
        }
    }

    /**
     * Initializes the persistance cartProvider to null so that appropriate data
     * is collected during the save operation
     */
    public void initializePersistanceObject() {
        provider = null;
    }

    /**
     * populate cartProviders and set to the tableview
     *
     * Users with data entry permission only see their own provider,
     * all other users see every provider.
     */
    public void setTableViewerInput() {

        // Users with data entry permission get a one-element list holding their own provider,
        // reloaded by id through the manager. Everyone else gets every provider. The result is
        // wrapped in a new AdminListModel, which replaces the previous model.
        List<Provider> cartProvidersList = null;
        
        if(permMan.userHasDataEntryPermission(userManager.getLoggedInUser()) == Boolean.TRUE)
        {
        	User currentUser = userManager.getLoggedInUser();
        	Provider p= providerManager.loadByProviderId(currentUser.getProvider().getId());        	
        	
        	cartProvidersList=new ArrayList<Provider>();
        	cartProvidersList.add(p);
        	
        }
        else{
            cartProvidersList = providerManager.retrieveAll();
        }

        cartProviderModel = new AdminListModel(cartProvidersList);
        getTableViewer().setInput(cartProviderModel);
    }

    /**
     * Method to refresh the data when selection changes in the table viewer
     */
    public void refreshDataOnSelectionChanged(SelectionChangedEvent event) {
        /*
         * Null check is done for the first time when originalProvider is
         * null and in all other cases it is not null.
         */
        if (client && originalProvider != null) {
            // Releases this user's lock on the previously selected record before switching
            // records.
            if (flth.isLockedByCurrentUser(originalProvider)) {
                flth.doRecordsUnlock(new Provider[]{originalProvider});
            }
        }

        IStructuredSelection selection = (IStructuredSelection)event.getSelection();
        // Both fields point at the same first selected element, and both are null when the
        // selection is empty.
        provider = (Provider) selection.getFirstElement();
        originalProvider = (Provider) selection.getFirstElement();

        if (client && provider != null) {
            // Locks the newly selected record unless another user already holds it.
            if(flth.isLockedByOthers(getSite().getShell(), provider) != Boolean.TRUE.booleanValue()) {
                flth.doRecordLockIfNotLocked(provider);
            }
        }
        // Fills the widgets from the selected record; the form then mirrors stored data, so it is
        // marked clean.
        refreshGUIWithSavedData(provider);
        
        setDirty( false );
    }
    
    public String[] getTableColumnsNames()
	{
		String[] columns ;
        // Column headings come from ProviderMap.
        columns =ProviderMap.getTableColumnNames();
		
		return columns;        
	}
    
	public String getTableColumnText(Object element, int columnIndex)
	{		
		String result = "";
		Provider provider = (Provider)element;
		// Cell text is ProviderMap.getDesc for this column index, converted with toString; the
		// local variable shadows the provider field.
		result = ProviderMap.getDesc(provider, columnIndex, true).toString();
        return result;
	}
    
    @Override
    public void dispose() 
    {
    	// Clients release every provider-table lock still held by the logged-in user before the
    	// shared state is cleared.
    	if(client)
        {
            //Unlock all the previous remaining records from the database for the logged in user
            flth.doRecordUnlockForLoggedInUser(FacilityLockTableHandler.PROVIDER.getTableName());
        }
    	
    	provider = null;
    	cartProviderModel = null;
    	    	    	
    	// Clears the shared question list and the editor map, then drops both references before
    	// the superclass disposes the part.
    	if( qForCat2 != null && !qForCat2.isEmpty() ) {
    		qForCat2.clear();
    	}
    	qForCat2 = null;
    	if( cntrls != null && !cntrls.isEmpty() ) {
    		cntrls.clear();
    	}
    	cntrls = null;
    	
    	super.dispose();
    }
    
    /**
     * A form containing facility detail information.
     * 
     */
    public class RightForm extends NonExpandableForm {
        /**
         * The questions of one model category that this form edits.
         */
        private EList<Question> qForCat;        

        /**
         * The heading is the category description passed in by createBottomForm.
         */
        public RightForm( String headingText, EList<Question> questions  ) {
            setHeadingText(headingText);
            this.qForCat = questions;
        }

        protected Control createClientArea( Composite parent, IWidgetSettings widgetSettings ) {
            getHeadingText();
            // createRightFormEditors reads the outer qForCat2 field rather than a parameter, so
            // the list must be placed there immediately before the call.
            qForCat2 = qForCat;        
            return createRightFormEditors( parent, widgetSettings );
        }
    }
    
     /**
      * Pushes the record's values into the widgets through ProviderMap, using validationMap and
      * the current viewOnly flag.
      */
     public void refreshGUIWithSavedData( Object obj ) {
    	Provider provider = (Provider) obj;
        ProviderMap.refreshGUIWithSavedData( provider, validationMap, viewOnly);
    }
     
     /**
      * Copies widget values into the given provider through validationMap and returns the same
      * object.
      */
     public Provider collectUserEnteredData( Object obj ) throws Exception {
     	Provider provider = (Provider) obj;
        ProviderMap.collectUserEnteredData( provider, validationMap);
        return provider;
     }	
	
	/**
     * This method returns the validator for the form
     */
    protected FormValidator getFormvalidator() throws ExpressionEngineException {
        // Validator built for the "provider" form.
        return FormValidatorFactory.createValidator("provider"); //$NON-NLS-1$
    }
    
    @Override
    public void delete() 
    {
    	// Managers may not delete, so the method returns at once.
    	if (permMan.userHasPermission( userManager.getLoggedInUser(), PermissionsManager.Permission.MANAGER_PERMISSION)) {
    		return;
    	}
    	
    	// Deletion requires a saved form, so a dirty editor gets an error and stops.
    	if( isDirty() ) {
    		MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getShell(), 
    			"Delete Facility", "This record is currently not saved.  Please save before deleting."); //$NON-NLS-1$
    		return;
    	}

    	// Clients may not delete a record that another user has locked.
    	if (client) {
    		/*
    		 * Provider locked by other user or not existing anymore.
    		 */
    		if(flth.isLockedByOthers(getSite().getShell(), provider)) {
    			return;
			}
    	}
    	
    	 int rc2 = -1;
        boolean enable508;
        ISession session;
        
        enable508 = false;
        session = SessionManager.newInstance().getSession( PerspectiveUtils.getCurrentPerspectiveId() );
        // Accessibility mode replaces the yes/no box with delete508Dialog and adds messages at the
        // end.
        enable508 = BooleanUtils.toBoolean((String) session.getAttribute( "enable508features"));

        try{
            boolean confirm = false;

            IStructuredSelection selection = (IStructuredSelection)getTableViewer()
                .getSelection();
            if (selection != null && !selection.isEmpty()) {
            	
                // delete508Dialog result: 2 or -1 stop the deletion; afterwards 0 shows the
                // message and closes the window, and 1 shows only the message.
                if ( enable508 ) {
                    rc2 = delete508Dialog();
                    if (rc2 == 2) {  // delete confirmation cancelled
                        return;
                    } else if ( rc2 == -1 ) {
                        return;
                    }
                }
            	
            	Provider facility = (Provider) selection.getFirstElement();
            	PatientDAO patDao = new PatientDAO();
            	UserDAO usersDao = new UserDAO();
            	
            	// users tied to the facility
            	CriteriaQuery q = new CriteriaQuery();
            	// Counts the users assigned to this provider; a second query counts its patients.
            	// Deletion goes ahead only when both counts are zero.
            	q.add(Restrictions.eq("provider.id", facility.getId())); //$NON-NLS-1$
            	int usersTiedToFacility = usersDao.count(q);            	
            	
            	// residents tied to the facility
               	q = new CriteriaQuery();
               	q.add(Restrictions.eq("provider.id", facility.getId())); //$NON-NLS-1$
            	int residentsTiedToFacility = patDao.count(q);
            	
            	if (residentsTiedToFacility == 0 && usersTiedToFacility == 0) {
            		
            		if ( !enable508 ) {
            			
            			// Without accessibility mode the user confirms in a message box; in
            			// accessibility mode the earlier dialog already counted as confirmation.
            			MessageBox mb = new MessageBox(getSite().getShell(), SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
            			mb.setMessage("Are you sure you wish to delete this facility?");
            			mb.setText("Delete Facility?");
            			
            			int rc = mb.open();
            			
            			if (rc == SWT.OK) {
            				confirm = true;
            			}
            			
            		} else {
            			confirm = true;
            		}
            	}
            	
            	if (!confirm) {
            		
            		// When deletion is blocked, patients are reported before users.
            		if (residentsTiedToFacility != 0) {
            			
            			MessageBox mb = new MessageBox(getSite().getShell(), SWT.ICON_INFORMATION | SWT.OK);
            			mb.setMessage("Cannot delete a facility that is assigned to a resident.");
            			mb.setText("Delete Facility?");
            			mb.open();
            			
            			return;
            			
            		} else if (usersTiedToFacility != 0) { 
            			
            			MessageBox mb = new MessageBox(getSite().getShell(), SWT.ICON_INFORMATION | SWT.OK);
            			mb.setMessage("Cannot delete a facility that is assigned to an active user.");
            			mb.setText("Delete Facility?");
            			mb.open();
            			
            			return;
            			
            		} else if (residentsTiedToFacility == -1 || usersTiedToFacility == -1) { 
            			
            			MessageBox mb = new MessageBox(getSite().getShell(), SWT.ICON_INFORMATION | SWT.OK);
            			mb.setMessage("Unable to delete facility.");
            			mb.setText("Delete Facility?");
            			mb.open();
            			
            		}
            		
            	}
            	
            	if (!confirm) {
            		return;
            	}
            	
                // Deletion runs through a ProgressMonitorDialog with fork false and cancelable
                // false, so it runs on the UI thread and cannot be cancelled.
                ProviderDeleteRunnableWithProgress deleteRunnable = new ProviderDeleteRunnableWithProgress( facility );
                ProgressMonitorDialog dialog = new ProgressMonitorDialog(getSite().getShell());
                try {
                    dialog.run(false, false, deleteRunnable);
                }
                catch (InvocationTargetException e) {
                    //put 2nd parameter as false, when the exception displays the stack trace followed by message.
                    ExceptionHandler.handleException( e, this.getClass().getSimpleName(), false );
                }
                catch (InterruptedException e) {
                    //put 2nd parameter as false, when the exception displays the stack trace followed by message.
                    ExceptionHandler.handleException( e, this.getClass().getSimpleName(), false );
                }
                finally {
                    /*
                     * It is the responsibility of the UI code to clean up. Even
                     * if the delete facility fails, still it should be removed
                     * from the UI.
                     */
                    cartProviderModel.removeObject(facility);
                }
            }
            else if (selection != null && !selection.isEmpty() ) {
                MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getShell(),
                    "Delete Facility", "This record is locked for Adjudication. Unable to delete!"); //$NON-NLS-1$
                return;
            }    
    	} catch(Exception e) {
            //put 2nd parameter as false, when the exception displays the stack trace followed by message.
            ExceptionHandler.handleException( e, this.getClass().getName(), false );
            return;
    	}
    	
    	// The accessibility message and window close happen only after the deletion path ran
    	// without an exception.
    	if ( enable508 ) {
            if (rc2 == 0) {
                delete508Message();
                closeWindow();
            } else if ( rc2 == 1 ) {
                delete508Message();
            }
        }
    }
    
    @Override
    public void accessiblelPopup() {
        // Shows the screen description text used for accessibility.
        MessageBox mb = new MessageBox(getSite().getShell(), SWT.ICON_QUESTION | SWT.OK );
        mb.setMessage(Messages.getString( "ProviderEditor.508ScreenDescription"));
        mb.setText( "Facility Administration Screen");
        mb.open();
    }
}
