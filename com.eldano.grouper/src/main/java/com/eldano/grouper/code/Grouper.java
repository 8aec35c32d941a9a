package com.eldano.grouper.code;

import com.eldano.grouper.util.CmiSetUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.ProjectUtils;
import org.jdom.Document;
import org.jdom.Element;

public class Grouper {

	public static void matchComboItem(String text, Combo cmb) {	//selects the first combo item equal to the text, ignoring case
		for(int i=0;i<cmb.getItemCount();i++) {

			if(cmb.getItem(i).toString().equalsIgnoreCase(text)) {
				cmb.select(i);
				break;
			}
		}
	}
	
	/**
	 * Removes every item equal to text, ignoring case; i is stepped back after each removal so the
	 * item that shifts into slot i is also checked.
	 */
	public static void removeComboItem(String text, Combo cmb) {
		
		for(int i=0;i<cmb.getItemCount();i++) {

			if(cmb.getItem(i).toString().equalsIgnoreCase(text)) {
				cmb.remove(i);
				i--;
			}
		}
		// If the visible text is now blank or only spaces, the first item is selected so the combo
		// never shows nothing.
		if(cmb.getText().replace(" ","").length()==0) {
			cmb.select(0);
		}
	}

	/**
	 * Substring match is case sensitive, unlike matchComboItem; the first hit wins.
	 */
	public static void matchComboItem_contains(String text, Combo cmb) {	//matches if the text is similar to the string in the combo
			for(int i=0;i<cmb.getItemCount();i++) {
				
				if(cmb.getItem(i).toString().contains(text)) {
					cmb.select(i);
					break;
				}
			}
		}
	
	/**
	 * Clears the table and refills it from the set's XML, returning the DESC text. With file false
	 * the XML comes from the classpath; with file true it comes from the database cache, falling
	 * back to the workspace file, which is then stored back to the cache.
	 */
	public  static String loadCMISet_desc(String setName, Table tab, Shell shell, boolean file) {
		InputStream cmiType = null;
		MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR);
		
		String description="";
		
		tab.removeAll();
		
		try {
			if(!file) {
				cmiType = CMI.class.getResourceAsStream("/"+setName+".xml");
			}
			Document doc = null;

			if(file) {
				doc = CmiSetUtil.getCMIXMLfromDatabase(setName); //load document that is in database
			}
			
			// With file false, doc is always null here, so the classpath stream is always parsed.
			if(doc == null) { //some kind of error or it is not initially stored
				if(file)
					cmiType = new FileInputStream(ProjectUtils.getWorkspacePath()+setName+".xml");
				doc = CmiSetUtil.createJDOMDocument(cmiType);
				if(file)
					CmiSetUtil.putCMIXMLinDatabase(setName, doc); //to make the file cached.
			}

			Element rootNode = doc.getRootElement();
			
			@SuppressWarnings("unchecked")
			List<Object> elements = (List<Object>) rootNode.getContent();

			// DESC holds the description, every other element becomes a table row
			for (Object question_object : elements) {
				if (question_object instanceof Element) {
					Element question_element = (Element) question_object;
					
					if(question_element.getName().equalsIgnoreCase("DESC")) {
						description = question_element.getValue();
					}else {
						TableItem item = new TableItem(tab, SWT.NONE);
						item.setText(0, question_element.getName());
						item.setText(1, question_element.getValue());
					}
				}
			}
			return description;
		} catch (Exception e) {
			LogUtils.log("Error reading xml file", "ERROR", e);
			messageBox.setMessage(e.toString());
			messageBox.open();
		}	
		
		return description;
	}
	
}
