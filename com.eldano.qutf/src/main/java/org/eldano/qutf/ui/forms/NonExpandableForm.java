package org.eldano.qutf.ui.forms;

import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.brinorel.qms.ui.forms.ExpandableForm;

/**
 * A form shown in a section with a heading that always stays unfolded.
 */
public class NonExpandableForm extends ExpandableForm {

	@Override
	protected int getSectionStyle() {
		// Without TWISTIE or TREE_NODE the section has no toggle, and EXPANDED shows its body from
		// the start.
		return ExpandableComposite.TITLE_BAR | ExpandableComposite.EXPANDED;
	}
}
