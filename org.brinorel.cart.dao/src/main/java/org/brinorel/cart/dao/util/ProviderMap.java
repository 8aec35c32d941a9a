/*
 * Maps between the Facility questionnaire model, the Provider POJO and the GUI editors.
 * loadSearchArea must run first: it matches each question by case-insensitive name to a
 * ProviderMetaData entry, builds search criteria, and fills the static tables of short
 * descriptions and combo and checkbox codes. getDesc and refreshGUIWithSavedData then turn stored
 * Provider values into descriptions through reflection on getters. collectUserEnteredData turns
 * editor values back into codes and calls the matching setters. The tables are static, so every
 * caller shares them.
 */
package org.brinorel.cart.dao.util;

import static com.eldano.jraven.dao.metadata.ProviderMetaData.formFieldNames;
import static com.eldano.jraven.dao.metadata.ProviderMetaData.pojoMethodNames;

import com.eldano.jraven.dao.metadata.ProviderMetaData;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.brinorel.cart.PluginResourceManager;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Category;
import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.project.Project;
import org.brinorel.qms.search.ui.forms.SearchArea;
import org.brinorel.qms.search.util.Operator;
import org.brinorel.qms.search.util.SearchCriteria;
import org.brinorel.qms.ui.model.attribute.adapter.LazyStructuredContentAdapter;
import org.brinorel.qms.ui.model.attribute.adapter.StructuredContentAdapter;
import org.brinorel.qms.ui.model.attribute.editor.PhoneEditor;
import org.brinorel.qms.ui.model.attribute.editor.PhoneFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.ProjectUtils;

/** This class handles mapping the provider table to the GUI.
 */
public class ProviderMap {
	public final static String[] databaseName = {"NAME", "ADDRESS1", "ADDRESS2", "CITY", "STATE_CD", "POSTAL",
			 "TERMINATION_DATE", "FAC_ID", "NPI", "CCN", "STATE_PROVIDER_NUMBER", "PROVIDER_TYPE", "SUBMISSION_REQUIREMENT_TYPE", 
			 "CONTACT", "PHONE", "PHONE_EXT", "AGENT_TAX_ID", "AGENT_NAME", "AGENT_ADDRESS", "AGENT_ZIP", "AGENT_CITY", 
			 "AGENT_STATE", "AGENT_PHONE" };

	/**
	 * Static lookup tables keyed by form field name, or by name:code and name:description;
	 * comboFld and checkBox only mark which fields are combos or checkboxes.
	 */
	private static Properties comboFld = new Properties();
	private static Properties fldDesc = new Properties();
	private static Properties fldValue = new Properties();
	private static Properties checkBox = new Properties();
	private static Properties shortDesc = new Properties();


