/*
 * Builds the PDPM grouper settings editor and ties its form, session and workbench page together.
 * createPartControl reads the session for the current perspective, optionally calls
 * removeAccessible, and builds a white page around a GrouperConfigPdpmArea. It then registers a
 * GrouperConfigPartListener and gives the area's grouper form a back reference to this editor.
 * Finally it attaches the inherited pecl listener to the form's combo and date fields. dispose
 * removes the part listener again, and accessiblePopup shows a fixed information dialog.
 */
package com.eldano.jraven.grouper.ui.editors;

import com.eldano.jraven.grouper.ui.editors.events.GrouperConfigPartListener;
import com.eldano.jraven.grouper.ui.i18n.internal.Messages;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.ui.forms.DefaultFormContainer;
import org.brinorel.qms.ui.forms.DefaultFormPage;
import org.brinorel.qms.ui.model.attribute.editor.DateFieldEditor;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.ui.widget.WhiteSettings;
import org.brinorel.qms.util.PerspectiveUtils;

public class GrouperConfigPdpmEditor extends AbstractGrouperConfigEditor
{
	public GrouperConfigPdpmEditor()
	{
		super();
		this.title = Messages.GrouperPdpmEditorInput_name_label;
	}

	@Override
	public void createPartControl(Composite parent)
	{
		// Remove the accessibility features unless they are enabled for this session
		this.session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		// StringUtils.equalsIgnoreCase returns false for a null attribute, so a session without
		// "enable508features" counts as disabled, as does any value other than a case-insensitive
		// "true".
		boolean enable508 = StringUtils.equalsIgnoreCase((String) session.getAttribute("enable508features"), Boolean.TRUE.toString());
		if(!enable508)
			removeAccessible();
		
		//Set the background to white.
		IWidgetSettings settings = new WhiteSettings();
		parent.setBackground(settings.getColor("Composite.Background"));
		
		//Load the form.
		DefaultFormContainer parentContainer = new DefaultFormContainer();
		eaa = new GrouperConfigPdpmArea();
		// The area must be in the container before the page is built, because
		// formPage.createControl lays out whatever forms the container holds.
		parentContainer.addForm(eaa);
		DefaultFormPage formPage = new DefaultFormPage(parentContainer);
		
		formPage.setTitle(title);
		formPage.createControl(parent);
		
		/* START - Setting up part listener */
		partListener = new GrouperConfigPartListener("com.eldano.jraven.grouper.ui.editors.grouperPdpmEditor",
													 "cart.admin.accessible.actionset",
													 this,
													 this.session);
		// The listener is added to the page, so it stays there until dispose removes it.
		getSite().getPage().addPartListener(partListener);
		/* END - Setting up part listener */
		
		/* START - Retrieve the whole screen a type of AbstractGrouperConfigForm */
		this.grouperForm = eaa.getGrouperForm();
		// The listeners in the events package reach this editor through getGrouperEditor() on the
		// form, so this link must exist before any of them fires.
		this.grouperForm.setGrouperEditor(this);
		/* END - Retrieve the whole screen a type of AbstractGrouperConfigForm */
		
		List<?> fields = grouperForm.getFields();
		// The list is raw, so each entry is type-checked. Only Combo and DateFieldEditor entries
		// get pecl, and disposed widgets and date editors without a text field are passed over.
		for (Object o : fields)
		{
			if(o instanceof Combo)
			{
				Combo c = (Combo)o;
				if(!c.isDisposed())
					c.addModifyListener(pecl);
			}
			
			if(o instanceof DateFieldEditor)
			{
				DateFieldEditor dfe = (DateFieldEditor)o;
				if(dfe.getTextField()!=null && !dfe.getTextField().isDisposed())
					dfe.getTextField().addModifyListener(pecl);
			}
		}
	}
	
	@Override
	public void dispose()
	{
		// The null check covers an editor disposed before createPartControl reached the listener
		// registration.
		if (partListener != null)
			getSite().getPage().removePartListener(partListener);
		super.dispose();
	}
	
	@Override
	public void accessiblePopup()
	{
		// The dialog is parented on this editor's shell, so it is modal to the editor window.
		MessageDialog.openInformation(getSite().getShell(), 
									  Messages.GrouperPdpmEditor_accessibility_MessageDialog_title, 
									  Messages.GrouperPdpmEditor_accessibility_MessageDialog_description);
	}
	
}
