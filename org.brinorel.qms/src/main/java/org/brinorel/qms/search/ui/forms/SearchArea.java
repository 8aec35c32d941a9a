package org.brinorel.qms.search.ui.forms;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.brinorel.qms.paging.forms.PagingForm;
import org.brinorel.qms.paging.model.PagingModel;
import org.brinorel.qms.search.ui.util.SearchEvent;
import org.brinorel.qms.search.ui.util.SearchListener;
import org.brinorel.qms.search.util.SearchCriteria;
import org.brinorel.qms.ui.forms.DefaultFormContainer;
import org.brinorel.qms.ui.forms.ExpandableForm;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * The search part of a screen: its search form.
 */
public class SearchArea extends DefaultFormContainer {

	private final SearchForm searchForm;

	public SearchArea() {
		// By default the search form can't be folded.
		this(false);
	}

	/**
	 * @param expandable whether the user can fold the search form
	 */
	public SearchArea(boolean expandable) {
		// The form joins the container here, so getSearchForm works before any control exists.
		searchForm = new SearchForm(expandable);
		addForm(searchForm);
	}

	public SearchForm getSearchForm() {
		return searchForm;
	}

	/**
	 * Rows of criteria, each a field, an operator and a value, with the buttons that add a row,
	 * clear the rows and run the search, and the paging form of the results.
	 */
	public static class SearchForm extends ExpandableForm {

		private final boolean expandable;
		private final List<SearchListener> listeners = new ArrayList<SearchListener>();
		private final List<CriterionRow> rows = new ArrayList<CriterionRow>();
		/**
		 * The paging form calls back whenever the page changes, and showPage then hands that page
		 * to the listeners.
		 */
		private final PagingForm pagingForm = new PagingForm(new Runnable() {
			@Override
			public void run() {
				showPage();
			}
		});
		/**
		 * Empty rather than null, so rows can be built before the criteria are set; such a row
		 * offers no fields.
		 */
		private SearchCriteria[] searchCriteria = new SearchCriteria[0];
		private List<?> searchResults = Collections.emptyList();
		private Composite rowsComposite;
		private IWidgetSettings settings;

		SearchForm(boolean expandable) {
			this.expandable = expandable;
			setHeadingText("Search"); //$NON-NLS-1$
		}

		@Override
		protected int getSectionStyle() {
			// Not expandable means a title bar that is always expanded; an expandable form keeps
			// the superclass's style.
			return expandable ? super.getSectionStyle() : ExpandableComposite.TITLE_BAR | ExpandableComposite.EXPANDED;
		}

		/**
		 * @param searchCriteria the fields the user can search by
		 */
		public void setSearchCriteria(SearchCriteria[] searchCriteria) {
			// Null counts as no fields. Rows already built keep their own lists; only rows added
			// later see the new criteria.
			this.searchCriteria = searchCriteria == null ? new SearchCriteria[0] : searchCriteria;
		}

		public void addSearchListener(SearchListener listener) {
			listeners.add(listener);
		}

		public void removeSearchListener(SearchListener listener) {
			listeners.remove(listener);
		}

		/**
		 * Keeps all the results of a search, whose pages the paging form turns, and goes back to
		 * the first page.
		 * @param results the results
		 */
		public void setSearchResults(List<?> results) {
			// Null counts as no results. The list is kept, not copied, so a later change to it
			// shows on the next page turn.
			searchResults = results == null ? Collections.emptyList() : results;
			// The paging model can be absent before the controls exist.
			if (pagingForm.getPagingModel() != null) {
				pagingForm.getPagingModel().firstPage();
			}
		}

		public PagingForm getPagingForm() {
			return pagingForm;
		}

