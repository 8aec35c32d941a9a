package MDS3.beelucid.plugin.VisualBasic;

/**
 * Stand-in for the MDS 2.0 validation library's list of findings (outside code that can't be had).
 */
public class CollectionOfclsMDS2ValidationErrors extends CollectionOfclsValidationErrors {
}
