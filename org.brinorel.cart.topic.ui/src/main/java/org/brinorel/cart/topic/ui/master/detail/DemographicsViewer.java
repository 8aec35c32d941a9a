/*
 * Demographics viewer for the master-detail editor. createDemographicsGroup fills a four-column
 * group with label and value pairs, taking the labels from ResidentMap and the values from either
 * the patient or the topic history, depending on the topic version. doSave clears the local dirty
 * flag and notifies the parent editor. A table label provider formats rule rows for the measures
 * table.
 */
package org.brinorel.cart.topic.ui.master.detail;

import com.eldano.jraven.topic.JRAVENTopicRequest;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IEditorPart;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.dao.util.ResidentMap;
import org.brinorel.cart.topic.ui.Messages;
import org.brinorel.qms.module.request.IModuleRequest;
import org.brinorel.qms.topic.Rule;
import org.brinorel.qms.ui.util.WidgetToolkit;
import org.brinorel.qms.ui.widget.IWidgetSettings;

public class DemographicsViewer extends org.brinorel.qms.topic.ui.editors.DemographicsViewer {
	/**
	 * Dirty flag returned by isDirty; doSave resets it.
	 */
	boolean DIRTY = false;
	
	public DemographicsViewer(IEditorPart part) {
		super(part);
	}

	/**
	 * Saves through the superclass, clears the flag, notifies the parent editor and refreshes; the
	 * parent must be an AbstractionMasterDetailEditor or the cast fails.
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
	

	protected List<String> getFieldLabels(){
		List<String> fieldLabels = ResidentMap.getFieldLabels();		
		return fieldLabels;
	}
	
	/**
	 * Casts the request to JRAVENTopicRequest; the topic must not be null, since its version is
	 * read directly.
	 */
	protected List<String> getFieldValues(IModuleRequest moduleRequest){
		List<String> fieldValues = new ArrayList<String>();
		JRAVENTopicRequest model = (JRAVENTopicRequest) moduleRequest; 
		Topic t = (Topic) model.getTopicPojo();
		// version 2.0 reads the values from the patient, other versions from the history
		if(t.getVersion().equals("2.0")){
			// Only the exact version "2.0" reads the patient; any other version, including "2.00",
			// reads the topic's history.
			fieldValues = ResidentMap.getFieldValues(model.getPatient());
		} else {
			fieldValues = ResidentMap.getFieldValuesFromHistory(t);			
		}
		return fieldValues;
	}
	
	protected Composite createDemographicsGroup(IModuleRequest moduleRequest, Composite parent, IWidgetSettings settings) {
		Group group = WidgetToolkit.createGroup(parent, Messages.getString("DemographicsViewer.demo_group_label"), 1, 4);
		settings.setupControl(group);
		GridLayout layout = new GridLayout(4, false);
		group.setLayout(layout);
		// Labels and values go to the inherited createPairs as two separate lists.
		createPairs(getFieldLabels(), getFieldValues(moduleRequest), group, settings);
		return group;
	}

	/**
	 * Formats rules the same way as the assessment viewer's provider: column 0 adds the rule name
	 * unless the description already contains it, and column 1 shows the measure value if it is
	 * non-empty, otherwise the measure.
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
						if (rule.getDescription().contains(rule.getName())) {
							return rule.getDescription();
						} else {
							return MessageFormat.format("{0} {1}", new Object[] {rule.getName(), rule.getDescription()});
						}
					case 1:						
						// A null or empty measure value falls back to the measure; for example,
						// measure value "" and measure "3" give "3".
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
	
	@Override
	public void dispose() {
		super.dispose();
	}

}
