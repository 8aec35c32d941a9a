package org.brinorel.cart.admin.ui.wizard;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;
import org.brinorel.qms.ui.forms.IForm;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * Wizard Page used to activate/deactivate abstractions for a patient
 */
public class AbstractionPatientPage extends WizardPage {
    /**
     * form instance on the page
     */
    private IForm form;

    /** Widget Settings object to customise controls in page */
    private IWidgetSettings settings;

    /**
     * creates a patient activation page
     * 
     * @param title
     *            page title
     * @param settings
     *            the widgets setting map
     */
    public AbstractionPatientPage(final String title, final IWidgetSettings settings) {
        // The page name matches the one DeletePatientPage uses.
        super("patientpage");
        setTitle(title);
        this.settings = settings;
        // The page is complete from the start, so the wizard can finish without further input on
        // it.
        setPageComplete(true);
    }

    /**
     * create the page defined by this class.
     * 
     * @param parent
     *            the parent composite on which the controls are created
     * 
     */
    public void createControl(final Composite parent) {
        // The form is created here, so initialize must not be called before createControl.
        form = new AbstractionPatientTableForm();
        setControl(form.createControl(parent, settings));
    }

    /**
     * intialise <code>PatientModel</code> that describes objects to be displayed in page
     * 
     * @param model
     *            <code>PatientModel</code>
     */
    protected void initialize(final PatientModel model) {
        // Passes the model through to the form, which fills its table from it.
        form.initialize(model);
    }

}
