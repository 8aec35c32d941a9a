/*
 * Shows a topic's assessment-determination answers as read-only label and text pairs in a
 * four-column group, and keeps those fields current. createAssessmentDeterminationGroup reads the
 * display values and the question list from the topic in the module request. It then builds one
 * field per question and records each field in assDeterMap by question name, and
 * refreshAssessmentDetermination later rewrites those fields through that map. A key listener on
 * every field watches for Alt+J with no other key held and then calls accessiblelPopup. A table
 * label provider formats rule rows for the measures table, and doSave clears the local dirty flag
 * and notifies the parent editor.
 */
package org.brinorel.cart.topic.ui.master.detail;

import com.eldano.jraven.topic.JRAVENTopicRequest;
import com.eldano.qutf.admin.text.birthdate.BirthdateFormat;
import com.eldano.qutf.admin.text.birthdate.BirthdateSubmitCode;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.brinorel.cart.PluginResourceManager;
import org.brinorel.cart.dao.dt.AssessmentDetermination;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.topic.ui.Messages;
import org.brinorel.qms.datamodel.Category;
import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.module.request.IModuleRequest;
import org.brinorel.qms.project.Project;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.topic.Rule;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.ui.util.WidgetToolkit;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.util.PerspectiveUtils;
import org.brinorel.qms.util.ProjectUtils;

public class AssessmentDeterminationViewer extends org.brinorel.qms.topic.ui.editors.AssessmentDeterminationViewer {
	/**
	 * Local dirty flag returned by isDirty; doSave resets it to false.
	 */
	boolean DIRTY = false;
	
	/**
	 * Matches SWT's Alt modifier key code (1 << 16), so Alt is tracked through keyPressed and
	 * keyReleased like an ordinary key.
	 */
	static final int KEY_ALT = 0x10000;
	/**
	 * Key code for the j key; SWT reports letter keys by their lowercase character value.
	 */
	static final int KEY_J = 0x6a;
	static final int KEY_R = 0x72;

	/**
	 * Held-key state for the Alt+J shortcut: set on press, cleared on release, and both reset once
	 * the shortcut fires.
	 */
	private boolean altPressed = false;
	private boolean jPressed = false;
	/**
	 * Decimal key codes of every other key currently held; the shortcut fires only while this list
	 * is empty, and releasing Alt empties it.
	 */
	List<String> keysHit = new ArrayList<String>();
	    
	public AssessmentDeterminationViewer(IEditorPart parent) {
		super(parent);
	}
	
	/**
	 * Lets the superclass save first, then clears the flag and tells the parent editor before
	 * refreshing the view; the parent must be an AbstractionMasterDetailEditor or the cast fails.
	 */
	public void doSave() {
		super.doSave();
		DIRTY = false;
		((AbstractionMasterDetailEditor)parentPart).fireDirtyChange();
		refresh();
	}
	
	public boolean isDirty() {
		return DIRTY;
	}
	
	/**
	 * Maps question name to the read-only field that shows its value;
	 * createAssessmentDetermination fills it and refreshAssessmentDetermination reads it, so
	 * refresh reaches only fields built by this instance.
	 */
	private Map<String, Text> assDeterMap = new HashMap<String, Text>();
	protected Composite createAssessmentDeterminationGroup(IModuleRequest moduleRequest, 
															Composite parent, 
															IWidgetSettings settings) {
		Group group = WidgetToolkit.createGroup(parent, Messages.getString("AssessmentDeterminationViewer.group_label"), 1, 4);
		settings.setupControl(group);
		// Four columns hold two label-and-field pairs per row.
		GridLayout layout = new GridLayout(4, false);
		group.setLayout(layout);
		
		//create data objects
		Map<String, String> assessmentValueMap =  getAssessmentDeterValues(moduleRequest);		
		List<Question> assessmentDeterQuestions = getAssessmentDeterQuestions(moduleRequest);
		// Values are keyed by question code and looked up by question name, so a question with no
		// matching entry gets a null value.
		createAssessmentDetermination(assessmentDeterQuestions, assessmentValueMap, group, settings);
		
		return group;
	}

