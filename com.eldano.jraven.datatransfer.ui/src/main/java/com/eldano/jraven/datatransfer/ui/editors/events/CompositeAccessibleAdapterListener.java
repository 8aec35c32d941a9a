package com.eldano.jraven.datatransfer.ui.editors.events;


import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;

/**
 * {@link AccessibleAdapter} that supplies the accessible name from a
 * message key
 *
 * @deprecated
 *
 */
@Deprecated
public class CompositeAccessibleAdapterListener extends AccessibleAdapter {

    private String key = "";

    /**
     * The key is kept as given, including null, and is looked up only when a name is requested.
     */
    public CompositeAccessibleAdapterListener(String key) {
        this.key = key;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.swt.accessibility.AccessibleAdapter#getName(org.eclipse.swt
     * .accessibility.AccessibleEvent)
     */
    @Override
    public void getName(AccessibleEvent event) {
        // The callers hand in the message already resolved from its key.
        event.result = key;
    }
}
