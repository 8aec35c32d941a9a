/*
 * Wizard page that hosts a ConfirmPatientDeleteForm. createControl builds the form with the page's
 * widget settings, and initialize then passes it the delete model.
 */
package org.brinorel.cart.admin.ui.wizard;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;
import org.brinorel.qms.ui.forms.IForm;
import org.brinorel.qms.ui.widget.IWidgetSettings;

public class DeletePatientPage extends WizardPage {

    private IForm form;

    /** Widget Settings object to customise controls in page */
    private IWidgetSettings settings;

    public DeletePatientPage(final String title, final IWidgetSettings settings) {
        super("patientpage");
        setTitle(title);
        this.settings = settings;
        // Marked complete at once, since the page only shows information and needs no input.
        setPageComplete(true);
    }

    public void createControl(final Composite parent) {
        form = new ConfirmPatientDeleteForm();
        setControl(form.createControl(parent, settings));
    }

    /**
     * Must follow createControl, because the form field is null until then.
     */
    protected void initialize(final DeletePatientModel model) {
        form.initialize(model);
    }
}
