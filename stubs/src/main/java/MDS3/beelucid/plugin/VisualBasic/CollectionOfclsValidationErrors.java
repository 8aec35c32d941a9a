package MDS3.beelucid.plugin.VisualBasic;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the MDS 3.0 validation library's list of findings (outside code that can't be had).
 * Items are numbered from 1 to Count(), as the callers read them.
 */
public class CollectionOfclsValidationErrors {

	private final List<clsValidationError> items = new ArrayList<clsValidationError>();

	/**
	 * @param error the finding to add
	 */
	public void Add(clsValidationError error) {
		items.add(error);
	}

	/**
	 * @return the number of findings
	 */
	public int Count() {
		return items.size();
	}

	/**
	 * @param index 1 to Count()
	 * @return the finding
	 */
	public clsValidationError get_Item(int index) {
		return items.get(index - 1);
	}
}
