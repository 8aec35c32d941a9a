/*
 * Supplies status labels by asserting the element is non-null and then returning JFace's default
 * text, which is the element's toString result.
 */
package com.eldano.jraven.topic.ui.edit.editors.providers;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.LabelProvider;

public class AbstractionStatusLabelProvider extends LabelProvider {

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
     */
    @Override
    public String getText(Object element) {
        
        Assert.isNotNull(element);
        
        return super.getText(element);
    }

}
