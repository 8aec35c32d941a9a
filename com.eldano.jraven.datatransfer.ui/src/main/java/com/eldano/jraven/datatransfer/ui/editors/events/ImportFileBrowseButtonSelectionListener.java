/*
 * Opens a file dialog from a browse button, starting in the folder stored under
 * "exportPathOption", and copies the chosen path into the file name field. It then stores the
 * dialog's last folder for the next open.
 */
package com.eldano.jraven.datatransfer.ui.editors.events;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.brinorel.qms.util.PropertiesUtil;

public class ImportFileBrowseButtonSelectionListener implements Listener {

    private final String EXPORT_PATH_OPTION = "exportPathOption";

    private Composite parent = null;

    private Text txtFilename = null;

    /**
     * @param parent
     * @param fileNameTxt
     */
    public ImportFileBrowseButtonSelectionListener(Composite parent,
            Text fileNameTxt) {
        super();
        this.parent = parent;
        this.txtFilename = fileNameTxt;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets
     * .Event)
     */
    public void handleEvent(Event event) {
        switch (event.type) {
        case SWT.Selection:
            FileDialog dlg = new FileDialog(parent.getShell());
            dlg.setFilterPath(PropertiesUtil.getProperty(EXPORT_PATH_OPTION));
            String selectedDirectory = dlg.open();
            // open() returns null when the dialog is cancelled
            if (selectedDirectory != null) {
                txtFilename.setText(selectedDirectory);
            }
            // Runs whether a file was chosen or the dialog was cancelled, so the stored folder
            // follows the dialog's filter path either way.
            PropertiesUtil.setProperty(EXPORT_PATH_OPTION,
                    dlg.getFilterPath());

            break;
        }
    }
}
