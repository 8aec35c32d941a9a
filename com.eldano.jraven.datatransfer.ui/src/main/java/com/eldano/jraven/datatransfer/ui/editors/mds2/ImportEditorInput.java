/*
 * Editor input with no resource for the MDS 2.0 import screen, whose name and tooltip both name
 * that import.
 */
package com.eldano.jraven.datatransfer.ui.editors.mds2;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class ImportEditorInput implements IEditorInput
{

    public boolean equals(Object obj)
    {
        // Any ImportEditorInput of this package matches, so the workbench reuses the open editor.
        return (obj instanceof ImportEditorInput);
    }

    /**
     * One constant for every instance, keeping hashCode in line with equals, which treats all
     * instances as equal.
     */
    public int hashCode()
    {
        return ImportEditorInput.class.hashCode();
    }

    /**
     * No file or other resource backs this input.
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
        return "Import MDS 2.0 Assessments";
    }

    public IPersistableElement getPersistable()
    {
        return null;
    }

    public String getToolTipText()
    {
        return "Import MDS 2.0 Assessments";
    }

    public <T> T getAdapter(Class<T> adapter)
    {
        return null;
    }

}
