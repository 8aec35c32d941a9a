package org.brinorel.qms.topic.ui.view;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.brinorel.qms.edit.engine.data.ValidationError;
import org.brinorel.qms.topic.state.result.EditError;
import org.brinorel.qms.topic.ui.editors.AbstractionViewer;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.widgets.Section;

/**
 * The table of the edit errors of a topic, in a section of the topic's editor. A row reads
 * "! [code]: message (item)", where "!" marks a fatal error, "#" a warning and "i" an
 * information. Selecting a row selects its item in the other viewers of the topic.
 */
public class EditViewer implements ISelectionProvider, PropertyChangeListener {

	/**
	 * Listeners of this viewer as a selection provider. They are told of the item of the chosen
	 * error, not of the error itself.
	 */
	private final ListenerList<ISelectionChangedListener> selectionListeners = new ListenerList<ISelectionChangedListener>();

	/**
	 * The table's input. Refresh fills this same list in place, so the table only needs a refresh
	 * and never a new input.
	 */
	private final List<ValidationError> editErrors = new ArrayList<ValidationError>();

	private TableViewer tableViewer;

	/**
	 * @param section the section holding the table
	 * @param editorPart the editor of the topic
	 */
	public EditViewer(Section section, IEditorPart editorPart) {
	}

	/**
	 * Builds the table.
	 * @param parent the parent
	 * @return the composite holding the table
	 */
	public Composite createPartControl(Composite parent) {
		Composite client = new Composite(parent, SWT.NONE);
		client.setLayout(new GridLayout());
		// SWT.SINGLE allows one row at a time, so only the first element of a selection matters.
		tableViewer = new TableViewer(client, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		tableViewer.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		tableViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				ValidationError error = (ValidationError) element;
				// Severity 2 and above gives "!", 1 gives "#", and anything else, zero or
				// negative, gives "i".
				String mark = error.getSeverity() >= 2 ? "!" : error.getSeverity() == 1 ? "#" : "i"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				// For instance severity 1, code "C1", message "Required" and item "A1" read "#
				// [C1]: Required (A1)".
				return MessageFormat.format("{0} [{1}]: {2} ({3})", mark, error.getCode(), error.getMessage(), error.getItem()); //$NON-NLS-1$
			}
		});
		tableViewer.setInput(editErrors);
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Clearing the table selection gives a null first element, which fails the
				// instanceof test, so no listener is told.
				Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
				if (element instanceof ValidationError) {
					// The source is this viewer rather than the table, and the selection holds the
					// error's item.
					SelectionChangedEvent itemEvent = new SelectionChangedEvent(EditViewer.this,
							new StructuredSelection(((ValidationError) element).getItem()));
					for (ISelectionChangedListener listener : selectionListeners) {
						listener.selectionChanged(itemEvent);
					}
				}
			}
		});
		return client;
	}

	public TableViewer getTableViewer() {
		return tableViewer;
	}

	/**
	 * @return the errors shown
	 */
	public List<ValidationError> getEditErrors() {
		// A copy, so callers cannot change the table's input.
		return new ArrayList<ValidationError>(editErrors);
	}

	/**
	 * Shows the errors of the edit errors given, instead of those shown.
	 * @param errors the edit errors
	 */
	public void refresh(EditError[] errors) {
		// The errors given replace those shown. An empty array empties the table.
		editErrors.clear();
		for (EditError error : errors) {
			for (String question : error.getQuestions()) {
				// A question with no error list is skipped.
				List<ValidationError> list = error.getErrorListFor(question);
				if (list != null) {
					editErrors.addAll(list);
				}
			}
		}
		// This may run before the table is built or after it is disposed. The list is still filled
		// and shows once the table is built, because the table's input is this same list.
		if (tableViewer != null && !tableViewer.getControl().isDisposed()) {
			tableViewer.refresh();
		}
	}

	/**
	 * Shows the edit errors that a viewer of the topic found.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only edit events whose new value is an EditError count. Each such event replaces all
		// errors shown.
		if (AbstractionViewer.EDIT_EVENT.equals(evt.getPropertyName()) && evt.getNewValue() instanceof EditError) {
			refresh(new EditError[] { (EditError) evt.getNewValue() });
		}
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
		// The table's selection holds errors, whereas listeners are told of items.
		return tableViewer.getSelection();
	}

	/**
	 * The rows are selected by the user only.
	 */
	@Override
	public void setSelection(ISelection selection) {
	}
}