	public static SearchArea loadSearchArea() {
		SearchArea sa = new SearchArea();
		List<SearchCriteria> searchCriteria = new ArrayList<SearchCriteria>();
		Project p = ProjectUtils.getProject();
		Model model = null;
		EList<org.brinorel.qms.project.Model> m = p.getModel();
		Iterator<org.brinorel.qms.project.Model> iter = m.iterator();
		org.brinorel.qms.project.Model mod = null;
		// Stops at the first model named Facility; if none matches, mod is left at the last model
		// in the list.
		while (iter.hasNext()) {
			mod = iter.next();
			if (mod.getName().equals("Facility")) {
				break;
			}
		}
		PluginResourceManager prm = new PluginResourceManager();
		model = prm.loadModel(mod);



		try {
			EList<Category> el = model.getCategory();
			Iterator<Category> it = el.iterator();
			while (it.hasNext()) {
				Category cat = it.next();
				EList<Question> q = cat.getQuestion();
				Iterator<Question> ques = q.iterator();
				// dbName is reset for each question, so a question with no match is logged and
				// keeps an empty database name.
				String dbName = "";
				while (ques.hasNext()) {
					Question question = ques.next();
					dbName = "";
					String n = question.getName().trim(); 
					// formFieldNames and pojoMethodNames are parallel arrays, so index i links a
					// question name to a Provider property; setting i to the length ends the loop
					// at the first match.
					for (int i=0; i<ProviderMetaData.pojoMethodNames.length; i++) {
						if (n.equalsIgnoreCase(ProviderMetaData.formFieldNames[i])) {
							dbName = ProviderMetaData.pojoMethodNames[i];
							dbName=dbName.substring(0,1).toLowerCase()+dbName.substring(1); //converting first letter of attribute name to lowercase
							i = ProviderMetaData.pojoMethodNames.length;
						}
					}
					
					if (dbName.equals("")) {
						LogUtils.log("Form field: "+n+" does not match up with database","KH");
					}
					
					String sd = question.getShortdescription();
					ProviderMap.setShortDesc(n, sd);
					final Display display = question.getDisplayType();


					EList<Answer> a = question.getAnswer();
					Iterator<Answer> ans = a.iterator();
					// A TreeSet, so each question's answer descriptions are de-duplicated and
					// listed alphabetically.
					Set<String> l = new TreeSet<String>();

					while (ans.hasNext()) {
						Answer answer = ans.next();
						String an = answer.getName().trim();
						String aDesc = answer.getDescription().trim();				
						l.add(aDesc);
						// Display value 2 registers answers as combo codes and value 1 as checkbox
						// codes; other display types keep only the description list.
						if (display.getValue() == 2) {
							ProviderMap.setCombo(n, an, aDesc);
						}
						if (display.getValue() == 1) {
							ProviderMap.setCheckbox(n, an, aDesc);
						}
					}
					// Each question gets its own provider that captures its own answer set,
					// assigned in an instance initializer because anonymous classes have no
					// constructor.
					IStructuredContentProvider scp = new LazyStructuredContentAdapter() {
						private Set<String> answers;
						{
							answers = l;
						}

						@Override
						protected Object[] getElementsRaw(Object inputElement) {
							return answers.toArray();
						}
					};


					// Display 2 gets equality operators over the answer list, 3 gets numeric
					// operators, and every other value gets alphabetic operators with an empty
					// content adapter.
					if (display.getValue() == 2) {
						searchCriteria.add(new SearchCriteria(dbName,
								sd, new Operator[] {Operator.EQ,Operator.NE}, scp,
								new LabelProvider(), 2, n));
					} else if (display.getValue() == 3) {
						searchCriteria.add(new SearchCriteria(dbName,
								sd, Operator.numValues(),
								new StructuredContentAdapter(), null,
								3,n));
					} else {
						searchCriteria.add(new SearchCriteria(dbName,
								sd, Operator.alphaValues(),
								new StructuredContentAdapter(), null,
								4,n));
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log(e.toString(),"KH");
		}

		SearchCriteria[] sc = new SearchCriteria[searchCriteria.size()];
		for (int i=0; i<searchCriteria.size(); i++) {
			sc[i] = searchCriteria.get(i);
		}
		sa.getSearchForm().setSearchCriteria(sc);
		return sa;
	}

	/**
	 * Records both directions: for field F with answer code 1 described as Yes, fldDesc gets
	 * F:1=Yes and fldValue gets F:Yes=1.
	 */
	private static void setCombo(String frmName, String fldVal, String fldDsc) {
		comboFld.setProperty(frmName, "true");
		fldDesc.setProperty(frmName+":"+fldVal, fldDsc.trim());
		fldValue.setProperty(frmName+":"+fldDsc.trim(), fldVal);
	}

	/**
	 * Same two-way mapping as setCombo, but marks the field as a checkbox, so getDesc decodes its
	 * stored values one character at a time.
	 */
	private static void setCheckbox(String frmName, String fldVal, String fldDsc) {
		checkBox.setProperty(frmName, "true");
		fldDesc.setProperty(frmName+":"+fldVal.trim(), fldDsc);
		fldValue.setProperty(frmName+":"+fldDsc.trim(), fldVal);
	}

	private static String getShortDesc(String frmName) {
		return shortDesc.getProperty(frmName, "");
	}

	private static void setShortDesc(String frmName, String desc) {
		shortDesc.setProperty(frmName, desc);
	}

	/**  Based on form field name and the value from database, it returns the description
	 * of the question answer.
	 * 
	 * @param frmName
	 * @param value
	 * @return
	 */
	@SuppressWarnings("all")
	private static Object getDesc(String frmName, Object value) {
		if (value instanceof  Date) {
			if (value == null) return "";
			return new SimpleDateFormat("MM-dd-yyyy").format(value);
		} 

		// Checkbox values are strings of single-character codes: for field F stored as 13, the
		// result is the descriptions of F:1 and F:3 in that order; a null value returns a null
		// array.
		if (checkBox.getProperty(frmName) != null) {
			String temp = (String)value;
			System.out.println(temp);
			String x[] = null;
			if (value == null) return x;
			x = new String[temp.length()];
			for (int j=0; j<temp.length(); j++) {
				x[j] = fldDesc.getProperty(frmName+":"+temp.substring(j,j+1));
				System.out.println(x[j]);
			}

			return x;
		}
		// Plain fields pass through unchanged and combo fields map code to description; null
		// becomes an empty string in both cases.
		if (comboFld.getProperty(frmName) == null) {
			if (value == null) return "";;
			return value;
		} else {
			if (value == null) return "";;
			return fldDesc.getProperty(frmName+":"+value);
		}
	}

	/** Based on form field names and the description passed in, it returns the answer value for
	 * a given question.
	 * 
	 * @param frmName
	 * @param value
	 * @return
	 */
	private static Object getValue(String frmName, Object value) {
		// Reverses getDesc for combo fields: a description maps back to its code, falling back to
		// the description itself when no code is recorded. Dates become MM-dd-yyyy text, and
		// checkbox arrays pass through for the caller to encode.
		if (value instanceof Date) {
			return new SimpleDateFormat("MM-dd-yyyy").format(value);
		} else {
			if (comboFld.getProperty(frmName) == null) {
				return value;
			} else {
				return fldValue.getProperty(frmName+":"+value.toString(), value.toString());
			}
		}
	}

	@SuppressWarnings("all")
	public static Object getDesc(Provider facility, int i, boolean asString) {
		Object result = null;
		Class<Provider> classFacility = Provider.class;
		try {
			// Calls the Provider getter named by pojoMethodNames[i] and decodes the result under
			// the parallel form field name.
			Method worker = classFacility.getMethod("get" + pojoMethodNames[i]);
			Object value = worker.invoke(facility);
			result =  getDesc(formFieldNames[i], value);
			if (result == null) {
				result = "";
			}

			// With asString set, checkbox descriptions are joined by commas, so Yes and No give
			// Yes,No; reflection errors are logged and yield an empty string.
			if (asString && (result instanceof String[])) {
				String[] x = (String[])result;
				String xx = "";
				String sep = "";
				for (int j=0; j<x.length; j++) {
					xx = xx + sep + x[j];
					sep = ",";
				}
				return xx;
			}
		} catch (Exception e) {
			LogUtils.log("ProviderMap.getDesc() - "+e.toString(),"KH");
		}
		if (result == null) {
			result = "";
		}
		return result;
	}

	public static String[] getTableColumnNames() {
		// Column headers come from the short descriptions recorded by loadSearchArea; a field not
		// seen there gets an empty header.
		String[] columns = new String[pojoMethodNames.length];
		for (int i=0; i<pojoMethodNames.length; i++) {
			columns[i] = getShortDesc(formFieldNames[i]);
		}

		return columns;
	}

	public static void collectUserEnteredData(Provider facility, Map<String,PropertyEditor> validationMap) {
		for (int i=0; i<formFieldNames.length; i++) {
			PropertyEditor pe = validationMap.get(formFieldNames[i]);

			Object value = null;
			// Phone editors are read from their field editor's formatted text, and the untouched
			// default value is stored as empty.
			if (pe instanceof PhoneEditor) {
				value = ((PhoneFieldEditor)pe.getFieldEditor(null)).formatStringValue();
				if (PhoneFieldEditor.DEFAULT_VALUE.equals(value.toString())) value="";
			} else {
				value = getValue(formFieldNames[i], pe.getValue());
			}
			// Checkbox editors yield an array of descriptions, which is encoded back into one code
			// string: descriptions for codes 1 and 3 give 13, the reverse of getDesc.
			if (checkBox.getProperty(formFieldNames[i]) != null) {
				String x = "";
				String vals[] = (String[])value;
				for (int j=0; j<vals.length; j++) {
					x = x + fldValue.getProperty(formFieldNames[i]+":"+vals[j]);
				}
				value = x;
			}



			Class<Provider> classFacility = Provider.class;
			Class[] argTypes = new Class[] { String.class };
			Class[] dateType = new Class[] { Date.class };

			try {
				Method worker = null;
				// A0900 and TERM_DT use Date setters. A null value or an empty masked date is
				// stored as null, and any other text is parsed as MM-dd-yyyy. All other fields are
				// stored as strings trimmed by stripToEmpty.
				if (!formFieldNames[i].equals("A0900") && !formFieldNames[i].equals("TERM_DT")) {
					worker = classFacility.getMethod("set" + pojoMethodNames[i], argTypes);
					worker.invoke(facility, StringUtils.stripToEmpty(value.toString()));
				} else {
					worker = classFacility.getMethod("set" + pojoMethodNames[i], dateType);
					Date dt = null;
					if (value!=null && !value.equals("  -  -    ")) {
						dt =new SimpleDateFormat("MM-dd-yyyy").parse(value.toString());
					}
					worker.invoke(facility, dt);
				}
			} catch (Exception e) {
				// A failure on one field is logged and the loop moves on, so the remaining fields
				// are still populated.
				LogUtils.log("Unable to populate provider POJO.", ProviderMap.class.getSimpleName(), e);
			}

		}
	}

	public static void refreshGUIWithSavedData(Provider facility, Map<String,PropertyEditor> validationMap, boolean viewOnly) {
		for (int i=0; i<pojoMethodNames.length; i++) {

			// Values are fetched with asString false, so checkbox editors receive the description
			// array; fields with no editor in the map are skipped, and view-only mode makes each
			// filled editor read-only.
			Object o = getDesc(facility, i, false);
			PropertyEditor pe = validationMap.get(formFieldNames[i]);
			if (pe != null) {
				pe.setValue(o);
				if (viewOnly) {
					pe.getFieldEditor(null).setEditable(false);
				}
			}

		}
	}


}
