/*
 * Editor part that builds the home screen form and trims workbench menus to fit the session and
 * user; it never saves. init creates a PartListener from the input's exists() flag and runs
 * EncryptExistingData.encrypt. createPartControl builds a HomeScreenArea inside a form page, links
 * the form back to this editor, computes skipShell, registers the listener, and removes the
 * accessible action or the locked-records item when they are not allowed. The PartListener's
 * starting-up flag feeds skipShell and is cleared in dispose, so init must run before
 * createPartControl and dispose.
 */
package com.eldano.jraven.homescreen.ui.editors;

import com.eldano.jraven.admin.impl.UserManager;
import com.eldano.jraven.commons.permissions.PermissionsManager;
import com.eldano.jraven.homescreen.ui.Messages;
import com.eldano.jraven.unencrypted.dao.encrypters.util.EncryptExistingData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.brinorel.cart.admin.AdminManager;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.qms.rcp.session.RCPSessionManager;
import org.brinorel.qms.rcp.util.ProductUtil;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.ui.forms.DefaultFormContainer;
import org.brinorel.qms.ui.forms.DefaultFormPage;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.ui.widget.WhiteSettings;
import org.brinorel.qms.util.PerspectiveUtils;

public class HomeScreenEditor extends EditorPart {

	/**
	 * The same ID string HomeScreenEditorAction uses to find and open this editor.
	 */
	public static final String ID = "com.eldano.jraven.homescreen.ui.editors.homeScreenEditor";

	/**
	 * Matched case-insensitively against File menu and toolbar item IDs in removeAccessibility.
	 */
	private static final String ACCESSIBLE_ACTION_ID = "org.brinorel.cart.cdac.admin.manager.abstractor.ui.accessible.homescreen.viewonly.dataentry.action";
	private static final String CLOSE_ACTION_ID = "cart.admin.dataentry.viewonly.application.homescreenAction";
	
	private PartListener partListener = null;
	private HomeScreenArea hsa = null;
	/**
	 * Computed once in createPartControl; displayAccessibleDialog reads it through isSkipShell to
	 * pick its message keys.
	 */
	private boolean skipShell = false;

	private final PermissionsManager permManager = new PermissionsManager();
	/**
	 * Read once, when the editor object is constructed.
	 */
	private final boolean isClientMode = ProductUtil.getProducts().isClient();
	
	public HomeScreenEditor() {
		super();
	}

	public void doSave(IProgressMonitor monitor) {
		// does nothing
	}

