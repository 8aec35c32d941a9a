/*
 * Handles a row selection in the facility table. It reads the state, id and name from columns 0, 1
 * and 2 of the chosen row, and gives each value to the sort listener for its column so a later
 * sort can select that row again. It also shows the name in the group's title.
 */
package com.eldano.jraven.datatransfer.ui.editors.events;

import com.eldano.jraven.datatransfer.ui.Messages;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/**
 * Allows the user to select a row in the facility table of the
 * {@link ImportAssessmentsForm}
 *
 */
public class ImportFacilityTableSelectionListener implements Listener {

    private Group grpAdminFacility = null;

    private ImportFacilitySortListener facNameListener = null;

    private ImportFacilitySortListener facIdListener = null;

    private ImportFacilitySortListener facStateListener = null;

    /**
     * @param adminFacIdGrp
     * @param facilityNameListener
     * @param facilityIdListener
     * @param facilityStateListener
     */
    public ImportFacilityTableSelectionListener(Group adminFacIdGrp,
            ImportFacilitySortListener facilityNameListener,
            ImportFacilitySortListener facilityIdListener,
            ImportFacilitySortListener facilityStateListener) {
        grpAdminFacility = adminFacIdGrp;
        facIdListener = facilityIdListener;
        facNameListener = facilityNameListener;
        facStateListener = facilityStateListener;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets .Event)
     */
    public void handleEvent(Event event) {
        switch (event.type) {

        case SWT.Selection:
            // For a table Selection event, event.item holds the row that was chosen.
            TableItem item = (TableItem) event.item;
            String fac = item.getText(1);
            String name = item.getText(2);
            String ST = item.getText(0);

            // Each sort listener gets only the value for its own column, because
            // ImportFacilitySortListener matches against facId, facName or facSt according to the
            // index of the column being sorted.
            facIdListener.setFacId(fac);
            facNameListener.setFacName(name);
            facStateListener.setFacSt(ST);

            // The facility name fills the {0} placeholder of the group label message.
            grpAdminFacility.setText(MessageFormat.format(Messages
                    .getString("ImportAssessmentsForm.blankProviderId.Group.label"), name));

            break;
        }
    }
}