	/**
	 * Builds the map from question code to display string for the topic, or returns null when the
	 * request carries no topic.
	 */
	protected Map<String, String> getAssessmentDeterValues(IModuleRequest moduleRequest){
		Topic topic = (Topic) ((JRAVENTopicRequest)moduleRequest).getTopicPojo();
		if(topic!=null){
			Map<String, String> valueMap = new HashMap<String, String>();
			Set<AssessmentDetermination> assDeter = topic.getAssessmentDetermination();
			try {
				BirthdateFormat bdFormat = new BirthdateFormat();
				// Birth date under the A0900 code in full-date form; a ParseException just leaves
				// A0900 out of the map.
				valueMap.put("A0900", bdFormat.getDisplayFormattedDateString(topic.getPatient().getBirthDate(), BirthdateSubmitCode.FULL_DATE.getValue()));
			} catch (ParseException e) {
				//No answer for A0900. Do nothing
			}
			valueMap.put("DischargeDate", "");
			// Abstraction date as a two-digit month, a two-digit day and a four-digit year joined
			// by hyphens.
			valueMap.put("ASMNTDT", new SimpleDateFormat("MM-dd-yyyy").format(topic.getAbstractionDate()).toString());
			valueMap.put("TOPIC", topic.getName());
			valueMap.put("TOPIC_X0800", topic.getCorrectionNumber());
			// Determinations go in after the fixed entries, so one with the same question code
			// replaces the fixed value; with no determinations the fixed entries alone are
			// returned.
			if(assDeter!=null){
				String qc = null, value = null;
				for(AssessmentDetermination ad : assDeter){
					qc = ad.getQuestionCode();
					value = ad.getDescription();
					valueMap.put(qc, value);
				}
				return valueMap;
			}else{
				return valueMap;
			}	
		}
		return null;
	}
	