		@Override
		protected Control createClientArea(Composite parent, IWidgetSettings settings) {
			// Kept so that rows added later get the same setup.
			this.settings = settings;
			Composite comp = new Composite(parent, SWT.NONE);
			settings.setupControl(comp);
			comp.setLayout(new GridLayout());
			rowsComposite = new Composite(comp, SWT.NONE);
			settings.setupControl(rowsComposite);
			// Four columns hold one row per grid line: field, operator, value and remove, made in
			// that order.
			rowsComposite.setLayout(new GridLayout(4, false));
			rowsComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// The form starts with one empty row.
			addRow();

			Composite buttons = new Composite(comp, SWT.NONE);
			settings.setupControl(buttons);
			buttons.setLayout(new GridLayout(3, false));
			createButton(buttons, "Add Criterion").addSelectionListener(new SelectionAdapter() { //$NON-NLS-1$
				@Override
				public void widgetSelected(SelectionEvent e) {
					addRow();
					relayout();
				}
			});
			createButton(buttons, "Clear").addSelectionListener(new SelectionAdapter() { //$NON-NLS-1$
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Iterates over a copy, because dispose removes the row from rows and would
					// otherwise break the iteration.
					for (CriterionRow row : new ArrayList<CriterionRow>(rows)) {
						row.dispose();
					}
					// Clearing always leaves one fresh row.
					addRow();
					relayout();
				}
			});
			createButton(buttons, "Search").addSelectionListener(new SelectionAdapter() { //$NON-NLS-1$
				@Override
				public void widgetSelected(SelectionEvent e) {
					search();
				}
			});
			pagingForm.createControl(comp, settings);
			return comp;
		}

		private Button createButton(Composite parent, String text) {
			Button button = new Button(parent, SWT.PUSH);
			button.setText(text);
			return button;
		}

		private void addRow() {
			rows.add(new CriterionRow());
		}

		private void relayout() {
			// Re-lays the rows, then every ancestor, so the section grows or shrinks to fit.
			rowsComposite.getParent().layout(true, true);
			for (Composite c = rowsComposite.getParent(); c != null; c = c.getParent()) {
				c.layout();
			}
		}

		/**
		 * Hands the criteria of the rows that name a field to the listeners, then shows the
		 * paging of the results.
		 */
		public void search() {
			List<SearchCriteria> criteria = new ArrayList<SearchCriteria>();
			for (CriterionRow row : rows) {
				SearchCriteria sc = row.getCriteria();
				// Rows with no field chosen are left out; an empty value is still passed on.
				if (sc != null) {
					criteria.add(sc);
				}
			}
			SearchEvent event = new SearchEvent(this, criteria.toArray(new SearchCriteria[criteria.size()]));
			// A copy, so a listener can add or remove listeners while it is being told.
			for (SearchListener listener : new ArrayList<SearchListener>(listeners)) {
				listener.searchPerformed(event);
			}
			pagingForm.refreshPagingForm(false);
		}

		/**
		 * Hands the results of the page now chosen to the listeners.
		 */
		void showPage() {
			PagingModel pm = pagingForm.getPagingModel();
			// Clamped so a start past the end gives an empty page. With 45 results and 20 per
			// page, start 40 gives 40..45 (5 items) and start 60 gives 45..45.
			int start = Math.min(pm.getStartPosition(), searchResults.size());
			int end = Math.min(start + pm.getRecordsPerPage(), searchResults.size());
			// subList is a view of the results, so the listeners get a copy instead.
			List<Object> page = new ArrayList<Object>(searchResults.subList(start, end));
			for (SearchListener listener : new ArrayList<SearchListener>(listeners)) {
				listener.refreshResults(page);
			}
		}

		/**
		 * One criterion: field, operator, value and a remove button.
		 */
		private class CriterionRow {
			private final Combo field;
			private final Combo operator;
			private final Composite valueHolder;
			private final Button remove;
			private Control value;
			private Object[] elements;

