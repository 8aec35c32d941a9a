/*
 * Stateless input for the read-only grouper editor: it reports "Grouper Configuration" as name and
 * tooltip, gives no image, persistable or adapter, and says it does not exist.
 */
package com.eldano.grouper.ui.editors;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class Grouper2EditorInput implements IEditorInput
{

    public Grouper2EditorInput()
    {
    }

    /**
     * Any two instances are equal, so the workbench treats every instance as the same input.
     */
    public boolean equals(Object obj)
    {
        return (obj instanceof Grouper2EditorInput);
    }

    public int hashCode()
    {
        // All instances are equal, so they share one hash code.
        return Grouper2EditorInput.class.hashCode();
    }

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
        return "Grouper Configuration";
    }

    public IPersistableElement getPersistable()
    {
        return null;
    }

    public String getToolTipText()
    {
        return "Grouper Configuration";
    }

    public Object getAdapter(Class adapter)
    {
        return null;
    }

}
