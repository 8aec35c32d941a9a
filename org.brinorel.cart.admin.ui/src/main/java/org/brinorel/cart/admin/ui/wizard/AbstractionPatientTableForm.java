package org.brinorel.cart.admin.ui.wizard;

import com.eldano.jraven.admin.ui.wizard.providers.abstraction.AbstractionTableContentProvider;
import com.eldano.jraven.admin.ui.wizard.providers.abstraction.AbstractionTableLabelProvider;
import com.eldano.jraven.topic.state.AssessmentStatus;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.brinorel.cart.admin.ui.Messages;
import org.brinorel.cart.exception.ExceptionHandler;
import org.brinorel.qms.ui.forms.DefaultForm;
import org.brinorel.qms.ui.util.WidgetToolkit;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * This form is a table of abstractions associated with a <code>IPatient</code>.
 */
public class AbstractionPatientTableForm extends DefaultForm {
    /**
     * Table viewer used for displaying the patient's abstractions
     */
    private TableViewer tv;

    /**
     * initialise <code>tv</code> table viewer with objects to be displayed for the patient being edited
     * 
     * @param model
     *            <code>PatientModel</code>
     */
    public void initialize(Object model) {
        // The base form must be initialized before the table input is set.
        super.initialize(model);
        // Rows come from the content provider given the patient, not from the model itself.
        tv.setInput(((PatientModel) model).getPatient());
        AssessmentStatus status = null;
        // Rows whose status column (index 2) parses to EXPORTED or COMPLETE2 are removed from the
        // table widget only; the underlying input is untouched.
        for (int i = 0; i < tv.getTable().getItemCount(); i++) {
            status = AssessmentStatus.get((tv.getTable().getItem(i)).getText(2));
            if (AssessmentStatus.EXPORTED == status || AssessmentStatus.COMPLETE2 == status) {
                // The index steps back after a removal so the row that moves into slot i is
                // checked too; e.g. with rows 0..3 and row 1 removed, the old row 2 is checked
                // next as row 1.
                tv.getTable().remove(i--);
            }
        }
        // Columns are resized after filtering so widths fit only the rows left.
        WidgetToolkit.resizeColumnsToData(tv);

    }

    /**
     * Create entry point for the page consisting of a table viewer
     * 
     * @param parent
     *            the parent composite on which the controls are created
     * @param settings
     *            widget settings
     * 
     * @return page control
     */
    @Override
    protected Control createClientArea(final Composite parent, final IWidgetSettings settings) {
        try {
            // Any failure building the table is handled here, and the parent is still returned,
            // leaving tv null for later calls.
            ceateTable(parent, settings);

        } catch (Exception e) {
            ExceptionHandler.handleException(e, true);
        }
        return parent;
    }

    /**
     * Create Table for displaying the patient's abstractions
     * 
     * @param parent
     *            the parent composite on which the table is created
     * @param settings
     *            the control customisations
     */
    private void ceateTable(final Composite parent, final IWidgetSettings settings) {

        Composite comp = WidgetToolkit.createGroup(parent, Messages.getString("PatientEditor.AssessmentInformation.title"), 1,
                SWT.FILL);
        settings.setupControl(comp);
        // The group's layout data is assumed to be a GridData, set by the toolkit.
        GridData gd = (GridData) comp.getLayoutData();
        gd.verticalAlignment = GridData.FILL;
        gd.grabExcessVerticalSpace = true;
        gd.grabExcessHorizontalSpace = true;

        // Column order must match the indices the label provider uses; the status column sits at
        // index 2, which initialize filters on.
        String[] columns = { Messages.getString("AbstractionPatientTableForm.entryDate.column.label"),
                Messages.getString("AbstractionPatientTableForm.assessmentType.column.label"),
                Messages.getString("AbstractionPatientTableForm.status.column.label"),
                Messages.getString("AbstractionPatientTableForm.assessor.column.label"),
                Messages.getString("AbstractionPatientTableForm.assessmentDate.column.label"),
                Messages.getString("AbstractionPatientTableForm.exportDate.column.label") };

        int style = SWT.BORDER;

        tv = WidgetToolkit.createTableViewer(comp, columns, style, -1, false);
        settings.setupControl(tv.getTable());
        GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
        tv.getTable().setLayoutData(gridData);
        tv.setContentProvider(new AbstractionTableContentProvider());
        tv.setLabelProvider(new AbstractionTableLabelProvider());
        WidgetToolkit.setTableColumnWidth(tv);
    }

    /**
     * Detach this form from all event sources.
     */
    @Override
    public void dispose() {
        tv = null;
        super.dispose();
    }
}
