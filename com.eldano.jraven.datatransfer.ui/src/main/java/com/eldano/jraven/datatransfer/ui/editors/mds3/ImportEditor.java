package com.eldano.jraven.datatransfer.ui.editors.mds3;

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

/**
 * Editor used to import MDS 3 assessments.
 */
public class ImportEditor extends AbstractDatatransferEditor {
    /**
	 * ID of the MDS 3 import editor.
	 */
	public static final String ID = "com.eldano.jraven.importexport.ui.editors.mds3.importEditor"; //$NON-NLS-1$

	/** Import assessments area shown by this editor. */
	protected ImportAssessmentsArea iaa = new ImportAssessmentsArea();

	/** Listener of this editor's part events on the page. */
	private ImportEditorPartListener partListener;

	/** {@inheritDoc} */
	@Override
	public void dispose() {
		if (partListener != null) {
			getSite().getPage().removePartListener(partListener);
		}
		super.dispose();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorPart#init(org.eclipse.ui.IEditorSite, org.eclipse.ui.IEditorInput)
	 */
	@Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Only stores the site and input; nothing here rejects the input, so this never throws
		// PartInitException.
		setSite(site);
		setInput(input);
	}

	/**
	 * Create the page for the editor.
	 *
	 * @param parent
	 *            a <code>Composite</code> containing the parent's UI
	 */
	@Override
    public void createPartControl(final Composite parent) {

		//Don't show any accessibility content if the user doesn't want to see it
        ISession session = SessionManager.newInstance().getSession(
                PerspectiveUtils.getCurrentPerspectiveId());
        // Accessibility stays on only when the session attribute equals "true", compared without
        // case. A missing or null attribute turns it off.
        boolean enableAccessibility = StringUtils.equalsIgnoreCase(Boolean.TRUE.toString(),
        		(String) session.getAttribute("enable508features")); //$NON-NLS-1$

		if (!enableAccessibility){
			// Runs before any controls are built, so the accessibility setting is already in
			// effect when the form is created.
			removeAccessible();
		}

		// Default settings.
		IWidgetSettings settings = new WhiteSettings();
		parent.setBackground(settings.getColor("Composite.Background")); //$NON-NLS-1$

		DefaultFormContainer parentContainer = new DefaultFormContainer();

		// Add the form.
		parentContainer.addForm(iaa);

		// Create the page.
		DefaultFormPage formPage = new DefaultFormPage(parentContainer);
		formPage.setTitle(Messages.getString("mds3.ImportEditor.title.text")); //$NON-NLS-1$
		formPage.createControl(parent);

		// Listen for part events of this editor.
		partListener = new ImportEditorPartListener(ID,
				Messages.getString("mds3.ImportEditor.title.text")); //$NON-NLS-1$
		getSite().getPage().addPartListener(partListener);
	}
	
	 /**
     * Dialog used for accessibility activation
     */
    @Override
    public void displayAccessibilityDialog() {
        final MessageDialog md = new MessageDialog(
        		getSite().getShell(),
                Messages.getString("ImportEditor.accessibililty.MessageDialog.title"), null, //$NON-NLS-1$
                Messages.getString("mds3.ImportEditor.accessibility.MessageDialog.message"), //$NON-NLS-1$
                MessageDialog.NONE,
                new String[]{JFaceResources.getString("ok")}, //$NON-NLS-1$
                MessageDialog.OK);
        md.open();
    }

	/* (non-Javadoc)
	 * @see org.brinorel.qms.ui.editors.AbstractQmsEditor#setFocus()
	 */
	@Override
    public void setFocus() {
		// The null and disposed checks protect focus calls that come before createPartControl or
		// after disposal. Focus moves to the file field only while the editor is not dirty.
		BusyIndicator.showWhile(getSite().getShell().getDisplay(), new Runnable() {
			public void run() {
				final Text location = iaa.getImportAssessmentsForm().getFileTextField();
				if ((location != null) && !location.isDisposed() && !isDirty()) {
					location.setFocus();
				}
			}
		});
	}
}
