package org.brinorel.qms.rcp;

import java.util.ArrayList;
import java.util.List;

import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.lifecycle.LifeCycleManager;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Opens the window in the application's perspective, closes the editors and runs the life cycle's shutdown before the
 * workbench closes, and saves the workspace after.
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	private final String perspectiveId;

	public ApplicationWorkbenchAdvisor(String perspectiveId) {
		this.perspectiveId = perspectiveId;
	}

	@Override
	public void initialize(IWorkbenchConfigurer configurer) {
		super.initialize(configurer);
		// The window layout isn't kept between runs, so every start opens in the perspective given
		// to the constructor.
		configurer.setSaveAndRestore(false);
	}

	@Override
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new ApplicationWorkbenchWindowAdvisor(configurer);
	}

	@Override
	public String getInitialWindowPerspectiveId() {
		return this.perspectiveId;
	}

	/**
	 * Closes the editors while the session still has the user whose locks they release, the changed ones first, asking
	 * to save them (a cancel keeps the program open); then the life cycle's shutdown ends the session.
	 */
	@Override
	public boolean preShutdown() {
		Display display = PlatformUI.getWorkbench().getDisplay();
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			for (IWorkbenchPage page : window.getPages()) {
				// The changed editors go first, since closing them asks to save each one.
				List<IEditorReference> changed = new ArrayList<IEditorReference>();
				for (IEditorReference editor : page.getEditorReferences()) {
					if (editor.isDirty()) {
						changed.add(editor);
					}
				}
				// False means the user cancelled a save, so returning false keeps the workbench
				// open and the life cycle's shutdown doesn't run.
				if (!page.closeEditors(changed.toArray(new IEditorReference[0]), true)) {
					return false;
				}
				// the updates that the saves posted run while the screens they update are open
				while (display.readAndDispatch()) {
				}
				// The unchanged editors close next; false again keeps the program open.
				if (!page.closeAllEditors(true)) {
					return false;
				}
			}
		}
		try {
			// This runs only once every editor of every page has closed. A failure is handled but
			// doesn't stop the exit, so true is still returned.
			LifeCycleManager.newInstance().shutdown();
		} catch (Exception e) {
			ExceptionHandler.handleException(e, getClass().getName(), false);
		}
		return true;
	}

	/**
	 * Saves the workspace, which keeps the projects the parts make, such as the database's.
	 */
	@Override
	public void postShutdown() {
		try {
			// A failed save is handled without stopping the exit.
			ResourcesPlugin.getWorkspace().save(true, null);
		} catch (CoreException e) {
			ExceptionHandler.handleException(e, getClass().getName(), false);
		}
	}
}
