/*
 * Starts the application in three steps: the life-cycle startup runs in a background job, the
 * login dialog is shown, and the home screen editor opens if a user ended up in the session.
 * showApplication runs these steps in order and blocks until startup has finished, so login never
 * appears before it. The session for "org.brinorel.cart.perspective" links the steps.
 * showLoginDialog writes the app name and version-check URIs into that session for the login
 * dialog, and the later check reads the "USER" attribute from the same session.
 */
package org.brinorel.cart.actions;

import com.eldano.jraven.ui.i18n.internal.Messages;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.brinorel.cart.CARTPlugin;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.lifecycle.LifeCycleManager;
import org.brinorel.qms.rcp.IShowApplication;
import org.brinorel.qms.security.dao.IUser;
import org.brinorel.qms.security.ui.action.ShowLoginAction;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.JobUtils;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.PerspectiveUtils;

public class ShowApplication implements IShowApplication {

	public void showApplication() {
		
		try {
			
			// The job runs startup off the calling thread, and join() blocks until it ends.
			Job startJob = new Job("Running Jobs") { //$NON-NLS-1$

				@Override
				public IStatus run(IProgressMonitor monitor) {
					try {
						System.out.println("running jobs.. Test....."); //$NON-NLS-1$
						LifeCycleManager.newInstance().startUp(monitor);
					} catch (Throwable t) {
						// Failures go to the handler without display, and the job still returns
						// OK, so join returns normally and the login still follows.
						ExceptionHandler.handleException(t, getClass().getName(), false);
						return Status.OK_STATUS;
					} finally {
						monitor.done();
					}
					return Status.OK_STATUS;
				}

				@Override
				public boolean belongsTo(Object family) {
					// The same family name is passed to JobUtils.waitForFamilyMembers below, which
					// ties this job to that wait.
					return "Life_Cycle_Family".equals(family);  //$NON-NLS-1$
				}
				
			};
			// setUser(false) makes this a non-user job, so the workbench shows no progress dialog
			// for it.
			startJob.setUser(false);
			startJob.schedule();
			startJob.join();
			
			JobUtils.waitForFamilyMembers("Life_Cycle_Family"); //$NON-NLS-1$
			
			showLoginDialog();

			// The home screen opens only if the CART perspective is current and its session holds
			// a non-null "USER" attribute.
			if ("org.brinorel.cart.perspective".equals(PerspectiveUtils.getCurrentPerspectiveId())) { //$NON-NLS-1$
				ISession session = SessionManager.newInstance().getSession("org.brinorel.cart.perspective"); //$NON-NLS-1$
				if (session != null) {
					IUser user = (IUser) session.getAttribute("USER"); //$NON-NLS-1$
					if (user != null) {
						openHomeScreen();
					}
				}
			}

		} catch (Exception e) {
			ExceptionHandler.handleException(e, getClass().getName(), false);
		}

	}

	private void openHomeScreen() {

		// asyncExec queues the editor opening on the UI thread and returns at once, so
		// showApplication does not wait for the editor.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					// This input always reports that it exists and returns no persistable element,
					// so the editor is not saved for restore.
					IEditorInput editorInput = new IEditorInput() {

						@SuppressWarnings("unchecked")
						public Object getAdapter(Class adapter) {
							return null;
						}

						public boolean exists() {
							return true;
						}

						public ImageDescriptor getImageDescriptor() {
							return null;
						}

						public String getName() {
							return Messages.HomeScreenEditorInput_name_text;
						}

						public IPersistableElement getPersistable() {
							return null;
						}

						public String getToolTipText() {
							return Messages.HomeScreenEditorInput_tooltip_text;
						}

					};

					window.getActivePage().openEditor(editorInput, Messages.HomeScreenEditor_ID, true);
					
					
				} catch (Exception e) {
					ExceptionHandler.handleException(e, getClass().getName(), false);
				}
			}
		});

	}

	private synchronized void showLoginDialog() {
		
		
		ISession session = SessionManager.newInstance().getSession("org.brinorel.cart.perspective"); //$NON-NLS-1$
		session.setAttribute("CURRENT_APP_NAME", CARTPlugin.appName()); //$NON-NLS-1$
		try {
			session.setAttribute("App_Verion_File_URI",  //$NON-NLS-1$
					new URI(MessageFormat.format(Messages.ShowApplication_versionFileUrl, CARTPlugin.appName() )));

			session.setAttribute("Download_App_URI",  //$NON-NLS-1$
					new URI(Messages.ShowApplication_downloadAppUrl));

		} catch (URISyntaxException e) {			
			LogUtils.log("Didn't set the version checking information in the session for login dialog to use.", getClass().getName(), e); //$NON-NLS-1$
		}
		ShowLoginAction action = new ShowLoginAction();
		action.setPerspectiveId("org.brinorel.cart.perspective"); //$NON-NLS-1$
		action.run();

	}

}
