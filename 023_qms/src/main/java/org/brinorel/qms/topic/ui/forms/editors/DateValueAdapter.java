package org.brinorel.qms.topic.ui.forms.editors;

/**
 * The value of a date editor: the date as entered, MM-dd-yyyy, or "" when none is; with a date
 * question as its model object it is the answer of that question.
 */
public class DateValueAdapter extends FormEditorValueAdapter {
}