	public void doSaveAs() {
		// does nothing
	}

	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		setSite(site);
		setInput(input);
		// With HomeScreenEditorInput, exists() returns false, so the listener receives false.
		this.partListener = new PartListener(input.exists(), this);
		// Runs on every init of this editor, before any controls are created.
		EncryptExistingData.encrypt();
	}

	/**
	 * Always false, so the part reports no unsaved changes; doSave and doSaveAs are empty.
	 */
	public boolean isDirty() {
		boolean rval = false;
		return rval;
	}

	public boolean isSaveAsAllowed() {
		boolean rval = false;
		return rval;
	}

	public void createPartControl(Composite parent) {
		Assert.isNotNull( parent );

		ISession session = SessionManager.newInstance().getSession( PerspectiveUtils.getCurrentPerspectiveId() );
		// Assert.isNotNull throws AssertionFailedException when the current perspective has no
		// session.
		Assert.isNotNull( session );

		IWidgetSettings settings = new WhiteSettings();
		
		parent.setBackground(settings.getColor( "Composite.Background" ) );
		
		DefaultFormContainer parentContainer = new DefaultFormContainer();
		this.hsa = new HomeScreenArea();
		// The form is linked to this editor before formPage.createControl builds the widgets, so
		// the link is in place while controls are created.
		parentContainer.addForm(this.hsa);
		this.hsa.getForm().setHomeScreenEditor(this);
		
		final UserManager um = AdminManager.getUserManager();
		
		final User user = um.getLoggedInUser();
		// skipShell is true only when the user has getShowHomescreen false and the listener
		// reports starting up. For example, false and true gives true, while true with anything
		// gives false.
		this.skipShell = (!user.getShowHomescreen() && this.partListener.isStartingUp());
		DefaultFormPage formPage = new DefaultFormPage(parentContainer);
		formPage.setTitle(Messages.getString("HomeScreenEditor.whatWouldYouLikeToDo.title"));
		formPage.createControl(parent);

		// The listener is registered only after the controls exist.
		getSite().getPage().addPartListener(this.partListener);

		// BooleanUtils.toBoolean accepts "true", "yes" or "on" ignoring case, so any of them keeps
		// the accessible action; null or any other value removes it.
		final boolean enableAccessiblitityValue = BooleanUtils.toBoolean( (String) session.getAttribute( "enable508features" ) );
		if( !enableAccessiblitityValue )
		{
			this.removeAccessibility();
		}
		
		//we want to remove the lock record menu item, if the user is
		//not an admin, or the app is running in server mode.
		if( !this.isClientMode || !this.permManager.userHasSystemAdminPermission(user) )
		{
			this.removeLockedRecordsMenuItem();
		}
	}
	
	public void dispose()
	{
		// Requires init to have run, since partListener is created there.
		this.partListener.setStartingUp( false );
		super.dispose();
	}
	public PartListener getPartListener() {
		return partListener;
	}

	public boolean isSkipShell() {
		return skipShell;
	}

	public void setFocus() {
		// Focus goes to the form's first button when the list is non-empty and that entry is
		// non-null; otherwise the form itself takes focus.
		if(this.hsa.getForm().getButtonControls().size()!=0) {
			Button button=this.hsa.getForm().getButtonControls().get(0);
			if(button !=null) {
				button.setFocus();
			} else	{
				this.hsa.getForm().setFocus();
			}
		}
		else
		{
			this.hsa.getForm().setFocus();
		}	
	}
	private void removeAccessibility() {
		// Reads the File menu manager stored under "FILE_MENU" in the RCP session. Without a
		// session or that menu, nothing is removed from either the menu or the toolbar.
		Map<String, Object> session = RCPSessionManager.newInstance().getCurrentSession();
		if (session != null) {
			MenuManager mm = (MenuManager)session.get("FILE_MENU");
			if (mm != null) {
				IContributionItem[] items = mm.getItems();
				// Matches are hidden during the scan but removed only after it, so the scan runs
				// over the unchanged item set.
				List<IContributionItem> itemsToRemove = new ArrayList<IContributionItem>();
				for(IContributionItem item : items) {
					if(item.getId() != null && 
						StringUtils.equalsIgnoreCase(item.getId(), ACCESSIBLE_ACTION_ID) ) {
						item.setVisible( false );
						item.update();
						itemsToRemove.add(item);
					} 
				}
				
				for(IContributionItem item : itemsToRemove) {
					mm.remove(item);
				}
				mm.update();
				
				// The same hide-then-remove pass runs on the editor site's toolbar.
				IActionBars actionBars = getEditorSite().getActionBars();
				IToolBarManager tbMngr = actionBars.getToolBarManager();
				IContributionItem[] tbItems = tbMngr.getItems();
				for(IContributionItem item : tbItems) {
					if(item.getId() != null && 
						StringUtils.equalsIgnoreCase(item.getId(), ACCESSIBLE_ACTION_ID) ) {
						item.setVisible( false );
						item.update();
						itemsToRemove.add(item);
					} 
				}
				
				for(IContributionItem item : itemsToRemove) {
					tbMngr.remove(item);
				}
				// update(true) forces the toolbar to rebuild after the removals.
				tbMngr.update(true);
			}
		}
	}

	private void removeLockedRecordsMenuItem() {
		final IActionBars actionBars = this.getEditorSite().getActionBars();
		final IMenuManager menuManager = actionBars.getMenuManager();
		// Looks for the action-set wrapper whose inner item is the "cart.admin.menu" MenuManager,
		// then for the wrapper around the locked-records action inside it. It stops at the first
		// match; if nothing matches, the menus are left as they are.
		for (final IContributionItem contribItem : menuManager.getItems()) {
			if (contribItem instanceof SubContributionItem) {
				SubContributionItem actionSetContribItem = (SubContributionItem) contribItem;
				if (StringUtils.equals("cart.admin.menu", actionSetContribItem.getInnerItem().getId())
						&& actionSetContribItem.getInnerItem() instanceof MenuManager) {
					final MenuManager adminMenuManager = (MenuManager) actionSetContribItem.getInnerItem();
					for (final IContributionItem adminContribItem : adminMenuManager.getItems()) {
						if (adminContribItem instanceof SubContributionItem) {
							actionSetContribItem = (SubContributionItem) adminContribItem;
							if (StringUtils.equals("com.eldano.client.admin.application.lockedRecordsDialog",
													actionSetContribItem.getInnerItem().getId())
									&& actionSetContribItem.getInnerItem() instanceof ActionContributionItem) {
								final ActionContributionItem actionContribItem = (ActionContributionItem) actionSetContribItem.getInnerItem();
								// Removes the item by its inner ID from the admin submenu, then
								// refreshes that submenu.
								adminMenuManager.remove(actionContribItem.getId());
								adminMenuManager.update();
								return;
							}
						}
					}
				}
			}
		}
	}

	public void displayAccessibleDialog() {
		String messageTitle = null;
		String message = null;
		
		// Picks the noDisplay pair of message keys when skipShell is set, and the text pair
		// otherwise. A key missing from the bundle shows up as "!key!".
		if (this.isSkipShell()) {
			messageTitle = "HomeScreenEditorTitle.508.noDisplay";
			message = "HomeScreenEditor.AppMessage508.noDisplay";
		} else {
			messageTitle = "HomeScreenEditorTitle.508.text";
			message = "HomeScreenEditor.AppMessage508.text";
		}
		
		// Information dialog with a single OK button taken from JFace's resources, with button 0
		// as the default; open blocks until the dialog is dismissed.
		final MessageDialog md = new MessageDialog(getSite().getShell(), 
				Messages.getString(messageTitle),
				null, 
				Messages.getString(message), 
				MessageDialog.INFORMATION, 
				new String[]{JFaceResources.getString("ok")}, //$NON-NLS-1$
				0);
		md.open();
	}
}
