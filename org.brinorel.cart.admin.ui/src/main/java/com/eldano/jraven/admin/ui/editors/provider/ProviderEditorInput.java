package com.eldano.jraven.admin.ui.editors.provider;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Input with no resource: the editor shows the Facilities of the database. Its action keeps one instance, so the workbench
 * brings the open editor back instead of opening a second one.
 */
public class ProviderEditorInput implements IEditorInput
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
        return "Facilities";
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
        return "Facilities";
    }

    public <T> T getAdapter(Class<T> adapter)
    {
        return null;
    }

}
