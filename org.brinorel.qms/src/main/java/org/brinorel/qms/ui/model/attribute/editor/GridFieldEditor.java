package org.brinorel.qms.ui.model.attribute.editor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Question;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * The rows of a grid question: a column for each question of the grid, a line for each row, showing the answer given
 * in the row, and a blank line after them for a new row. The user types an answer in a cell. Its value is, for each
 * row, the answer of each column ("" for none).
 */
public class GridFieldEditor extends QMSFieldEditor {

	private TableViewer tableViewer;

	/**
	 * Rows by columns. A row given through showValue may be shorter than the number of columns, so
	 * every read checks the bounds.
	 */
	private String[][] cells = new String[0][];

	@Override
	protected Control createInputControl(Composite parent) {
		tableViewer = new TableViewer(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		tableViewer.getTable().setHeaderVisible(true);
		tableViewer.getTable().setLinesVisible(true);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 100;
		tableViewer.getTable().setLayoutData(gd);
		List<Question> columns = getColumns(getQuestion());
		String[] properties = new String[columns.size()];
		CellEditor[] editors = new CellEditor[columns.size()];
		for (int i = 0; i < columns.size(); i++) {
			Question column = columns.get(i);
			TableColumn tc = new TableColumn(tableViewer.getTable(), SWT.LEFT);
			tc.setText(column.getDescription() == null ? column.getName() : column.getDescription());
			tc.setWidth(120);
			// The column property is the column index, parsed back by CellModifier.
			properties[i] = Integer.toString(i);
			editors[i] = new TextCellEditor(tableViewer.getTable());
			// The limit applies only to a length made of digits; null or any other text leaves the
			// cell unlimited.
			if (column.getMaxLength() != null && column.getMaxLength().matches("[0-9]+")) { //$NON-NLS-1$
				((Text) editors[i].getControl()).setTextLimit(Integer.parseInt(column.getMaxLength()));
			}
		}
		tableViewer.setColumnProperties(properties);
		tableViewer.setCellEditors(editors);
		tableViewer.setCellModifier(new CellModifier());
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		tableViewer.setLabelProvider(new RowLabelProvider());
		// This builds the first blank line, so the table has a line to type a new row into.
		showValue(null);
		return tableViewer.getTable();
	}

	/**
	 * @param question a grid question, or null
	 * @return the questions of the grid, held by the question's answers
	 */
	public static List<Question> getColumns(Question question) {
		// The columns are the questions of all answers joined in order. For example, answers
		// holding 2 and 3 questions give 5 columns.
		List<Question> columns = new ArrayList<Question>();
		if (question != null) {
			for (Answer answer : question.getAnswer()) {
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
		// The array held is returned. modify always builds a new one, so an array returned earlier
		// does not change after an edit.
		return cells;
	}

	/**
	 * Shows the rows of the value, a blank line after them.
	 */
	@Override
	protected void showValue(Object value) {
		cells = value instanceof String[][] ? (String[][]) value : new String[0][];
		Integer[] lines = new Integer[cells.length + 1];
		for (int i = 0; i < lines.length; i++) {
			lines[i] = Integer.valueOf(i);
		}
		// The elements are line indexes; the labels read the text from cells.
		tableViewer.setInput(lines);
	}

	/**
	 * An answer typed in a cell becomes the value of the row; typed in the blank line, it adds a row.
	 */
	private class CellModifier implements ICellModifier {

		@Override
		public boolean canModify(Object element, String property) {
			return isEnabled() && isEditable();
		}

		@Override
		public Object getValue(Object element, String property) {
			int line = ((Integer) element).intValue();
			int column = Integer.parseInt(property);
			// The blank line and cells past the end of a short row read as "".
			return line < cells.length && column < cells[line].length ? cells[line][column] : ""; //$NON-NLS-1$
		}

		@Override
		public void modify(Object element, String property, Object value) {
			// JFace may pass the table item, whose data is the Integer line, instead of the
			// element itself.
			int line = ((Integer) (element instanceof Item ? ((Item) element).getData() : element)).intValue();
			int column = Integer.parseInt(property);
			String text = value == null ? "" : value.toString().trim(); //$NON-NLS-1$
			// An unchanged answer makes no new array and tells no listener.
			if (text.equals(getValue(Integer.valueOf(line), property))) {
				return;
			}
			// Typing in the blank line makes the array one row longer. Every row is cloned or
			// blank, so the array held before is never changed.
			String[][] changed = Arrays.copyOf(cells, Math.max(cells.length, line + 1));
			for (int i = 0; i < changed.length; i++) {
				changed[i] = i < cells.length ? cells[i].clone() : blankRow();
			}
			// A short row is padded to the column count before the write. A row of 2 in a grid of
			// 5 columns grows to 5 when column 3 is typed.
			if (column >= changed[line].length) {
				String[] row = blankRow();
				System.arraycopy(changed[line], 0, row, 0, changed[line].length);
				changed[line] = row;
			}
			changed[line][column] = text;
			// The new cells are held, with a fresh blank line, before listeners are told, so
			// getValue gives the edited rows.
			showValue(changed);
			valueChanged();
		}

		private String[] blankRow() {
			// A blank row has one "" for each column, with the columns read anew from the
			// question.
			String[] row = new String[getColumns(getQuestion()).size()];
			Arrays.fill(row, ""); //$NON-NLS-1$
			return row;
		}
	}

	private class RowLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			int line = ((Integer) element).intValue();
			return line < cells.length && columnIndex < cells[line].length ? cells[line][columnIndex] : ""; //$NON-NLS-1$
		}
	}
}
