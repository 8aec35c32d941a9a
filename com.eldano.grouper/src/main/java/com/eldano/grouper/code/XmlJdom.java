/*
 * Builds JDOM documents of named numeric values for custom sets and writes them to the database
 * through CmiSetUtil. saveChanges checks every row of an SWT table, with the name in column 0 and
 * the value in column 1, before it builds a document and updates the XML of an existing set.
 * createCMI creates a new set. It reads value names from a classpath text resource and takes each
 * value from an uploaded XML source via XmlW3c, or uses zero when starting from scratch. It then
 * saves a GrouperSet row plus a GrouperConfig2 or GrouperConfig row under one fresh id, and stores
 * the document.
 */
package com.eldano.grouper.code;

import com.eldano.grouper.util.CmiSetUtil;
import com.eldano.importexport.code.IO;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.brinorel.cart.dao.GrouperConfig2DAO;
import org.brinorel.cart.dao.GrouperConfigDAO;
import org.brinorel.cart.dao.GrouperSetDAO;
import org.brinorel.cart.dao.ProviderDAO;
import org.brinorel.cart.dao.dt.GrouperConfig;
import org.brinorel.cart.dao.dt.GrouperConfig2;
import org.brinorel.cart.dao.dt.GrouperSet;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.qms.expression.engine.utils.NumberUtils;
import org.brinorel.qms.hibernate.dao.CriteriaQuery;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.ProjectUtils;
import org.jdom.Document;
import org.jdom.Element;

public class XmlJdom {
	
	/**
	 * Returns a status code the caller must interpret: 2 for a blank value, 3 for a non-numeric
	 * value, 1 for a value above 9999.9999, and 9 once the XML is updated. Checking stops at the
	 * first bad row, so a blank in row 0 returns 2 even if a later row is too large. Any failure
	 * after the checks is rethrown as a plain Exception whose message is the stack trace text.
	 */
	public static int saveChanges(String cmiUUID, Table tab, String txtDesc, Shell shell) throws Exception {
		MessageBox mb = new MessageBox(shell, SWT.ICON_INFORMATION);
		double nine = 9999.9999;
		try {
			for (Integer i = 0; i<tab.getItemCount(); i++){
			      TableItem item = tab.getItem(i);
			      if (item.getText(1).length()<=0) {
			    	  return 2;
			      }
			      if (!NumberUtils.isNumeric(item.getText(1))) {
			    	  return 3;
			      }
			      // Upper limit check; for example "10000" parses to 10000.0, which is above
			      // 9999.9999, so the method returns 1.
			      if (Double.parseDouble(item.getText(1)) > nine) {
			    	  return 1;
			      }
			}
			// Look up the set's name
			GrouperSetDAO gsDAO = new GrouperSetDAO();
			GrouperSet gs =  gsDAO.find(cmiUUID);
			String name = gs.getSetName();
			mb.setMessage(name);
			String outFile = ProjectUtils.getWorkspacePath()+cmiUUID+".xml";
			IO.deleteFile(outFile);
			// Create a new XML document
			Element root = new Element(name.replace(" ", "_"));
			Document doc = new Document(root);
			// Save the description
			Element descEl = new Element("DESC");
			// Carriage returns and line feeds are removed, so a multi-line description is stored
			// as one line of element text.
			descEl.setText(txtDesc.replace("\r", "").replace("\n", ""));
			root.addContent(descEl);
			// Save the values
			for (Integer i = 0; i<tab.getItemCount(); i++){
			      TableItem item = tab.getItem(i);
			      // Column 0 becomes the element name and column 1 its text, so each row name must
			      // be a legal XML element name.
			      Element element = new Element(item.getText(0));
			      element.setText(item.getText(1));
			      root.addContent(element);
			}
			// Store the doc in the database
			CmiSetUtil.updateCMIXMLinDatabase(cmiUUID, doc);
		} catch (Exception e) {
			ByteArrayOutputStream baos = DataModelUtil.printStackTrace(e);
			throw new Exception(baos.toString());
		}
		return 9;
	}
	
