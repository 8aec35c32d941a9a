/*
 * Validates the import settings and runs a fixed flat text file import when the import button is
 * selected. A blank path or a path whose extension is not TXT, ignoring case, shows an error
 * dialog and stops. Otherwise the four checkbox states and the first selected facility row are
 * read and passed to a new ImportFixedFlatTextFile together with the parent composite. On success
 * the path field is cleared; any exception is logged with the file path and a generic error dialog
 * is shown. Each dialog shows no icon instead of the error icon when the session's accessibility
 * attribute is "true".
 */
package com.eldano.jraven.datatransfer.ui.editors.mds2.events;

import com.eldano.jraven.datatransfer.mds2.ImportFixedFlatTextFile;
import com.eldano.jraven.datatransfer.ui.Messages;

import java.text.MessageFormat;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.PerspectiveUtils;

public class ImportButtonSelectionListener implements Listener {
  
    /**
     * The widgets are captured at construction, but their state is read on each click, so every
     * import uses the values current at that moment.
     */
    private Composite compParent = null;
    private Table tblFacilityInfo = null;
    private Text txtFileLocation = null;
    private Button btnUserFacId = null;
    private Button btnMarkExported = null;
    private Button btnDoNotShowAddPatientWarning = null;
    private Button btnDoNotShowVutWarnings = null;

    public ImportButtonSelectionListener(Composite parentCmp,            	
            Table facilityInfoTbl,
            Text fileLocationTxt,
            Button userFacIdBtn,
            Button markExportedBtn,
            Button doNotShowAddPatientWarningBtn,
            Button doNotShowVutWarningsBtn        
            ) {
        this.compParent = parentCmp;
        this.tblFacilityInfo = facilityInfoTbl;
        this.txtFileLocation = fileLocationTxt;
        this.btnUserFacId = userFacIdBtn;
        this.btnDoNotShowVutWarnings = doNotShowVutWarningsBtn;
        this.btnMarkExported = markExportedBtn;
        this.btnDoNotShowAddPatientWarning = doNotShowAddPatientWarningBtn;
        
    }

    public void handleEvent(Event event) {

        switch (event.type) {
			case SWT.Selection: {
				ISession session = null;
                session = SessionManager.newInstance().getSession(
				        PerspectiveUtils.getCurrentPerspectiveId());
				// The attribute is compared with "true" ignoring case, so a missing value leaves
				// accessibility off and dialogs show the error icon.
				boolean enableAccessibility = StringUtils
				        .equalsIgnoreCase(Boolean.TRUE.toString(),
				                (String) session
				                        .getAttribute("enable508features"));
				MessageDialog md = null;
				
				String fileLocation = txtFileLocation.getText();

				// isBlank rejects null, empty and whitespace-only paths alike.
				if (StringUtils.isBlank(fileLocation)) {
					md = new MessageDialog(
							compParent.getShell(),
							Messages.getString("ImportButtonSelectionListener.importButton.MessageDialog.title"), 
							null, 
							Messages.getString("ImportButtonSelectionListener.importButton.noFileSelected.MessageDialog.message"), 
							enableAccessibility ? MessageDialog.NONE
						        : MessageDialog.ERROR, 
						    new String[] { JFaceResources.getString("ok") },0);
					md.open();
					return;
				}

				// The extension is the text after the last dot: "export.TXT" yields "TXT" and
				// passes, while "a.txt.bak" yields "bak" and fails. With no dot the index is -1,
				// so the whole path is compared.
				int dotIdx = StringUtils.lastIndexOf(fileLocation, ".");
				String fileExt = StringUtils.substring(fileLocation,
				        dotIdx + 1);

				if (!StringUtils.equalsIgnoreCase(fileExt, "TXT")) {
					md = new MessageDialog(
							compParent.getShell(),
							Messages.getString("ImportButtonSelectionListener.importButton.MessageDialog.title"), 
							null, 
							Messages.getString("mds2.ImportButtonSelectionListener.importButton.fileExtension.MessageDialog.message"), 
							enableAccessibility ? MessageDialog.NONE
						        : MessageDialog.ERROR,
							new String[] { JFaceResources.getString("ok") }, 
							0);
					md.open();
					return;
				}
				boolean useUserFacInfo = btnUserFacId.getSelection();
				boolean markExported = btnMarkExported.getSelection();
				boolean doNotShowAddPatientWarning = btnDoNotShowAddPatientWarning
                        .getSelection();
                boolean doNotDisplayVutWarnings = btnDoNotShowVutWarnings
                        .getSelection();
                // Only the first selected row is used; column 0 is passed as facSt and column 1 as
                // facID. With no selection, both stay empty strings.
                TableItem[] tblItems = tblFacilityInfo.getSelection();
                String facSt = "";
                String facID = "";
                
                if (tblItems.length != 0) {
                    facSt = tblItems[0].getText(0);
                    facID = tblItems[0].getText(1);                                	
                }
                
				try {
                    // A new importer is created for every click, so no state carries over between
                    // imports.
                    ImportFixedFlatTextFile ifftf = new ImportFixedFlatTextFile();
                    ifftf.importFixedFlatTextFile(compParent, fileLocation, facID, facSt, useUserFacInfo, markExported, doNotShowAddPatientWarning, doNotDisplayVutWarnings);
					// The path is cleared only after the import returns normally, so after a
					// failure the path stays in the field.
					txtFileLocation.setText("");
				} catch (Exception e2) {
					// The path is inserted into the log message, for example "Unable to import
					// C:\data\a.txt.", along with the exception.
					LogUtils.log(MessageFormat.format("Unable to import {0}.", fileLocation), this.getClass().getName(),e2);
					md = new MessageDialog(
							compParent.getShell(),
							Messages.getString("ImportButtonSelectionListener.importButton.MessageDialog.title"), 
							null, 
							Messages.getString("ImportButtonSelectionListener.importButton.MessageDialog.unknownErrorMessage"), 
							enableAccessibility ? MessageDialog.NONE : MessageDialog.ERROR, 
							new String[] { JFaceResources.getString("ok")}, 
							0);
					md.open();
				}
							
			}
			break;				
		}

    }
}