	/**
	 * Returns the questions of the project's assessment-determination data model that are not
	 * display text, in category order, or null when the request carries no topic.
	 */
	protected List<Question> getAssessmentDeterQuestions(IModuleRequest moduleRequest){	
		Topic topic = (Topic) ((JRAVENTopicRequest)moduleRequest).getTopicPojo();
		if(topic!=null){
			Project p = ProjectUtils.getProject();
			Model model = null;
			EList<org.brinorel.qms.project.Model> m = p.getModel();
			Iterator<org.brinorel.qms.project.Model> iter = m.iterator();
			org.brinorel.qms.project.Model mod = null;
			String assessmentXML = "";
			Provider currentProvider = (Provider) topic.getPatient().getProvider();
			// Provider type "2" asks DataModelUtil for the model name with the extra true flag;
			// every other type uses the plain name for the topic version.
			if (currentProvider.getProviderType().equals("2")) {
				assessmentXML = DataModelUtil.getAssessmentDeterminationXMLName(topic.getVersion(), true);
			}
			else {
				assessmentXML = DataModelUtil.getAssessmentDeterminationXMLName(topic.getVersion());
			}
			// Stops at the first project model whose name equals the chosen XML name, and that
			// model is then loaded.
			while(iter.hasNext()){
				mod = iter.next();
				if(mod.getName().equals(assessmentXML)){
					break;
				}
			}
			PluginResourceManager prm = new PluginResourceManager();
			model = prm.loadModel(mod);
			//here we need to get the list of questions from the datamodel,
			//skipping display-text questions
			List<Question> assessmentDeterList = new ArrayList<Question>();
			// Any exception while walking the categories is printed and the questions gathered so
			// far are returned; a null model yields an empty list.
			try{
				if(model!=null){
					for(Category cat: model.getCategory()){
						for(Question q : cat.getQuestion()){
							if(Display.DISPLAYTEXT != q.getDisplayType()){
								assessmentDeterList.add(q);
							}						
						}
					}
					return assessmentDeterList;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return assessmentDeterList;
		
		}
		return null;
	}
	
	/**
	 * For each question in list order, adds a label and a read-only text field, registers the
	 * field in assDeterMap and attaches the shortcut key listener.
	 */
	protected void createAssessmentDetermination(List<Question> questions, 
												 Map<String, String> values, 
												 Composite parent, 
												 IWidgetSettings settings) {
		for(Question question : questions){
			String label = question.getDescription();
			String value = values.get(question.getName());
			Label lb = WidgetToolkit.createLabel(parent, label);
			settings.setupControl(lb);
			Text text = WidgetToolkit.createTextField(parent, 0, 
													  value, 0, 
													  null, 0);
			settings.setupControl(text);
			text.setEditable(false);
			// A fixed size of 170 by 15 pixels keeps the fields uniform across the grid.
			text.setLayoutData(new GridData(170, 15));
			assDeterMap.put(question.getName(), text);
			text.addKeyListener(keyListener);
		}
		// pad out grid to even number.
		if (questions.size() > 0 && questions.size() % 2 == 1) {
			// An odd question count leaves the last row half filled, and two empty labels complete
			// it; for example, 5 questions give 10 cells, and 2 blanks make 3 full rows of 4.
			settings.setupControl(WidgetToolkit.createLabel(parent, ""));
			settings.setupControl(WidgetToolkit.createLabel(parent, ""));
		}
	}

	/*
	 * Updates the displayed values with the codes that have been assigned,
	 * and clears the values of the codes that are no longer assigned.
	 * @param assDeter
	 */
	public void refreshAssessmentDetermination(Set<AssessmentDetermination> assDeter,
			List<String> clearOutAssessmentDetermination){
		// Codes that have no field in assDeterMap are ignored.
		Iterator<AssessmentDetermination> i = assDeter.iterator();
		while(i.hasNext()){
			AssessmentDetermination ad = i.next();
			if (assDeterMap.containsKey(ad.getQuestionCode())){
				Text text = assDeterMap.get(ad.getQuestionCode());
				text.setText(ad.getDescription());
			}
		}
		// Clearing runs after the updates, so a code present in both inputs ends up blank.
		for (String questionCode : clearOutAssessmentDetermination){
			if (assDeterMap.containsKey(questionCode)){
				Text text = assDeterMap.get(questionCode);
				text.setText("");
			}
		}
	}

	/**
	 * Builds the measures table label provider: column 0 shows the rule name and description,
	 * column 1 shows its measure value or measure, and any other column shows null.
	 */
	protected ITableLabelProvider createMeasuresTableLabelProvider() {
		return new ITableLabelProvider() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object,
			 *              int)
			 */
			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object,
			 *              int)
			 */
			public String getColumnText(Object element, int columnIndex) {
				Rule rule = (Rule) element;
				switch (columnIndex) {
					case 0:
						// Avoids repeating the name: name "M1" with description "M1 Falls" shows
						// the description as is, while description "Falls" is formatted to the
						// same "M1 Falls".
						if (rule.getDescription().contains(rule.getName())) {
							return rule.getDescription();
						} else {
							return MessageFormat.format("{0} {1}", new Object[] {rule.getName(), rule.getDescription()});
						}
					case 1:						
						// Ends up as the measure value when that is non-empty and as the measure
						// otherwise; the two later branches agree, since formatting a lone {0}
						// returns the string unchanged.
						String value = rule.getMeasureValue();						
						//if its multiple values, we might not get the measure value...
						if(value==null || StringUtils.isEmpty(value)){
							value = rule.getMeasure();
						}
						//prefer the measure value when both measure and measure value are set
						if(rule.getMeasure()!=null && StringUtils.isNotEmpty(rule.getMeasureValue())){
							return MessageFormat.format("{0}", new Object[] {rule.getMeasureValue()});
						}else{
							return value;
						}
				}
				return null;
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
			 */
			public void addListener(ILabelProviderListener listener) {
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
			 */
			public void dispose() {
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object,
			 *              java.lang.String)
			 */
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
			 */
			public void removeListener(ILabelProviderListener listener) {
			}
		};
	}
		
	/**
	 * Tracks the Alt+J shortcut on every question field: Alt and J set their flags, any other key
	 * is recorded in keysHit, and each release undoes its press.
	 */
	KeyListener keyListener = new KeyListener() {
		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.swt.events.KeyListener#keyReleased(org.eclipse.swt.events.KeyEvent)
		 */
		public void keyReleased(KeyEvent e) {
			if (e.keyCode == KEY_ALT) {
				altPressed = false;
				keysHit.clear();
			} else if (e.keyCode == KEY_J) {
				jPressed = false;
			} else {
				// Other keys are stored as decimal strings, and a key is recorded once however
				// often it auto-repeats.
				String key = new Integer(e.keyCode).toString();
				if(keysHit.contains(key))
					keysHit.remove(key);
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.swt.events.KeyListener#keyPressed(org.eclipse.swt.events.KeyEvent)
		 */
		public void keyPressed(KeyEvent e) {
			if (e.keyCode == KEY_ALT) {
				altPressed = true;
			} else if (e.keyCode == KEY_J) {
				jPressed = true;
			} else {
				String key = new Integer(e.keyCode).toString();
				if(!keysHit.contains(key))
					keysHit.add(key);
			}

			// Fires only with Alt and J down and nothing else held: Alt then J fires, but Alt,
			// Shift, J does not, because Shift's code sits in keysHit. Both flags are reset, so J
			// auto-repeat does not fire again until Alt is pressed anew.
			if (altPressed && jPressed && keysHit.size() == 0) {
				altPressed = false;
				jPressed = false;
				accessiblelPopup();
			}
		}

	};

	//for now this call is merely a stub.  The user has clicked the shortcut keys but this is where they would look into implementing a context 
	//menu or dialog or something to that effect...
	public void accessiblelPopup() {
		// Reads the enable508features attribute of the session for the current perspective and
		// returns unless it equals "true", ignoring case.
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		boolean enable508 = StringUtils.equalsIgnoreCase((String) session.getAttribute("enable508features"),
				Boolean.TRUE.toString());
		if (!enable508) {
			return;
		}
	}
	
	
	@Override
	public void dispose() {
		super.dispose();
	}

}
