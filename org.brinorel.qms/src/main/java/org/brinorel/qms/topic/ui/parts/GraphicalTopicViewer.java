package org.brinorel.qms.topic.ui.parts;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.Objects;

import org.brinorel.qms.datamodel.Category;
import org.brinorel.qms.datamodel.Decision;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.topic.ui.command.TopicCommandStack;
import org.brinorel.qms.topic.ui.command.TopicEditingDomain;
import org.brinorel.qms.topic.ui.forms.TopicDetailForm;
import org.brinorel.qms.topic.ui.forms.TopicFormContainer;
import org.brinorel.qms.topic.ui.forms.TopicFormPage;
import org.brinorel.qms.topic.ui.forms.editors.FormEditorFactory;
import org.brinorel.qms.topic.ui.forms.editors.FormEditorValueAdapterFactory;
import org.brinorel.qms.topic.util.DataModelUtil;
import org.brinorel.qms.ui.model.attribute.adapter.IModelPropertyEditorAdapter;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;
import org.brinorel.qms.ui.model.attribute.editor.QMSFieldEditor;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.command.CommandStackListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;

/**
 * Shows a topic as a form: a section for each category shown, an editor for each question. The
 * answers entered change the topic through the commands of the viewer's editing domain; the topic
 * is dirty while it has commands not yet saved. Selecting a question, or the name of one, shows
 * its editor.
 */
public class GraphicalTopicViewer implements ISelectionProvider, PropertyChangeListener {

	protected IEditorPart parentPart;

	protected FormEditorValueAdapterFactory adapterFactory;

	protected FormEditorFactory editorFactory;

	private final TopicEditingDomain editingDomain;

	private final boolean readOnly;

	private final ListenerList<ISelectionChangedListener> selectionListeners = new ListenerList<ISelectionChangedListener>();

	private ISelection selection = StructuredSelection.EMPTY;

	private Model model;

	private TopicFormContainer form;

	private TopicFormPage container;

	private Control control;

	/**
	 * @param parentPart the editor showing the topic
	 * @param readOnly whether the user may not change the answers
	 */
	public GraphicalTopicViewer(IEditorPart parentPart, boolean readOnly) {
		this.parentPart = parentPart;
		this.readOnly = readOnly;
		adapterFactory = new FormEditorValueAdapterFactory();
		// The domain and the adapter factory refer to each other, so the factory gets the domain
		// once both exist, before the editor factory is built on it.
		editingDomain = new TopicEditingDomain(adapterFactory, new TopicCommandStack());
		adapterFactory.setEditingDomain(editingDomain);
		editorFactory = new FormEditorFactory(adapterFactory);
		// Every change to the stack, by execute, undo or redo, tells the editor that the dirty
		// state may have changed.
		editingDomain.getCommandStack().addCommandStackListener(new CommandStackListener() {
			@Override
			public void commandStackChanged(EventObject event) {
				fireDirtyChange();
			}
		});
	}

	public void setModel(Model model) {
		this.model = model;
	}

	public Model getModel() {
		return model;
	}

	public TopicEditingDomain getEditingDomain() {
		return editingDomain;
	}

	/**
	 * Builds the form of the topic.
	 * @param parent the parent
	 * @return the page control
	 */
	public Control createControl(Composite parent) {
		form = new TopicFormContainer();
		// Only the categories hideCategories returns get a section, and the model must be set
		// before this is called.
		for (Category category : DataModelUtil.hideCategories(model)) {
			form.addForm(new TopicDetailForm(category, editorFactory, readOnly));
		}
		container = new TopicFormPage(form);
		container.setTitle(model.getName());
		control = container.createControl(parent);
		return control;
	}

	/**
	 * @return the page of the form, or null before it is built
	 */
	public TopicFormPage getContainer() {
		return container;
	}

	/**
	 * @param name the name of a question
	 * @return its editor, or null
	 */
	public PropertyEditor getPropertyEditor(String name) {
		// Null before the form is built and after dispose.
		return form == null ? null : form.getAllPropertyEditorsMap().get(name);
	}

	/**
	 * @return the editors of the questions, none before the form is built
	 */
	public Collection<PropertyEditor> getPropertyEditors() {
		return form == null ? Collections.<PropertyEditor> emptyList() : form.getAllPropertyEditorsMap().values();
	}

	/**
	 * Gives the focus to the form.
	 */
	public void setFocus() {
		if (control != null && !control.isDisposed()) {
			control.setFocus();
		}
	}

	/**
	 * @return whether answers were changed since the last save
	 */
	public boolean isDirty() {
		// The cast needs the domain's stack to be a BasicCommandStack.
		return ((BasicCommandStack) editingDomain.getCommandStack()).isSaveNeeded();
	}

	/**
	 * Marks the answers saved.
	 */
	public void doSave() {
		((BasicCommandStack) editingDomain.getCommandStack()).saveIsDone();
		// Told here, because marking the save done does not notify the stack listeners.
		fireDirtyChange();
	}

	/**
	 * Tells the editor that the topic became dirty or was saved; nothing by default.
	 */
	protected void fireDirtyChange() {
	}

	/**
	 * Shows again the answers of the questions that changed, and whether the questions are
	 * enabled.
	 */
	public void refresh() {
		for (PropertyEditor editor : getPropertyEditors()) {
			IModelPropertyEditorAdapter input = editor.getInput();
			// The question's answers are read again before comparing, so the value compared is
			// current.
			input.load();
			QMSFieldEditor fieldEditor = editor.getFieldEditor(null);
			// Arrays are compared by content, so an editor whose value is unchanged is not set
			// again.
			if (!Objects.deepEquals(fieldEditor.getValue(), input.getValue())) {
				fieldEditor.setValue(input.getValue());
			}
			// Only an explicit FALSE disables; an unset flag leaves the editor enabled.
			fieldEditor.setEnabled(editor.getQuestion().getEnable() != Decision.FALSE);
		}
	}

	/**
	 * A change of the state of the topic is shown.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		refresh();
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		selectionListeners.add(listener);
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		selectionListeners.remove(listener);
	}

	@Override
	public ISelection getSelection() {
		return selection;
	}

	/**
	 * Shows the editor of the question selected, given as the question or its name, and gives it
	 * the focus; shows the section of a category selected.
	 */
	@Override
	public void setSelection(ISelection selection) {
		this.selection = selection;
		// Only the first element of a structured selection counts.
		Object element = selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement() : null;
		String name = element instanceof Question ? ((Question) element).getName() : element instanceof String ? (String) element : null;
		PropertyEditor editor = name == null ? null : getPropertyEditor(name);
		if (editor != null) {
			for (int i = 0; i < form.size(); i++) {
				TopicDetailForm detail = (TopicDetailForm) form.get(i);
				if (detail.getFormEditors().contains(editor)) {
					detail.reveal(editor);
				}
			}
			editor.getFieldEditor(null).setFocus();
		}
		// A category is matched by identity; with no form, nothing is revealed.
		for (int i = 0; element instanceof Category && form != null && i < form.size(); i++) {
			TopicDetailForm detail = (TopicDetailForm) form.get(i);
			if (detail.getCategory() == element) {
				detail.reveal();
			}
		}
		// Listeners get the selection as given, even when no editor or section matched.
		SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
		for (ISelectionChangedListener listener : selectionListeners) {
			listener.selectionChanged(event);
		}
	}

	/**
	 * Releases the form.
	 */
	public void dispose() {
		if (form != null) {
			form.dispose();
		}
		// Cleared so that the getters answer as before createControl: no editors and a null page.
		form = null;
		container = null;
		control = null;
	}
}
