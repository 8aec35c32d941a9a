/*
 * Shows a topic model as a tree: the model is the single root, its categories come below it and
 * their questions below those. Categories and questions pass through DataModelUtil's hide methods,
 * so only those shown for the current session appear. The model may be set before or after
 * createPartControl builds the tree. Property changes refresh the labels and colors, and
 * setSelection turns a question name into the matching Question before selecting.
 */
package org.brinorel.qms.topic.ui.parts;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.brinorel.qms.datamodel.Category;
import org.brinorel.qms.datamodel.Decision;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Shows a topic as a tree: the topic, its categories and their questions. A question the rules
 * disabled is shown grey. Selecting a question, or the name of one, selects it in the tree.
 */
public class TreeTopicViewer implements ISelectionProvider, PropertyChangeListener {

	/**
	 * Null until createPartControl runs, and the selection methods use it without a check, so they
	 * need the tree built first.
	 */
	private TreeViewer treeViewer;

	private Model model;

	/**
	 * Before the tree exists the model is only kept, and createPartControl sets it as input later;
	 * afterwards it replaces the input at once.
	 */
	public void setModel(Model model) {
		this.model = model;
		if (treeViewer != null) {
			// The one-element array makes getElements return the model as the only root, instead
			// of listing its categories at the top level.
			treeViewer.setInput(new Object[] { model });
		}
	}

	public Model getModel() {
		return model;
	}

	/**
	 * Builds the tree.
	 * @param parent the parent
	 * @return the composite holding the tree
	 */
	public Composite createPartControl(Composite parent) {
		Composite client = new Composite(parent, SWT.NONE);
		client.setLayout(new GridLayout());
		treeViewer = new TreeViewer(client, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		treeViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
		treeViewer.setContentProvider(new ContentProvider());
		treeViewer.setLabelProvider(new TopicLabelProvider());
		// Level 2 opens the model root so its categories show, while the questions stay folded
		// until a category is expanded.
		treeViewer.setAutoExpandLevel(2);
		if (model != null) {
			treeViewer.setInput(new Object[] { model });
		}
		return client;
	}

	public TreeViewer getTreeViewer() {
		return treeViewer;
	}

	/**
	 * A change of the state of the topic shows in the tree.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Events that arrive before the tree is built or after its control is disposed are
		// ignored.
		if (treeViewer != null && !treeViewer.getControl().isDisposed()) {
			treeViewer.refresh();
		}
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		treeViewer.addSelectionChangedListener(listener);
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		treeViewer.removeSelectionChangedListener(listener);
	}

	@Override
	public ISelection getSelection() {
		return treeViewer.getSelection();
	}

	/**
	 * Selects an element of the tree; a question may be given by its name.
	 */
	@Override
	public void setSelection(ISelection selection) {
		// For a selection holding the string "Q1", with a model that has a question named Q1 in
		// any category, the selection becomes that Question; a name that matches no question
		// becomes an empty selection.
		Object element = selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement() : null;
		if (element instanceof String && model != null) {
			Question question = DataModelUtil.getQuestion(model, (String) element);
			selection = question == null ? StructuredSelection.EMPTY : new StructuredSelection(question);
		}
		// Passing true reveals the element, and the tree finds its category to expand through
		// getParent.
		treeViewer.setSelection(selection, true);
	}

	private class ContentProvider implements ITreeContentProvider {

		@Override
		public Object[] getElements(Object inputElement) {
			return (Object[]) inputElement;
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof Model) {
				// Only the categories that hideCategories keeps for the session are children, and
				// likewise only the questions hideQuestions keeps.
				return DataModelUtil.hideCategories((Model) parentElement).toArray();
			}
			if (parentElement instanceof Category) {
				return DataModelUtil.hideQuestions((Category) parentElement).toArray();
			}
			return new Object[0];
		}

		@Override
		public Object getParent(Object element) {
			if (element instanceof Category) {
				return model;
			}
			if (element instanceof Question && model != null) {
				// The category is found by walking the shown categories and their shown questions,
				// so a question hidden for the session gets null as its parent.
				for (Object category : getChildren(model)) {
					for (Object question : getChildren(category)) {
						if (question.equals(element)) {
							return category;
						}
					}
				}
			}
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			// Answered without filtering, so a category whose questions are all hidden may still
			// show an expand arrow.
			return element instanceof Model || element instanceof Category;
		}
	}

	private static class TopicLabelProvider extends LabelProvider implements IColorProvider {

		@Override
		public String getText(Object element) {
			if (element instanceof Model) {
				return ((Model) element).getName();
			}
			if (element instanceof Category) {
				return ((Category) element).getDescription();
			}
			if (element instanceof Question) {
				return ((Question) element).getDescription();
			}
			return super.getText(element);
		}

		@Override
		public Color getForeground(Object element) {
			// Only a question whose enable decision is FALSE turns grey; the system color belongs
			// to the display and is not disposed here.
			if (element instanceof Question && ((Question) element).getEnable() == Decision.FALSE) {
				return Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
			}
			return null;
		}

		@Override
		public Color getBackground(Object element) {
			return null;
		}
	}
}
