/*
 * Builds a read-only confirmation table that lists a patient's assessment topics before a patient
 * is deleted. createClientArea builds the table viewer inside a titled group, and initialize then
 * loads the model's TopicLT list into it. An inner label provider maps each topic to seven
 * columns, and the shared date helper renders the date columns. The viewer exists only after
 * createClientArea has run and is cleared in dispose.
 */
package org.brinorel.cart.admin.ui.wizard;

import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.brinorel.cart.admin.ui.Messages;
import org.brinorel.cart.dao.dt.TopicLT;
import org.brinorel.cart.exception.ExceptionHandler;
import org.brinorel.qms.ui.forms.DefaultForm;
import org.brinorel.qms.ui.util.WidgetToolkit;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.util.DateUtils;

public class ConfirmPatientDeleteForm extends DefaultForm {

    private TableViewer tv;

    public void initialize(Object model) {
        super.initialize(model);
        // The model's topic list becomes the viewer input, and the content provider below turns it
        // into rows.
        tv.setInput(((DeletePatientModel) model).getTopicLT());
        // Column widths are refit after the rows are loaded, so they match the actual data.
        WidgetToolkit.resizeColumnsToData(tv);
    }

    @Override
    protected Control createClientArea(Composite parent, IWidgetSettings settings) {
        try {
            ceateTable(parent, settings);

        } catch (Exception e) {
            // Any error while building the table goes to the handler, and the parent is still
            // returned, so tv may stay null and a later initialize would then fail.
            ExceptionHandler.handleException(e, true);
        }
        return parent;
    }

    private void ceateTable(Composite parent, IWidgetSettings settings) {
        Composite comp = WidgetToolkit.createGroup(parent,
                Messages.getString("PatientEditor.AssessmentInformation.title"), 1, SWT.FILL); //$NON-NLS-1$
        settings.setupControl(comp);
        // Relies on createGroup having given the group GridData layout data, because the cast
        // would otherwise fail.
        GridData gd = (GridData) comp.getLayoutData();
        gd.verticalAlignment = GridData.FILL;
        gd.grabExcessVerticalSpace = true;
        gd.grabExcessHorizontalSpace = true;
        // The order of these seven headers must match the column indexes 0 to 6 in getColumnText.
        String[] columns = {"Entry Date", "Discharge Date", "Assessment Type", "Status", "Assessor", "Assessment Date",
                "Export Date"};
        int style = SWT.BORDER;

        tv = WidgetToolkit.createTableViewer(comp, columns, style, -1, false);
        settings.setupControl(tv.getTable());
        GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
        tv.getTable().setLayoutData(gridData);
        tv.setContentProvider(new IStructuredContentProvider() {
            public Object[] getElements(Object inputElement) {
                // A null input or any input that is not a List shows an empty table instead of
                // failing.
                if (inputElement instanceof List) {
                    return ((List<?>) inputElement).toArray();
                }
                return new Object[0];
            }

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

            }

            public void dispose() {

            }
        });
        tv.setLabelProvider(new AbstractionTableLabelProvider());
        WidgetToolkit.setTableColumnWidth(tv);
    }

    @Override
    public void dispose() {
        tv = null;
        super.dispose();
    }

    class AbstractionTableLabelProvider extends LabelProvider implements ITableLabelProvider {

        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        /**
         * Each element is cast to TopicLT, so the input list must hold only topics. An index
         * outside 0 to 6 yields an empty string. For example, column 0 shows the admit date under
         * the "Entry Date" header, and column 2 shows the topic name under "Assessment Type".
         */
        public String getColumnText(Object element, int columnIndex) {
            String result = ""; //$NON-NLS-1$
            TopicLT topic = (TopicLT) element;
            switch (columnIndex) {
            case 0:
                result = getFormattedDate(topic.getAdmitDate());
                break;
            case 1:
                result = getFormattedDate(topic.getDischargeDate());
                break;
            case 2:
                result = topic.getName();
                break;
            case 3:
                result = topic.getStatus();
                break;
            case 4:
                result = topic.getAbstractor();
                break;
            case 5:
                result = getFormattedDate(topic.getAbstractionDate());
                break;
            case 6:
                result = getFormattedDate(topic.getExportDate());
                break;
            }
            return result;
        }

    }

    /**
     * A null date gives an empty cell. Otherwise the date is formatted as month-day-year with zero
     * padding, so the fifth of March 2020 appears as 03-05-2020.
     */
    private String getFormattedDate(Date date) {
        if (date != null)
            return DateUtils.getDate(date, "MM-dd-yyyy");
        else
            return "";
    }
}
