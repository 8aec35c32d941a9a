/*
 * Shows one page listing a patient's abstractions and records, on Finish, that the user confirmed.
 * The caller supplies the window title and a MessageFormat question, and must set the PatientModel
 * before pages are added. The page is filled from the model once its controls exist.
 */
package org.brinorel.cart.admin.ui.wizard;

import com.eldano.qutf.admin.model.patient.IPatient;

import java.text.MessageFormat;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.brinorel.qms.ui.widget.DefaultSettings;
import org.brinorel.qms.ui.widget.IWidgetSettings;

public class PatientActionWizard extends Wizard {
    /**
     * The backing model
     */
    private PatientModel model;

    /**
     * UI Settings
     */
    private final IWidgetSettings settings = new DefaultSettings();

    /**
     * Page 1 - Patient Abstractions
     */
    private AbstractionPatientPage page;
    private String question;

    /**
     * Private, so every wizard is built with a title and a question.
     */
    @SuppressWarnings("unused")
    private PatientActionWizard() {

    }

    public PatientActionWizard(final String title, final String question) {
        setWindowTitle(title);
        // Used later as a MessageFormat pattern, with the first name as argument 0 and the last
        // name as argument 1.
        this.question = question;
    }

    public PatientModel getModel() {
        return model;
    }

    public void setModel(final PatientModel model) {
        this.model = model;
    }

    @Override
    public void addPages() {
        // Fails if setModel has not been called before the wizard adds pages.
        IPatient patient = model.getPatient();
        page = new AbstractionPatientPage(MessageFormat.format(question, patient.getFirstName(), patient.getLastName()), settings);
        addPage(page);
    }

    @Override
    public void createPageControls(final Composite pageContainer) {
        super.createPageControls(pageContainer);
        // Must come after super.createPageControls, because the page's form is created there.
        page.initialize(model);
    }

    @Override
    public boolean performFinish() {
        // Finishing is the only path shown that marks the model confirmed, so cancelling leaves
        // the flag as it was.
        model.setConfirmed(true);
        return true;
    }

}
