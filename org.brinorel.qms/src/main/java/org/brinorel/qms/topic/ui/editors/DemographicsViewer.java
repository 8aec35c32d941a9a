package org.brinorel.qms.topic.ui.editors;

import java.util.ArrayList;
import java.util.List;

import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.module.request.IModuleRequest;
import org.brinorel.qms.module.util.ModuleUtil;
import org.brinorel.qms.topic.Rule;
import org.brinorel.qms.topic.Topic;
import org.brinorel.qms.topic.ui.parts.GraphicalTopicViewer;
import org.brinorel.qms.ui.util.WidgetToolkit;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.ui.widget.WhiteSettings;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;

/**
 * Shows, for the topic of the current module, the resident's data as label and value pairs, and
 * the rules of the topic with the result of their measures. Nothing shown can be changed.
 */
public class DemographicsViewer extends GraphicalTopicViewer {

	private final IWidgetSettings settings = new WhiteSettings();

	private Composite composite;

	private Composite group;

	private TableViewer measuresViewer;

	/**
	 * @param parent the editor of the topic
	 */
	public DemographicsViewer(IEditorPart parent) {
		super(parent, true);
	}

	@Override
	public Control createControl(Composite parent) {
		composite = WidgetToolkit.createComposite(parent, 5, 1);
		settings.setupControl(composite);
		group = createDemographicsGroup(ModuleUtil.getCurrentModuleRequest(), composite, settings);
		String[] columns = { "Measure", "Result" }; //$NON-NLS-1$ //$NON-NLS-2$
		measuresViewer = WidgetToolkit.createTableViewer(composite, columns, SWT.BORDER | SWT.FULL_SELECTION, 300, true);
		measuresViewer.setContentProvider(ArrayContentProvider.getInstance());
		measuresViewer.setLabelProvider(createMeasuresTableLabelProvider());
		measuresViewer.setInput(getRules());
		return composite;
	}

	private List<Rule> getRules() {
		Model model = getModel();
		return model instanceof Topic ? ((Topic) model).getRule() : new ArrayList<Rule>();
	}

	/**
	 * @return the labels of the values shown; none by default
	 */
	protected List<String> getFieldLabels() {
		return new ArrayList<String>();
	}

	/**
	 * @param moduleRequest the request of the module shown
	 * @return the values shown, in the order of their labels; none by default
	 */
	protected List<String> getFieldValues(IModuleRequest moduleRequest) {
		return new ArrayList<String>();
	}

	/**
	 * Builds the group of the values shown.
	 * @param moduleRequest the request of the module shown
	 * @param parent the parent
	 * @param settings the look of the controls
	 * @return the group
	 */
	protected Composite createDemographicsGroup(IModuleRequest moduleRequest, Composite parent, IWidgetSettings settings) {
		Group demographics = WidgetToolkit.createGroup(parent, "", 4, SWT.FILL); //$NON-NLS-1$
		settings.setupControl(demographics);
		createPairs(getFieldLabels(), getFieldValues(moduleRequest), demographics, settings);
		return demographics;
	}

	/**
	 * Adds a label and a text that cannot be changed for each value.
	 * @param labels the labels
	 * @param values the values, in the order of the labels
	 * @param parent the parent
	 * @param settings the look of the controls
	 */
	protected void createPairs(List<String> labels, List<String> values, Composite parent, IWidgetSettings settings) {
		for (int i = 0; i < labels.size(); i++) {
			Label label = WidgetToolkit.createLabel(parent, labels.get(i));
			settings.setupControl(label);
			Text text = WidgetToolkit.createTextField(parent, SWT.BORDER, i < values.size() ? values.get(i) : "", 0, null, 0); //$NON-NLS-1$
			settings.setupControl(text);
			text.setEditable(false);
			text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
	}

	/**
	 * @return the label provider of the table of the measures: the rule, then its result
	 */
	protected ITableLabelProvider createMeasuresTableLabelProvider() {
		return new MeasuresLabelProvider();
	}

	/**
	 * Shows again the values and the measures.
	 */
	@Override
	public void refresh() {
		if (composite == null || composite.isDisposed()) {
			return;
		}
		Composite old = group;
		group = createDemographicsGroup(ModuleUtil.getCurrentModuleRequest(), composite, settings);
		group.moveAbove(old);
		old.dispose();
		measuresViewer.setInput(getRules());
		composite.layout(true, true);
	}

	@Override
	public void dispose() {
		if (composite != null && !composite.isDisposed()) {
			composite.dispose();
		}
		composite = null;
		super.dispose();
	}

	private static class MeasuresLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			Rule rule = (Rule) element;
			return columnIndex == 0 ? rule.getName() + " " + rule.getDescription() : rule.getMeasure(); //$NON-NLS-1$
		}
	}
}
