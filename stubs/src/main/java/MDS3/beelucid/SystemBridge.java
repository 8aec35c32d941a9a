package MDS3.beelucid;

/**
 * Stand-in for the message box of the validation library's runtime (outside code that can't be had).
 * The callers use it from worker threads too, so it writes the message to the error stream.
 */
public class SystemBridge {

	/**
	 * Reports a message.
	 *
	 * @param message the text to report
	 */
	public static void MsgBox(String message) {
		System.err.println(message);
	}
}
