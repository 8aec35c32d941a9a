package org.brinorel.qms.topic.ui.forms.editors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.DatamodelFactory;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.datamodel.Row;
import org.brinorel.qms.ui.model.attribute.editor.GridFieldEditor;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.command.SetCommand;

/**
 * The value of a grid question: for each row, the answer given to each question of the grid ("" for none), the
 * questions taken in the order of the grid's answers. A grid whose rows hold an answer has its answers selected, as
 * the answers of a grid are kept under the answer that holds its questions.
 */
public class GridValueAdapter extends FormEditorValueAdapter {

	@Override
	public Object defaultEmptyValue() {
		// No rows, and so no columns.
		return new String[0][];
	}

	@Override
	protected Object toValue(List<Answer> selected) {
		// The argument is not used: the cells come from the rows of the grid's questions. Columns
		// of 2 and 3 rows give a 3 by 2 array, the first column's third cell "".
		List<Question> columns = GridFieldEditor.getColumns(getQuestion());
		int rows = 0;
		for (Question column : columns) {
			rows = Math.max(rows, column.getRow().size());
		}
		String[][] cells = new String[rows][columns.size()];
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns.size(); c++) {
				List<Row> columnRows = columns.get(c).getRow();
				List<Answer> answers = r < columnRows.size() ? columnRows.get(r).getSelected() : new ArrayList<Answer>();
				cells[r][c] = answers.isEmpty() || answers.get(0).getName() == null ? "" : answers.get(0).getName(); //$NON-NLS-1$
			}
		}
		return cells;
	}

	/**
	 * Gives the questions of the grid the rows of the value, up to its last row that holds an answer.
	 */
	@Override
	public void store() {
		Question question = getQuestion();
		if (question == null || !(getValue() instanceof String[][])) {
			return;
		}
		String[][] cells = (String[][]) getValue();
		int rows = 0;
		// rows ends as one past the last row holding a non-blank cell: trailing empty rows are
		// dropped, blank rows between kept. Of four rows with rows 0 and 2 filled, rows is 3.
		for (int r = 0; r < cells.length; r++) {
			for (String cell : cells[r]) {
				if (cell != null && cell.trim().length() > 0) {
					rows = r + 1;
				}
			}
		}
		// An answer anywhere in the grid selects all of the question's answers; an empty grid
		// selects none.
		List<Answer> selected = rows == 0 ? new ArrayList<Answer>() : new ArrayList<Answer>(question.getAnswer());
		// The value, cut to its filled rows, is compared with what the questions hold; when it and
		// the selection are both unchanged no command runs.
		if (Arrays.deepEquals(Arrays.copyOf(cells, rows), (Object[]) toValue(null)) && selected.equals(question.getSelected())) {
			return;
		}
		CompoundCommand command = new CompoundCommand();
		List<Question> columns = GridFieldEditor.getColumns(getQuestion());
		for (int c = 0; c < columns.size(); c++) {
			List<Row> columnRows = new ArrayList<Row>();
			for (int r = 0; r < rows; r++) {
				Row row = DatamodelFactory.eINSTANCE.createRow();
				// A row shorter than the columns, or a null cell, gives an empty cell; text is
				// trimmed.
				String cell = c < cells[r].length && cells[r][c] != null ? cells[r][c].trim() : ""; //$NON-NLS-1$
				if (cell.length() > 0) {
					Answer answer = DatamodelFactory.eINSTANCE.createAnswer();
					answer.setName(cell);
					answer.setDescription(cell);
					row.getSelected().add(answer);
				}
				// Empty rows are still added, so each answer keeps its row position.
				columnRows.add(row);
			}
			command.append(set(columns.get(c), "row", columnRows)); //$NON-NLS-1$
		}
		// All the sets are in one compound command, so they are undone as one step.
		command.append(set(question, "selected", selected)); //$NON-NLS-1$
		if (getEditingDomain() != null) {
			getEditingDomain().getCommandStack().execute(command);
		} else if (command.canExecute()) {
			command.execute();
		}
	}

	private SetCommand set(EObject owner, String feature, List<?> value) {
		return new SetCommand(getEditingDomain(), owner, owner.eClass().getEStructuralFeature(feature), value);
	}
}
