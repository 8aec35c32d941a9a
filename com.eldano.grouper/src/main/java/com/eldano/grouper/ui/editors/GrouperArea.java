/*
 * Holds one GrouperForm inside a form container, returns it through getGrouperForm, and drops the
 * reference before the container itself is disposed.
 */
package com.eldano.grouper.ui.editors;

import org.brinorel.qms.ui.forms.DefaultFormContainer;

public class GrouperArea extends DefaultFormContainer {
    private GrouperForm form;

    public GrouperArea() {
        form = new GrouperForm();
        addForm(form);
    }

    public GrouperForm getGrouperForm() {
        return form;
    }

    public void dispose() {
        form = null;
        super.dispose();
    }
}
