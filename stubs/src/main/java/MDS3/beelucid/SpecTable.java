package MDS3.beelucid;

import MDS3.beelucid.plugin.VisualBasic.CollectionOfclsValidationErrors;
import MDS3.beelucid.plugin.VisualBasic.clsValidationError;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in part of the MDS 2.0/3.0 validation library (outside code that can't be had): the table of
 * items the stand-in checks and the results file it writes. The table is a resource beside the calling
 * class, one item a line: {@code ITEM#first column#last column#R if required#allowed codes, comma separated}
 * (no codes: any value). For MDS 3.0 items the columns only give the longest value allowed.
 */
public class SpecTable {

	/** One checked item. */
	public static class Item {
		public String name;
		public int first;
		public int last;
		public boolean required;
		public List<String> codes;
	}

	/**
	 * Reads a table.
	 *
	 * @param owner the class beside which the table lies
	 * @param resource its name
	 * @return the items
	 */
	public static List<Item> load(Class<?> owner, String resource) {
		List<Item> items = new ArrayList<Item>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(owner.getResourceAsStream(resource),
				StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.isBlank() || line.startsWith("#")) {
					continue;
				}
				String[] parts = line.split("#", -1);
				Item item = new Item();
				item.name = parts[0];
				item.first = Integer.parseInt(parts[1]);
				item.last = Integer.parseInt(parts[2]);
				item.required = "R".equals(parts[3]);
				item.codes = parts[4].isEmpty() ? List.of() : Arrays.asList(parts[4].split(","));
				items.add(item);
			}
		} catch (Exception e) {
			Err.Description = "Unable to load the data specifications " + resource + ": " + e;
			throw new IllegalStateException(Err.Description, e);
		}
		return items;
	}

	/**
	 * Writes the findings as the results file: one {@code results} element a finding, or one INFO
	 * element when there is none.
	 *
	 * @param errors the findings
	 * @param file the file to write
	 */
	public static void writeResults(CollectionOfclsValidationErrors errors, File file) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("validation");
			doc.appendChild(root);
			if (errors.Count() == 0) {
				errors = new CollectionOfclsValidationErrors();
				errors.Add(new clsValidationError("INFO", "ASSESSMENT", "", "0",
						"No errors were found for this assessment."));
			}
			for (int i = 1; i <= errors.Count(); i++) {
				clsValidationError error = errors.get_Item(i);
				Element results = doc.createElement("results");
				String[][] fields = { { "error_id", error.id }, { "severity", error.Type }, { "text", error.Text },
						{ "item_value", error.itemvalue }, { "item", error.itemID } };
				for (String[] field : fields) {
					Element element = doc.createElement(field[0]);
					element.setTextContent(field[1]);
					results.appendChild(element);
				}
				root.appendChild(results);
			}
			Transformer out = TransformerFactory.newInstance().newTransformer();
			out.setOutputProperty(OutputKeys.INDENT, "yes");
			out.transform(new DOMSource(doc), new StreamResult(file));
		} catch (Exception e) {
			Err.Description = "Unable to write " + file + ": " + e;
			throw new IllegalStateException(Err.Description, e);
		}
	}
}