			CriterionRow() {
				field = new Combo(rowsComposite, SWT.READ_ONLY);
				for (SearchCriteria sc : searchCriteria) {
					// Shows the label, or the field name when there is no label; the item order
					// matches searchCriteria.
					field.add(sc.getLabel() == null ? sc.getFieldName() : sc.getLabel());
				}
				// Up to 20 items show before the list scrolls.
				field.setVisibleItemCount(20);
				operator = new Combo(rowsComposite, SWT.READ_ONLY);
				valueHolder = new Composite(rowsComposite, SWT.NONE);
				valueHolder.setLayout(new FillLayout());
				GridData gd = new GridData(GridData.FILL_HORIZONTAL);
				// The value column starts 200 pixels wide and grows with the row.
				gd.widthHint = 200;
				valueHolder.setLayoutData(gd);
				settings.setupControl(valueHolder);
				remove = new Button(rowsComposite, SWT.PUSH);
				remove.setText("Remove"); //$NON-NLS-1$
				remove.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						dispose();
						relayout();
					}
				});
				field.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						fieldChosen();
					}
				});
				// The value is a text field until a field is chosen.
				value = new Text(valueHolder, SWT.BORDER);
			}

			private SearchCriteria getDefinition() {
				int index = field.getSelectionIndex();
				// The combo index is an index into searchCriteria; this holds only while that
				// array is the one the row was built with.
				return index < 0 ? null : searchCriteria[index];
			}

			/**
			 * Offers the operators of the field and, when the field has a list of values, a list
			 * to choose from in place of the text field.
			 */
			void fieldChosen() {
				SearchCriteria def = getDefinition();
				operator.removeAll();
				// A field without operators leaves the operator list empty.
				if (def.getOperators() != null) {
					for (Object op : def.getOperators()) {
						operator.add(op.toString());
					}
					operator.select(0);
				}
				// The old value control goes, and the holder's FillLayout gives the new one its
				// space.
				value.dispose();
				IStructuredContentProvider cp = def.getContentProvider();
				elements = cp == null ? null : cp.getElements(null);
				if (elements != null && elements.length > 0) {
					Combo combo = new Combo(valueHolder, SWT.READ_ONLY);
					ILabelProvider lp = def.getLabelProvider();
					for (Object element : elements) {
						combo.add(lp == null ? String.valueOf(element) : lp.getText(element));
					}
					combo.setVisibleItemCount(20);
					value = combo;
				} else {
					// A null elements array marks a text value; getCriteria reads elements only
					// for a list.
					elements = null;
					value = new Text(valueHolder, SWT.BORDER);
				}
				// the operators and the value field take their new sizes
				rowsComposite.layout(true, true);
			}

			/**
			 * @return the criterion of this row, or null when no field is chosen
			 */
			SearchCriteria getCriteria() {
				SearchCriteria def = getDefinition();
				if (def == null) {
					return null;
				}
				// A new criterion, so setting the operator and value leaves the defined criteria
				// unchanged.
				SearchCriteria sc = new SearchCriteria(def.getFieldName(), def.getLabel(), def.getOperators(),
						def.getContentProvider(), def.getLabelProvider(), def.getDisplayType(), def.getFormName());
				// The operator index maps to the field's operators, since the items were added in
				// that order.
				if (def.getOperators() != null && operator.getSelectionIndex() >= 0) {
					sc.setOp(def.getOperators()[operator.getSelectionIndex()]);
				}
				if (value instanceof Combo) {
					int index = ((Combo) value).getSelectionIndex();
					// No choice in the list gives a null value.
					sc.setValue(index < 0 ? null : elements[index]);
				} else {
					// The text is trimmed, and an empty field gives "".
					sc.setValue(((Text) value).getText().trim());
				}
				return sc;
			}

			void dispose() {
				// Taken out of rows first, so search and Clear no longer see it. Removing the last
				// row leaves none, and a search then passes an empty array.
				rows.remove(this);
				field.dispose();
				operator.dispose();
				valueHolder.dispose();
				remove.dispose();
			}
		}
	}
}
