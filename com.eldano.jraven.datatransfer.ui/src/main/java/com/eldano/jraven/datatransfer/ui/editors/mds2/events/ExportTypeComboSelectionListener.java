/*
 * Switches the export form between two modes when the export type combo changes. Index 0 clears
 * the file name and previous-export table, maximizes the bottom group in the sash, relabels it and
 * loads export-ready assessments for the facility named in the facility combo. Index 1 empties the
 * bottom table, shows all sash children, relabels the group and loads the previous export list.
 * Both paths call resetPage, after loading in mode 0 and before loading in mode 1. The two search
 * exception types are reported through ExceptionHandler.
 */
package com.eldano.jraven.datatransfer.ui.editors.mds2.events;

import com.eldano.jraven.datatransfer.adapter.DataTransferAdaptersManager;
import com.eldano.jraven.datatransfer.mds2.adapter.impl.ExportAdapter;
import com.eldano.jraven.datatransfer.ui.Messages;
import com.eldano.jraven.datatransfer.ui.editors.mds2.ExportAssessmentsForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.hibernate.SearchException;

public class ExportTypeComboSelectionListener implements Listener {

    private ExportAssessmentsForm exportAssessmentsForm = null;

    public ExportTypeComboSelectionListener (ExportAssessmentsForm exportAssessmentForm) {
        this.exportAssessmentsForm = exportAssessmentForm;
    }

    public void handleEvent(Event event) {
        
        try {

            switch (event.type) {
            case SWT.Selection: {

                Combo eventType = ((Combo) event.widget);
                // An index of -1, when nothing is selected, or any index above 1 falls to default
                // and changes nothing.
                int eventTypeSelIdx = eventType.getSelectionIndex();
                // The adapter comes from the shared adapters manager and fills the form's tables
                // directly.
                ExportAdapter ea = DataTransferAdaptersManager.getInstance().getMDS2ExportAdapter();
                Group bottomGrp = exportAssessmentsForm.getBottomGroup();
                Table bottomTbl = exportAssessmentsForm.getBottomTable();

                switch (eventTypeSelIdx) {
                case 0:
                    exportAssessmentsForm.getFileNameText().setText("");
                    exportAssessmentsForm.getPreviousExportListTable().removeAll();
                    // Maximizing the bottom group hides the other sash children, leaving only the
                    // ready-assessments table in view.
                    exportAssessmentsForm.getSashForm().setMaximizedControl(bottomGrp);
                    bottomGrp.setText(Messages.getString("ExportTypeComboSelectionListener.groupBottomExpReadyAssessments.Group.label"));                   
                    // The facility combo's text is the key into the form's static facility map,
                    // and the value found is passed to the adapter.
                    ea.loadExportReadyAssessments(bottomTbl, ExportAssessmentsForm.getFacilitymap().get(
                            exportAssessmentsForm.getFacilityNameCombo().getText()), null);
                    exportAssessmentsForm.resetPage();
                    break;

                case 1:
                    bottomTbl.removeAll();
                    // Passing null restores the normal sash layout, so the previous-export table
                    // becomes visible again.
                    exportAssessmentsForm.getSashForm().setMaximizedControl(null);
                    bottomGrp.setText(Messages.getString("ExportTypeComboSelectionListener.groupBottomPrevExpAssessments.Group.label"));
                    exportAssessmentsForm.resetPage();
                    ea.loadPreviousExportList(exportAssessmentsForm.getPreviousExportListTable());
                    break;

                default:
                    break;
                }

            }
                break;
            default:
                break;
            }

        } catch (SearchException | org.brinorel.qms.search.util.SearchException e ) {
            ExceptionHandler.handleException(e,getClass().getName(),false);
        }
    }
}
