/*
 * Feeds the abstraction table: the viewer input must be a non-null AbstractionTableModel, and its
 * abstraction array becomes the table rows.
 */
package com.eldano.jraven.topic.ui.edit.editors.providers;

import com.eldano.jraven.topic.ui.edit.editors.AbstractionTableModel;

import org.eclipse.core.runtime.Assert;
import org.brinorel.qms.ui.util.TableViewerModel;

public class AbstractionTableContentProvider extends TableViewerModel {

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
     */
    public Object[] getElements(Object inputElement) {
        Assert.isNotNull(inputElement);
        
        // Any other input type fails here with a ClassCastException.
        return ((AbstractionTableModel)inputElement).getCartAbstractions();
    }

}
