package com.eldano.jraven.topic.ui.edit.editors.events;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.brinorel.cart.topic.ui.edit.editors.AbstractionEditor;

/**
 * Implementation of SelectionListener that responds to user interaction
 * with the delete pushbutton of the abstraction search. 
 */
public class AbstractionSearchDeleteButtonSelectionListener extends SelectionAdapter {
	
    // subject of this listener
    private AbstractionEditor ae = null;

    /**
     * Must equal the Integer stored as the delete button's data. Any other value does nothing.
     */
    public static final int DELETE_ABS = 1;
       
    /**
     * Constructor
     * @param absEd {@link AbstractionEditor}
     */
    public AbstractionSearchDeleteButtonSelectionListener(AbstractionEditor absEd) {
        super();
        this.ae = absEd;
    }

    // (non-Javadoc)
    // @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
    public void widgetSelected(SelectionEvent event) {
        final Button b = (Button)event.widget;
        // The button's data must be an Integer, or the cast throws.
        switch(((Integer)b.getData()).intValue()) {
            case DELETE_ABS:
                ae.deleteAbstractions();
                break;
        }
        
    }
}
