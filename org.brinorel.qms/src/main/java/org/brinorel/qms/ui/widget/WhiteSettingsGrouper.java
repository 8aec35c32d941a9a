package org.brinorel.qms.ui.widget;

/**
 * The white look of the grouper forms.
 */
public class WhiteSettingsGrouper extends WhiteSettings {
}
