package org.brinorel.qms.topic.ui.forms.editors;

/**
 * The value of a two-column check box list for a question; it is held as that of a
 * {@link ListValueAdapter}.
 */
public class ListValueAdapter2d extends ListValueAdapter {
}
