/*
 * Holds one Grouper2Form inside a form container, returns it through getGrouperForm, and drops the
 * reference before the container itself is disposed.
 */
package com.eldano.grouper.ui.editors;

import org.brinorel.qms.ui.forms.DefaultFormContainer;

public class Grouper2Area extends DefaultFormContainer {
    private Grouper2Form form;

    public Grouper2Area() {
        form = new Grouper2Form();
        addForm(form);
    }

    public Grouper2Form getGrouperForm() {

        return form;
    }

    public void dispose() {
        form = null;
        super.dispose();
    }
}
