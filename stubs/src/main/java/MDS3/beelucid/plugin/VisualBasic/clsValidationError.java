package MDS3.beelucid.plugin.VisualBasic;

/**
 * Stand-in for one finding of the MDS validation library (outside code that can't be had).
 */
public class clsValidationError {

	/** "ERROR" or "WARNING". */
	public String Type;

	/** The item the finding is about. */
	public String itemID;

	/** The value the item holds. */
	public String itemvalue;

	/** The number of the check that failed. */
	public String id;

	/** What was found. */
	public String Text;

	/**
	 * @param type "ERROR" or "WARNING"
	 * @param item the item
	 * @param value its value
	 * @param checkId the number of the check
	 * @param text what was found
	 */
	public clsValidationError(String type, String item, String value, String checkId, String text) {
		Type = type;
		itemID = item;
		itemvalue = value;
		id = checkId;
		Text = text;
	}
}
