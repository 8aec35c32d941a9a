package org.brinorel.qms.ui.model.attribute.editor;

import java.util.ArrayList;
import java.util.List;

import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.datamodel.Row;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TableColumn;

/**
 * The rows of a grid question: a column for each question of the grid, a line for each row,
 * showing the answers given in the row. The user reads the rows here; its value is the number of
 * rows.
 */
public class GridFieldEditor extends QMSFieldEditor {

	private TableViewer tableViewer;

	@Override
	protected Control createInputControl(Composite parent) {
		tableViewer = new TableViewer(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		tableViewer.getTable().setHeaderVisible(true);
		tableViewer.getTable().setLinesVisible(true);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 100;
		tableViewer.getTable().setLayoutData(gd);
		for (Question column : getColumns()) {
			TableColumn tc = new TableColumn(tableViewer.getTable(), SWT.LEFT);
			tc.setText(column.getDescription() == null ? column.getName() : column.getDescription());
			tc.setWidth(120);
		}
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		tableViewer.setLabelProvider(new RowLabelProvider());
		showValue(null);
		return tableViewer.getTable();
	}

	/**
	 * @return the questions of the grid, held by the question's answers
	 */
	private List<Question> getColumns() {
		List<Question> columns = new ArrayList<Question>();
		if (getQuestion() != null) {
			for (Answer answer : getQuestion().getAnswer()) {
				columns.addAll(answer.getQuestion());
			}
		}
		return columns;
	}

	public TableViewer getTableViewer() {
		return tableViewer;
	}

	@Override
	public Object getValue() {
		return tableViewer == null || tableViewer.getTable().isDisposed() ? "" //$NON-NLS-1$
				: Integer.toString(tableViewer.getTable().getItemCount());
	}

	/**
	 * Shows the rows the grid holds now; the value given is not used.
	 */
	@Override
	protected void showValue(Object value) {
		int rows = 0;
		for (Question column : getColumns()) {
			rows = Math.max(rows, column.getRow().size());
		}
		Integer[] lines = new Integer[rows];
		for (int i = 0; i < rows; i++) {
			lines[i] = Integer.valueOf(i);
		}
		tableViewer.setInput(lines);
	}

	private class RowLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			List<Row> rows = getColumns().get(columnIndex).getRow();
			int line = ((Integer) element).intValue();
			StringBuilder text = new StringBuilder();
			if (line < rows.size()) {
				for (Answer answer : rows.get(line).getSelected()) {
					text.append(text.length() == 0 ? "" : ", ").append(answer.getName()); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			return text.toString();
		}
	}
}
