package com.eldano.jraven.datatransfer.ui.editors.mds2;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Input with no resource. Each export action keeps one instance, so the MDS 3.0 and the MDS 2.0
 * export editors, which both take this input, are told apart by identity.
 */
public class ExportEditorInput implements IEditorInput
{

    public boolean exists()
    {
        // Returning false keeps this input out of the recently opened list.
        return false;
    }

    public ImageDescriptor getImageDescriptor()
    {
        return null;
    }

    public String getName()
    {
        return "Export Assessments";
    }

    public IPersistableElement getPersistable()
    {
        // With a null persistable the workbench cannot save this input, so the editor is not
        // restored in a later session.
        return null;
    }

    public String getToolTipText()
    {
        return "Export Assessments";
    }

    public <T> T getAdapter(Class<T> adapter)
    {
        // No adapters are offered; every getAdapter request gets null.
        return null;
    }

}
