/*
 * Stateless input for the grouper configuration editor: any two instances are equal and share one
 * hash code, so the workbench treats them as the same input. It gives no image, persistable or
 * adapter, and reports that it does not exist.
 */
package com.eldano.grouper.ui.editors;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class GrouperEditorInput implements IEditorInput
{

    public GrouperEditorInput()
    {
    }

    public boolean equals(Object obj)
    {
        return (obj instanceof GrouperEditorInput);
    }

    public int hashCode()
    {
        // All instances are equal, so they share one hash code.
        return GrouperEditorInput.class.hashCode();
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
