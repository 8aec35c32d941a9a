/*
 * On a selection in the previous export list table, clears the form's bottom table and refills it
 * through the MDS2 export adapter using the clicked row's batch id. It then sets the submission
 * type combo from that batch's stored type. Finally it copies the row's description and full
 * export path into the form, splitting the path into a file name without extension and a
 * directory. Search exceptions raised by the adapter are passed to the shared exception handler,
 * so the form keeps whatever was filled in before the failure.
 */
package com.eldano.jraven.datatransfer.ui.editors.mds2.events;

import com.eldano.jraven.datatransfer.adapter.DataTransferAdaptersManager;
import com.eldano.jraven.datatransfer.mds2.adapter.impl.ExportAdapter;
import com.eldano.jraven.datatransfer.ui.editors.mds2.ExportAssessmentsForm;
import com.eldano.jraven.topic.ProductionTestCode;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.hibernate.SearchException;

/**
 * Handles when the user clicks on a entry in the previous export list table.
 * Gather information such as the file name and description for the previous export
 * to populate the various form fields based on the selection.
 * 
 */
public class PreviousExportListTableSelectionListener implements Listener {
	private ExportAssessmentsForm exportAssessmentsForm = null;

	public PreviousExportListTableSelectionListener(
			ExportAssessmentsForm expAssessmentsForm) {

		exportAssessmentsForm = expAssessmentsForm;
	}

	@Override
	public void handleEvent(Event event) {

		try {
			
			ExportAdapter ea = DataTransferAdaptersManager.getInstance().getMDS2ExportAdapter();
			
			switch (event.type) {
			case SWT.Selection:
	
				Table bottomTbl = exportAssessmentsForm.getBottomTable();
	
				bottomTbl.removeAll();
	
				TableItem prevExpItem = (TableItem) event.item;
	
				// Column 3 of the row holds the batch id, column 1 the full export path and column
				// 0 the description.
				String batchId = prevExpItem.getText(3);
				
				ea.loadPreviousExportListByBatchId(bottomTbl, batchId);

				// Combo index 0 is production and 1 is test; an unrecognised or missing type falls
				// back to production.
				ProductionTestCode submissionTypeValue = ProductionTestCode.get(ea.findSubmissionTypeByBatchId(batchId));
				
				if (ProductionTestCode.PRODUCTION_SUBMISSION== submissionTypeValue) {
					
					exportAssessmentsForm.getSubmissionTypeCombo().select(0);
					
				} else if (ProductionTestCode.TEST_SUBMISSION == submissionTypeValue) {

					exportAssessmentsForm.getSubmissionTypeCombo().select(1);
				
				} else {
					
					// default value is production
					exportAssessmentsForm.getSubmissionTypeCombo().select(0);
				}
				
				String previousExportedLocation = prevExpItem.getText(1);
				
				exportAssessmentsForm
						.setPreviouslyExportedFullPath(previousExportedLocation);
				exportAssessmentsForm.getExportDescText().setText(
						prevExpItem.getText(0));

				// For "/exports/batch.txt" with "/" as separator, fileSepLocation is 8 and
				// dotLocation 14, giving name "batch" and path "/exports/"; with no separator the
				// name starts at 0 and the path is empty.
				int fileSepLocation = StringUtils.lastIndexOf(
						previousExportedLocation, File.separator);
				int dotLocation = StringUtils.lastIndexOf(
						previousExportedLocation, ".");
				
				exportAssessmentsForm.getFileNameText().setText(
						StringUtils.substring(previousExportedLocation,
								fileSepLocation + 1, dotLocation));
				exportAssessmentsForm.getFilePathText().setText(
						StringUtils.substring(previousExportedLocation, 0,
								fileSepLocation + 1));
			}
			
		} catch (SearchException | org.brinorel.qms.search.util.SearchException e) {
			
			// Neither exception is rethrown.
			ExceptionHandler.handleException(e, this.getClass().getName(), false);
		}
	}
}
