/*
 * Builds the File menu with named groups where action sets add their items, with Exit after them.
 * It then stores the menu manager in the RCP session under "FILE_MENU" for other parts to reach.
 */
package org.brinorel.qms.rcp;

import org.brinorel.qms.rcp.session.RCPSessionManager;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * Builds the File menu, where the action sets add their items, and keeps it in the RCP session under
 * <code>FILE_MENU</code>; the other menus come from the action sets.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

	/**
	 * Created in makeActions, which the workbench calls before fillMenuBar; fillMenuBar then adds
	 * this action to the menu.
	 */
	private IWorkbenchAction exitAction;

	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	@Override
	protected void makeActions(IWorkbenchWindow window) {
		this.exitAction = ActionFactory.QUIT.create(window);
		// Registering it lets the advisor dispose of the action with the window.
		register(this.exitAction);
	}

	@Override
	protected void fillMenuBar(IMenuManager menuBar) {
		MenuManager fileMenu = new MenuManager("&File", IWorkbenchActionConstants.M_FILE); //$NON-NLS-1$
		// FILE_START, MB_ADDITIONS and FILE_END are the group names action sets target. Exit
		// follows the additions separator, so it stays last.
		fileMenu.add(new GroupMarker(IWorkbenchActionConstants.FILE_START));
		fileMenu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		fileMenu.add(new Separator());
		fileMenu.add(this.exitAction);
		fileMenu.add(new GroupMarker(IWorkbenchActionConstants.FILE_END));
		menuBar.add(fileMenu);
		menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		// Each window's fill overwrites the previous entry under this key.
		RCPSessionManager.newInstance().getCurrentSession().put("FILE_MENU", fileMenu); //$NON-NLS-1$
	}
}
