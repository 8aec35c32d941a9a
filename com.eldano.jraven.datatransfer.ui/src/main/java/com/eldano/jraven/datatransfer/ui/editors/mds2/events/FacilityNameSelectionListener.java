/*
 * Reloads the export form's lists when the facility combo changes, choosing what to load from the
 * export type combo's current index. Index 0 clears the bottom table and loads export-ready
 * assessments for the newly chosen facility; index 1 clears the bottom table and reloads the
 * previous export list. Both end with resetPage. Unlike the export type listener, it leaves the
 * sash layout and group label alone.
 */
package com.eldano.jraven.datatransfer.ui.editors.mds2.events;

import com.eldano.jraven.datatransfer.adapter.DataTransferAdaptersManager;
import com.eldano.jraven.datatransfer.mds2.adapter.impl.ExportAdapter;
import com.eldano.jraven.datatransfer.ui.editors.mds2.ExportAssessmentsForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.hibernate.SearchException;

public class FacilityNameSelectionListener implements Listener {

    private ExportAssessmentsForm exportAssessmentsForm = null;

    public FacilityNameSelectionListener(ExportAssessmentsForm expAssessmentsForm) {
        this.exportAssessmentsForm = expAssessmentsForm;
    }

    public void handleEvent(Event event) {
        Combo expTypeCmb = exportAssessmentsForm.getExportTypeCombo();
        // The export type index is read before the event type is checked; -1 or an index above 1
        // does nothing.
        int expTypeCmbSelIdx = expTypeCmb.getSelectionIndex();
        
        try {
            ExportAdapter ea = DataTransferAdaptersManager.getInstance().getMDS2ExportAdapter(); 
            Table bottomTbl = exportAssessmentsForm.getBottomTable();
            switch (event.type) {
            case SWT.Selection: {

                switch (expTypeCmbSelIdx) {
                case 0:
                    bottomTbl.removeAll();
                    // The facility name is mapped through the static facility map the same way the
                    // export type listener does, so both load the same facility.
                    ea.loadExportReadyAssessments(bottomTbl, ExportAssessmentsForm.getFacilitymap().get(
                            exportAssessmentsForm.getFacilityNameCombo().getText()), null); 
                    exportAssessmentsForm.resetPage ();
                    break;

                case 1:
                    bottomTbl.removeAll();
                    // The previous export list is loaded without a facility argument, so this
                    // branch reloads the same list whatever facility was picked.
                    ea.loadPreviousExportList(exportAssessmentsForm.getPreviousExportListTable());
                    exportAssessmentsForm.resetPage ();
                    break;

                default:
                    break;
                }

            }
                break;
            default:
                break;
            }

        } catch (SearchException | org.brinorel.qms.search.util.SearchException e) {
            ExceptionHandler.handleException(e,getClass().getName(),false);
        }
    }
}
