package MDS3.beelucid;

/**
 * Stand-in for the error object of the validation library's runtime (outside code that can't be had):
 * holds the text of the last failure inside the library.
 */
public class Err {

	/** The text of the last failure, shown by the callers in their catch blocks. */
	public static String Description = "";
}
