/*
 * Shows a single page that lists a patient's topics before deletion. The model must be set before
 * addPages, which reads the patient's name into the page title, and the page is filled with the
 * model after its controls are created.
 */
package org.brinorel.cart.admin.ui.wizard;

import com.eldano.qutf.admin.model.patient.IPatient;

import java.text.MessageFormat;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.brinorel.cart.admin.ui.Messages;
import org.brinorel.qms.ui.widget.DefaultSettings;
import org.brinorel.qms.ui.widget.IWidgetSettings;

public class DeletePatientWizard extends Wizard {

    /**
     * The backing model
     */
    private DeletePatientModel model;

    /**
     * UI Settigns
     */
    private IWidgetSettings settings = new DefaultSettings();

    /**
     * Page 1 - Confirm Delete
     */
    private DeletePatientPage page;

    public DeletePatientWizard() {
        setWindowTitle(Messages.getString("PatientEditor.ConfirmDelete.message"));
    }

    public DeletePatientModel getModel() {
        return model;
    }

    public void setModel(DeletePatientModel model) {
        this.model = model;
    }

    @Override
    public void addPages() {
        // The bundle pattern receives the first name as argument 0 and the last name as argument
        // 1.
        String format = Messages.getString("PatientEditor.delete_single_patient");
        // Throws if setModel was not called before the wizard adds its pages.
        IPatient r = model.getPatient();
        page = new DeletePatientPage(MessageFormat.format(format, r.getFirstName(), r.getLastName()), settings);
        addPage(page);
    }

    @Override
    public void createPageControls(Composite pageContainer) {
        super.createPageControls(pageContainer);
        // Runs after super has created the page's form, which initialize needs.
        page.initialize(model);
    }

    @Override
    public boolean canFinish() {
        // Always returning false keeps the Finish button disabled on this wizard.
        return false;
    }

    @Override
    public boolean performFinish() {
        // Records the result as not confirmed before the wizard closes.
        model.setConfirmed(false);
        return true;
    }

}
