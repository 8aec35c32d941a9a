/*
 * Responds to widget events of type 13 by building the user guide's path from the workspace
 * location and opening that file with the desktop's default application. If the file is absent,
 * opening fails, or desktop access is unsupported, it shows a message dialog instead. The dialog
 * appears only when a session exists for the current perspective.
 */
package com.eldano.jraven.homescreen.ui.editors;

import com.eldano.jraven.homescreen.ui.Messages;

import java.awt.Desktop;
import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PerspectiveUtils;

/**
 * Listener used to open the user guide
 *
 */
public class UserGuideListener
    implements Listener
{

    @Override
    public void handleEvent(final Event event)
    {
        switch (event.type)
        {
            // Only events of type 13 are acted on; every other event type falls through and is
            // ignored.
            case 13:

                // Removes every occurrence of "workspace" from the workspace root's absolute path,
                // so "/home/u/workspace" becomes "/home/u/", the directory the guide path is
                // resolved against.
                String parentDir =
                    StringUtils.replace(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile()
                                            .getAbsolutePath(),
                                        "workspace", "");
                String uglyDir = parentDir + Messages.getString("UserGuideListener.UserGuide.Path");
                File uglyFile = new File(uglyDir);
                // A missing file is reported without trying to open it.
                if (!uglyFile.exists())
                {
                    displayUnableToOpenPdf();
                    return;
                }
                if (Desktop.isDesktopSupported())
                {
                    try
                    {
                        // Any exception from the open call, such as no application being
                        // associated with the file type, is turned into the same dialog.
                        Desktop.getDesktop().open(uglyFile);
                    }
                    catch (Exception e)
                    {
                        displayUnableToOpenPdf();
                    }
                }
                else
                {
                    displayUnableToOpenPdf();
                }
                break;
        }
    }

    /**
     * Displays message that pdf is unable to be opened.
     */
    private void displayUnableToOpenPdf()
    {
        // With no session for the current perspective, nothing is shown and the failure passes
        // silently.
        ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
        if (session != null)
        {
            // Matches "true" case-insensitively; an absent attribute counts as false.
            boolean enableAccessibility = StringUtils.equalsIgnoreCase((String)session.getAttribute("enable508features"),
                                                                       Boolean.TRUE.toString());
            // Accessibility mode drops the error icon; the dialog has one OK button, which is also
            // the default.
            MessageDialog md =
                new MessageDialog(PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow()
                    .getShell(),
                                  Messages.getString("UserGuideListener.UserGuide.Title"), null,
                                  Messages.getString("UserGuideListener.UserGuide.Missing"),
                                  enableAccessibility ? MessageDialog.NONE : MessageDialog.ERROR, new String[]
                                      { JFaceResources.getString("ok")}, 0);
            md.open();
        }
    }
}
