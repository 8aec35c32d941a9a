/*
 * Toggles four option check boxes together from one button whose label holds the state. While the
 * label reads the select-all text, a press checks all four and relabels the button to
 * deselect-all. Otherwise a press unchecks them and restores the select-all text. The button's
 * accessible name listener is swapped along with the label.
 */
package com.eldano.jraven.datatransfer.ui.editors.events;

import com.eldano.jraven.datatransfer.ui.Messages;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class ImportSelectAllDeselectAllButtonSelectionListener implements Listener {

    private Button btnSelAll = null;
    private Button btnDontShowAddPatientWarning = null;
    private Button btnDontShowVutWarnings = null;
    private Button btnAssignAsExported = null;
    private Button btnAssociateWithUserFacId = null;
    private CompositeAccessibleAdapterListener selectAllAccessibleListener = null;
    private CompositeAccessibleAdapterListener deSelectAllAccessibleListener = null;

    /**
     * @param selAllBtn
     */
    public ImportSelectAllDeselectAllButtonSelectionListener(
            Button selAllBtn,
            Button dontShowAddPatientWarning,
            Button dontShowVutWarningsBtn,
            Button assignAsExportedBtn,
            Button associateWithUserFacId,
            CompositeAccessibleAdapterListener selectAllAccessibleListener,
            CompositeAccessibleAdapterListener deSelectAllAccessibleListener) {
        super();
        this.btnSelAll = selAllBtn;
        this.deSelectAllAccessibleListener = deSelectAllAccessibleListener;
        this.selectAllAccessibleListener = selectAllAccessibleListener;
        this.btnDontShowAddPatientWarning = dontShowAddPatientWarning;
        this.btnDontShowVutWarnings = dontShowVutWarningsBtn;
        this.btnAssignAsExported = assignAsExportedBtn;
        this.btnAssociateWithUserFacId = associateWithUserFacId;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets .Event)
     */
    public void handleEvent(Event event) {
        switch (event.type) {

        case SWT.Selection:
            String selectAllLabel = Messages
                    .getString("ImportAssessmentsForm.selectAll.Button.label");
            // The match against the localized label ignores case; any other text, including the
            // deselect-all label, takes the unchecking branch.
            if (StringUtils.equalsIgnoreCase(btnSelAll.getText(),
                    selectAllLabel)) {
                btnDontShowAddPatientWarning.setSelection(true);
                btnDontShowVutWarnings.setSelection(true);
                btnAssignAsExported.setSelection(true);
                btnAssociateWithUserFacId.setSelection(true);
                btnSelAll
                        .setText(Messages
                                .getString("ImportAssessmentsForm.deSelectAll.Button.label"));
                // Removing before adding leaves just one of the two name listeners attached, which
                // keeps the spoken name in step with the visible label, provided only the
                // select-all listener was attached when the button was set up.
                btnSelAll.getAccessible().removeAccessibleListener(
                    selectAllAccessibleListener);
                btnSelAll.getAccessible().addAccessibleListener(
                    deSelectAllAccessibleListener);
            } else {
                btnDontShowAddPatientWarning.setSelection(false);
                btnDontShowVutWarnings.setSelection(false);
                btnAssignAsExported.setSelection(false);
                btnAssociateWithUserFacId.setSelection(false);
                // Reuses the label fetched above, so both branches compare against and set the
                // same text.
                btnSelAll.setText(selectAllLabel);
                btnSelAll.getAccessible().removeAccessibleListener(
                    deSelectAllAccessibleListener);
                btnSelAll.getAccessible().addAccessibleListener(
                    selectAllAccessibleListener);
            }

            break;
        }
    }
}
