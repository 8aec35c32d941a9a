/*
 * Hosts a single import form inside a form page as an editor part, and keeps a workbench part
 * listener registered for as long as its controls exist. init only stores the site and input.
 * createPartControl reads the current perspective's session to decide whether removeAccessible
 * runs, then builds the page and adds the listener, which dispose later removes. setFocus moves
 * keyboard focus to the form's file-location field under a busy cursor, but only while the editor
 * is not dirty.
 */
package com.eldano.jraven.datatransfer.ui.editors.mds2;

import com.eldano.jraven.datatransfer.ui.Messages;
import com.eldano.jraven.datatransfer.ui.editors.AbstractDatatransferEditor;
import com.eldano.jraven.datatransfer.ui.editors.events.ImportEditorPartListener;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.ui.forms.DefaultFormContainer;
import org.brinorel.qms.ui.forms.DefaultFormPage;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.ui.widget.WhiteSettings;
import org.brinorel.qms.util.PerspectiveUtils;

public class ImportEditor extends AbstractDatatransferEditor {

    public static final String ID = "com.eldano.jraven.importexport.ui.editors.mds2.importEditor";

    /**
     * Created together with the editor so that setFocus can always reach its form; it is added to
     * the container in createPartControl.
     */
    protected ImportAssessmentsArea iaa = new ImportAssessmentsArea();

    /**
     * Stays null until createPartControl runs, which is why dispose checks it before removing.
     */
    private ImportEditorPartListener partListener;

    @Override
    public void dispose() {
        // An editor closed before its controls were built never registered a listener, so there is
        // nothing to remove.
        if (partListener != null) {
            getSite().getPage().removePartListener(partListener);
        }
        super.dispose();
    }

    @Override
    public void init(IEditorSite site, IEditorInput input)
            throws PartInitException {
        // No check is made on the input type, so any IEditorInput is accepted.
        setSite(site);
        setInput(input);

    }

    @Override
    public void createPartControl(Composite parent) {
        ISession session = SessionManager.newInstance().getSession(
                PerspectiveUtils.getCurrentPerspectiveId());
        // The attribute is compared with "true" ignoring case, so a missing attribute or any other
        // value counts as disabled and removeAccessible is called.
        boolean enableAccessibility = StringUtils.equalsIgnoreCase(
                Boolean.TRUE.toString(), (String) session
                        .getAttribute("enable508features"));
        if (!enableAccessibility) {
            removeAccessible();
        }

        IWidgetSettings settings = new WhiteSettings();

        parent.setBackground(settings.getColor("Composite.Background"));
        DefaultFormContainer parentContainer = new DefaultFormContainer();
        // The form must be in the container before the page creates its controls, or the page
        // builds without it.
        parentContainer.addForm(iaa);

        DefaultFormPage formPage = new DefaultFormPage(
                parentContainer);
        formPage.setTitle(Messages.getString("mds2.ImportEditor.title.text"));

        formPage.createControl(parent);

        // Uses the same ID and title text as the page, so the listener refers to this editor and
        // its title.
        partListener = new ImportEditorPartListener(ID,Messages.getString("mds2.ImportEditor.title.text"));
        getSite().getPage().addPartListener(partListener);

    }

    @Override
    public void displayAccessibilityDialog() {
        MessageDialog md;

        md = new MessageDialog(getSite().getShell(),
                Messages.getString("ImportEditor.accessibililty.MessageDialog.title"),
                null,
                Messages.getString("mds2.ImportEditor.accessibility.MessageDialog.message"),
                MessageDialog.NONE,
                new String[]{JFaceResources.getString("ok")}, 0);
        md.open();

    }

    @Override
    public void setFocus() {
        // The runnable runs synchronously on the UI thread while the busy cursor is shown.
        BusyIndicator.showWhile(getSite().getShell().getDisplay(),
                new Runnable() {
                    public void run() {
                        Text location = iaa.getImportAssessmentsForm()
                                .getFileTextField();

                        // The field may be null before the form is built or disposed while the
                        // editor closes; both cases skip the focus change.
                        if (location != null && !location.isDisposed()) {

                            if (!isDirty()) {
                                location.setFocus();
                            }
                        }
                    }
                });

    }
}
