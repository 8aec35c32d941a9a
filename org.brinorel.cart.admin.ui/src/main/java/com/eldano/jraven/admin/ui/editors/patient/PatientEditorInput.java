package com.eldano.jraven.admin.ui.editors.patient;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Input with no resource: the editor shows the Residents of the database. Its action keeps one instance, so the workbench
 * brings the open editor back instead of opening a second one.
 */
public class PatientEditorInput implements IEditorInput
{

    /**
     * Returns false because there is no backing resource. The class does not override equals, so
     * inputs match only by identity.
     */
    public boolean exists()
    {
        return false;
    }

    public ImageDescriptor getImageDescriptor()
    {
        return null;
    }

    public String getName()
    {
        return "Residents";
    }

    /**
     * Returns null, so the workbench does not persist this editor's input between sessions.
     */
    public IPersistableElement getPersistable()
    {
        return null;
    }

    public String getToolTipText()
    {
        return "Residents";
    }

    public <T> T getAdapter(Class<T> adapter)
    {
        return null;
    }

}
