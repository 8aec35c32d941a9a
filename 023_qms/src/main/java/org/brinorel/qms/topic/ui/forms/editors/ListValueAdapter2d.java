package org.brinorel.qms.topic.ui.forms.editors;

/**
 * The value of a two-state check box list question ({@link org.brinorel.qms.datamodel.Display#LIST2D}).
 */
public class ListValueAdapter2d extends ListValueAdapter {
}
