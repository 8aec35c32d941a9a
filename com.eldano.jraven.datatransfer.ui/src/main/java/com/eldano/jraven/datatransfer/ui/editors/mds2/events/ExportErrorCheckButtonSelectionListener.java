/*
 * Runs validation checks on the assessments chosen in a table when the button is selected. Every
 * checked row contributes the text of column 6 to a list in table order. An empty list shows a "no
 * assessments selected" dialog and stops. Otherwise the list and the button's shell are handed to
 * the data spec collection obtained from DataSpecFactory, which shows the results.
 */
package com.eldano.jraven.datatransfer.ui.editors.mds2.events;

import com.eldano.jraven.commons.mds2.vut.DataSpecFactory;
import com.eldano.jraven.commons.mds2.vut.SpecCollections;
import com.eldano.jraven.datatransfer.ui.Messages;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.BooleanUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PerspectiveUtils;

public class ExportErrorCheckButtonSelectionListener implements Listener {

    /**
     * The table is read again on every click, so rows added or checked after construction are
     * included.
     */
    private Table bottomTbl = null;

    public ExportErrorCheckButtonSelectionListener(Table bottomTable) {
        this.bottomTbl = bottomTable;
    }

    public void handleEvent(Event event) {
        Button expErrCheckBtn = ((Button) event.widget);

        switch (event.type) {
            case SWT.Selection: {
                List<String> asmnts = new ArrayList<String>();
                TableItem item = null;
                int count = bottomTbl.getItemCount();
                // All items are walked, not just the visible ones, and the checkbox state decides,
                // not the row selection.
                for (int i = 0; i < count; i++) {
                    item = bottomTbl.getItem(i);
                    if (item.getChecked()) {
                        asmnts.add(item.getText(6));
                    }
                }
                if (asmnts.size() == 0) {
                    ISession session = SessionManager.newInstance()
                            .getSession(
                                    PerspectiveUtils.getCurrentPerspectiveId());
                    // BooleanUtils.toBoolean treats "true", "on" and "yes" in any case as enabled
                    // and null as disabled, which accepts more values than the equalsIgnoreCase
                    // check used by the editor.
                    boolean enableAccessibility = BooleanUtils
                            .toBoolean((String) session
                                    .getAttribute("enable508features"));

                    MessageDialog md = new MessageDialog(
                            expErrCheckBtn.getShell(),
                            Messages.getString("ExportErrorCheckButtonSelectionListener.noAssessmentsSelected.title"), // Dialog title
                            null, // accept the default window icon
                            Messages.getString("ExportErrorCheckButtonSelectionListener.noAssessmentsSelected.message"), // Dialog message
                            enableAccessibility ? MessageDialog.NONE
                                    : MessageDialog.ERROR,
                            new String[] { JFaceResources.getString("ok") }, 0);
                    md.open();
                    // Returning here means the spec collection is never fetched when nothing is
                    // checked.
                    return;
                }

                // Fetched only after at least one checked row was found.
                SpecCollections mds2SpecCol = DataSpecFactory
                        .getDataSpecCollections();
                mds2SpecCol.showVutResultsFrom_listOfAssIDs(asmnts, expErrCheckBtn.getShell());
            }
            break;
        }
    }
}
