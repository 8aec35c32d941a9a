package com.eldano.jraven.topic.ui.edit.editors.events;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.brinorel.cart.topic.ui.edit.editors.AbstractionEditor;

/**
 * Implementation of SelectionListener that responds to user interaction
 * with the edit pushbutton of the abstraction search. 
 */
public class AbstractionSearchEditButtonSelectionListener extends SelectionAdapter {
	
    // subject of this listener
    private AbstractionEditor assessmentEditor = null;

    /**
     * Matches the Integer data on the edit button; DELETE_ABS uses 1.
     */
    public static final int EDIT_ABS = 0;
       
    /**
     * Constructor
     * @param absEd {@link AbstractionEditor}
     */
    public AbstractionSearchEditButtonSelectionListener(AbstractionEditor absEd) {
        super();
        this.assessmentEditor = absEd;
    }

    // (non-Javadoc)
    // @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
    public void widgetSelected(SelectionEvent event) {
        final Button b = (Button)event.widget;
        // The button's data must be an Integer. Values other than EDIT_ABS do nothing.
        switch(((Integer)b.getData()).intValue()) {
            case EDIT_ABS:
                // launch the editor or viewer for the selected abstraction
                assessmentEditor.launchAbstraction();
                break;
        }
        
    }
}