	/**
	 * Returns true when the set and its configuration are saved, and false when the name is taken
	 * or any step throws; in both failure cases an error dialog is shown first. startDT and endDT
	 * must be in yyyy-MM-dd form, since a parse failure lands in the catch. is2 chooses the
	 * GrouperConfig2 table, and rehab is stored only on the GrouperConfig path.
	 */
	public static boolean createCMI(String rural, String urban, String version, String set, String facility, String settingsType, String CMI, String model, String startDT, String endDT, String calc, Shell shell, InputStream source, String name, String desc, String group, boolean scratch, boolean is2, 
			String mdsVer, String logic, String rehab) throws Exception {
		ProviderDAO pDAO = new ProviderDAO();
		CriteriaQuery q = new CriteriaQuery();
		q.add(new Criterion[]{Restrictions.eq("facilityId", facility)});
		List<Provider> pList = pDAO.find(q);
		String facUUID = "";
		// Takes the provider id for the facility; if several providers match, the last one wins,
		// and if none match, facUUID stays empty.
		for (Iterator i = pList.iterator(); i.hasNext();) {
			Provider p = (Provider) i.next();
			facUUID = p.getId();
		}
		// Stripping the hyphens turns the 36-character random UUID into a 32-character id, which
		// the set, its config row and its XML all share.
		String thisUUID = StringUtils.replace(UUID.randomUUID().toString(), "-", "");
		boolean success = true;
		MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR);
		try {
			// Obtain the RUG value names
			BufferedReader rugBR = new BufferedReader(new InputStreamReader(Grouper.class.getResourceAsStream("/rugValues_"+version+".txt")));
			// Logic "5.12", in any case, replaces the version-based name list with a fixed
			// resource.
			if (logic.equalsIgnoreCase("5.12")) {
				rugBR = new BufferedReader(new InputStreamReader(Grouper.class.getResourceAsStream("/rugValues_III_512.txt")));
			}
			String rugLine = "";
			// Parse the source document
			XmlW3c.docBuilderFactory = DocumentBuilderFactory.newInstance();
			XmlW3c.docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			XmlW3c.docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			XmlW3c.docBuilderFactory.setExpandEntityReferences(false);
			XmlW3c.docBuilder = XmlW3c.docBuilderFactory.newDocumentBuilder();
			XmlW3c.doc = XmlW3c.docBuilder.parse(source);
			
			// Create a new XML document
			Element root = new Element(name.replace(" ", "_"));
			Document doc = new Document(root);
			// Save the description
			Element descEl = new Element("DESC");
			descEl.setText(desc);
			root.addContent(descEl);
			// Save the values
			while((rugLine = rugBR.readLine()) != null) {
				Element rugElement = new Element(rugLine);
				if (scratch) {
					rugElement.setText("0.00");
					root.addContent(rugElement);
				} else {
					rugElement.setText(XmlW3c.cmi_getTag(rugLine));
					root.addContent(rugElement);
				}
			}

			// Check if the name already exists in the database
			String nameExists = "";
			GrouperSetDAO gsDAO = new GrouperSetDAO();
			q = new CriteriaQuery();
			q.add(new Criterion[]{Restrictions.eq("setName", name)});
			List<GrouperSet> gsList = gsDAO.find(q);
			for (Iterator<GrouperSet> i = gsList.iterator(); i.hasNext();) {
				GrouperSet gs = i.next();
				nameExists = gs.getSetName();
			}
			// An empty nameExists means the query found no set whose name equals the requested
			// one.
			if (nameExists.equalsIgnoreCase("")) {
				GrouperSet gs = new GrouperSet();
				gs.setId(thisUUID);
				gs.setSetName(name);
				gs.setGrp(group);
				gsDAO.save(gs);
				// Put the record in the database
				if (is2) {
					GrouperConfig2DAO gc2DAO = new GrouperConfig2DAO();
					GrouperConfig2 gc2 = new GrouperConfig2();
					gc2.setId(thisUUID);
					gc2.setLogic(logic);
					gc2.setMdsVer(mdsVer);
					gc2.setSettingsType(settingsType);
					gc2.setFacId(facUUID);
					gc2.setStartDate(new SimpleDateFormat("yyyy-MM-dd").parse(startDT));
					gc2.setEndDate(new SimpleDateFormat("yyyy-MM-dd").parse(endDT));
					gc2.setCalc(calc);
					// For example, set "A" and name "East" give the label "A - (Custom) East".
					gc2.setCmi(set+" - (Custom) "+name);
					gc2.setRugVersion(version);
					gc2.setModel(group+" Group");
					gc2.setInternal("0");
					gc2.setSetName(set);
					gc2.setUserCreated("1");
					gc2.setRural(rural);
					gc2.setUrban(urban);
					gc2.setInUse("0");
					gc2DAO.save(gc2);
				} else {
					GrouperConfigDAO gcDAO = new GrouperConfigDAO();
					GrouperConfig gc = new GrouperConfig();
					gc.setId(thisUUID);
					gc.setLogic(logic);
					gc.setMdsVer(mdsVer);
					gc.setSettingsType(settingsType);
					gc.setFacId(facUUID);
					gc.setStartDate(new SimpleDateFormat("yyyy-MM-dd").parse(startDT));
					gc.setEndDate(new SimpleDateFormat("yyyy-MM-dd").parse(endDT));
					gc.setCalc(calc);
					gc.setCmi(set+" - (Custom) "+name);
					gc.setRugVersion(version);
					gc.setModel(group+" Group");
					gc.setInternal("0");
					gc.setSetName(set);
					gc.setUserCreated("1");
					gc.setRural(rural);
					gc.setUrban(urban);
					gc.setInUse("0");
					gc.setMcare(rehab);
					gcDAO.save(gc);
				}
			} else {
				messageBox.setText("Error");
				messageBox.setMessage("A custom set with that name already exists.  Please choose a unique name for the new set.");
				messageBox.open();
				success = false;
			}

			// Store the doc in the database
			CmiSetUtil.putCMIXMLinDatabase(thisUUID, doc);
		} catch (Exception e) {
			String msg = "The custom set could not be saved.  Try using a name that is alpha-numeric " +
			"(letters and numbers only.)  The set name also cannot start with a number.";
			// A name that starts with a digit gets the message that names that rule first.
			if (name.startsWith("0") || name.startsWith("1") || 
					name.startsWith("2")  || name.startsWith("3") || 
					name.startsWith("4") || name.startsWith("5") || 
					name.startsWith("6")  || name.startsWith("7") || 
					name.startsWith("8") || name.startsWith("9")) {
				msg = "The custom set could not be saved.  The set name cannot start with a number.  " +
						"Try using a name that is alpha-numeric " +
						"(letters and numbers only.) ";
			}
			messageBox.setText("Error");
			messageBox.setMessage(msg);
			messageBox.open();
			LogUtils.log("Database error", XmlJdom.class.getPackage().getName(), e);
			return false;
		}
		return success;
	}
}
