package org.brinorel.qms.ui.model.attribute.editor;

/**
 * One choice of a check box list: its name, whether it is ticked and whether it was marked not
 * assessed.
 */
public class ChoiceLight {

	private final String name;
	private boolean selected;
	private boolean notAssessed;

	/**
	 * @param name the name of the choice
	 */
	public ChoiceLight(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isNotAssessed() {
		return notAssessed;
	}

	public void setNotAssessed(boolean notAssessed) {
		this.notAssessed = notAssessed;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ChoiceLight)) {
			return false;
		}
		ChoiceLight other = (ChoiceLight) obj;
		// All three fields count, so DefaultValueAdapter treats a change of grey state alone as a
		// change.
		return (name == null ? other.name == null : name.equals(other.name)) && selected == other.selected
				&& notAssessed == other.notAssessed;
	}

	@Override
	public int hashCode() {
		// This agrees with equals: the name hash times 4, plus 2 for selected and 1 for not
		// assessed. Name "a" (hash 97), selected and not assessed, gives 388 + 2 + 1 = 391.
		return (name == null ? 0 : name.hashCode()) * 4 + (selected ? 2 : 0) + (notAssessed ? 1 : 0);
	}
}
