/*
 * Lets a user with the System Administrator role choose the folder for database backups, and
 * resolves that folder for callers such as RemoteDatabase.backupDatabase. run() checks the session
 * user's roles, opens a directory dialog starting at the current location and stores the choice as
 * a property. getArchiveFolderLocation() uses that property if set, otherwise a backup subfolder
 * of the database project. It creates the folder on demand and falls back to the project's backup
 * folder when creation fails.
 */
package org.brinorel.cart.database.mysql.client.actions;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.brinorel.qms.database.DatabasePlugin;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.security.dao.ISecurityRole;
import org.brinorel.qms.security.dao.IUser;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PerspectiveUtils;
import org.brinorel.qms.util.PropertiesUtil;

public class ChangeArchiveFileLocationAction implements IWorkbenchWindowActionDelegate{
    
    /**
     * Property key shared by run(), which writes the chosen folder, and
     * getArchiveFolderLocation(), which reads it.
     */
    private String USER_DEFINED_ARCHIVE_LOCATION = "USER_DEFINED_ARCHIVE_LOCATION";
    /**
     * Null until init is called; run then uses the display's active shell instead.
     */
    private IWorkbenchWindow wrkbnchWin = null;
    
    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.
     * IWorkbenchWindow)
     */
    public void init(IWorkbenchWindow window) {
        this.wrkbnchWin = window;
    }
    
    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        
        ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
        IUser user = (IUser) session.getAttribute("USER");
        Boolean isAdminPermission = Boolean.FALSE;
        for (ISecurityRole sr : user.getSecurityRoles()) {
            // The role is matched by its exact description, and the first match ends the loop;
            // users without it get no dialog.
            if (StringUtils.equals("System Administrator", sr.getDescription()) == Boolean.TRUE) {
                isAdminPermission = Boolean.TRUE;
                break;
            }
        }
        
        //Not a system administrator
        if (isAdminPermission == Boolean.FALSE)
            return;
        
        Shell shell = (wrkbnchWin == null) ? PlatformUI.getWorkbench().getDisplay().getActiveShell() : wrkbnchWin.getShell();
        try {
            DirectoryDialog directoryDialog = new DirectoryDialog(shell);
            // Resolving the start folder may create directories even if the dialog is later
            // cancelled.
            directoryDialog.setFilterPath(getArchiveFolderLocation());
            directoryDialog.setMessage("Please select a directory and click OK");
            directoryDialog.setText("Change Backup File Location");
            String dir = directoryDialog.open();
            // open() returns null on cancel, which leaves the stored location unchanged; a chosen
            // path is saved without further checks.
            if (dir != null) {
                PropertiesUtil.setProperty(USER_DEFINED_ARCHIVE_LOCATION, dir);
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e, this.getClass().getName(), false);
        } finally {
            // Runs on success, cancel and failure alike, resetting the cursor to an arrow.
            shell.setCursor(new Cursor(shell.getDisplay(), SWT.CURSOR_ARROW));
        }
    }
    
    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.
     * action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
    }
    
    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.IActionDelegate#dispose()
     */
    public void dispose() {
    }
    
    public String getArchiveFolderLocation() {
        String defaultFolderLocation = PropertiesUtil.getProperty(USER_DEFINED_ARCHIVE_LOCATION, "");
        // With no saved choice the location is derived: for a database project at /ws/db it
        // becomes /ws/db/backup.
        if (StringUtils.isBlank(defaultFolderLocation)) {
            File databaseDirectory = new File(DatabasePlugin.getDatabaseProject().getLocation().toString());
            if (!databaseDirectory.exists()) {
                databaseDirectory.mkdirs();
            }
            // The backup subfolder is derived only when the project location is a directory.
            if (databaseDirectory.isDirectory())
            {
                StringBuilder sb = new StringBuilder();
                sb.append(databaseDirectory.getAbsolutePath()).append(File.separator).append("backup");
                File archiveDirectory = new File(sb.toString());
                if (!archiveDirectory.exists()) {
                    boolean created = archiveDirectory.mkdirs();
                    // If the backup folder cannot be created, the default path is returned
                    // instead.
                    if (!created)
                        return getDefaultBackupLocation();
                }
                defaultFolderLocation = archiveDirectory.getAbsolutePath();
            }
        }
        //check once again the filelocation exists or not 
        File archiveDirectory = new File(defaultFolderLocation);
        // A saved folder may have been removed since it was chosen, so it is recreated here before
        // being returned.
        if (!archiveDirectory.exists()) {
            boolean created = archiveDirectory.mkdirs();
            if (!created)
                return getDefaultBackupLocation();
        }
        return defaultFolderLocation;
    }
    
    /**
     * Builds the same project backup path but ignores whether mkdirs succeeds, so the returned
     * path may not exist.
     */
    private String getDefaultBackupLocation() {
        File databaseDirectory = new File(DatabasePlugin.getDatabaseProject().getLocation().toString());
        if (!databaseDirectory.exists()) {
            databaseDirectory.mkdirs();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(databaseDirectory.getAbsolutePath()).append(File.separator).append("backup");
        File archiveDirectory = new File(sb.toString());
        if (!archiveDirectory.exists()) {
            archiveDirectory.mkdirs();
        }
        return sb.toString();
    }
}
