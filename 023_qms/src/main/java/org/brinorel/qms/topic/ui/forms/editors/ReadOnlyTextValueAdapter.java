package org.brinorel.qms.topic.ui.forms.editors;

/**
 * The value of a check box list question shown to a user who may only read it.
 */
public class ReadOnlyTextValueAdapter extends ListValueAdapter {
}
