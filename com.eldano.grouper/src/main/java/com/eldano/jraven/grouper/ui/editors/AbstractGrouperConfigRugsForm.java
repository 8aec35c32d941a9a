package com.eldano.jraven.grouper.ui.editors;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.TableColumn;

/**
 * This class supports the viewing and editing of a RUGS-flavored Grouper Settings in the Grouper console window.<br>
 * . Add an Grouper -- RUGS.<br>
 * . Update an Grouper -- RUGS.<br>
 * . Delete an existing Grouper.<br>
 * 
  */
public abstract class AbstractGrouperConfigRugsForm extends AbstractGrouperConfigForm {

	/** Combobox instance representing the one viable grouping option to use for RUGS */
	protected Combo cmbOption;
	/** Combobox instance representing the One or Four digit RUG model */
	protected Combo cmbRugModel;
	/** Combobox instance representing the average or variable case mix index type used */
	protected Combo cmbCaseMix;
	/** Combobox instance representing the year of the RUG model */
	protected Combo cmbRugVersion;
	/** Combobox instance representing logical set used by the grouper */
	protected Combo cmbLogicVersion;
	/** Combobox instance representing the method used to calculate reimbursement */
	protected Combo cmbCalcMethod;

	/** Group instance representing the effective range of the RUG model */
	protected Group grpRugModel;
	/** Group instance representing the implementation year of the RUG model */
	protected Group grpRugVersion;
	/** Group instance representing the logical set used by the grouper */
	protected Group grpLogicVersion;
	/** Group instance representing the method used to calculate reimbursement */
	protected Group grpCalcMethod;
	/** Group instance representing the type of case mix index use */
	protected Group grpCaseMixIndexSet;

	/** TableColumn instance used by the Grouper Configuration table. "Model" column */
	protected TableColumn colModel;
	/** TableColumn instance used by the Grouper Configuration table. "Calc" column */
	protected TableColumn colCalc;
	/** TableColumn instance used by the Grouper Configuration table. "Cmi" column */
	protected TableColumn colCmi;
	/** TableColumn instance used by the Grouper Configuration table. "Rug" column */
	protected TableColumn colRug;
	/** TableColumn instance used by the Grouper Configuration table. "Default" column */
	protected TableColumn colDefault;

	/** Prior version of the selection of the RUG's combobox used by the grouper */
	protected String priorCmbRugModel = "";
	/** Prior version of the selection of the calculation combobox used by the grouper */
	protected String priorCmbCalcMethod = "";
	/** Prior version of the selection of the case mix  combobox used by the grouper */
	protected String priorCmbCaseMix = "";

	/**
	 * Releases the resources associated with the AbstractRugsForm and it's containers.
	 */
	@Override
	public void dispose() {
		// Checks each widget before disposing, since disposing a parent can already have disposed
		// its children.
		if ((cmbOption != null) && (!cmbOption.isDisposed()))
			cmbOption.dispose();
		if ((cmbRugModel != null) && (!cmbRugModel.isDisposed()))
			cmbRugModel.dispose();
		if ((cmbCaseMix != null) && (!cmbCaseMix.isDisposed()))
			cmbCaseMix.dispose();
		if ((cmbRugVersion != null) && (!cmbRugVersion.isDisposed()))
			cmbRugVersion.dispose();
		if ((cmbLogicVersion != null) && (!cmbLogicVersion.isDisposed()))
			cmbLogicVersion.dispose();
		if ((cmbCalcMethod != null) && (!cmbCalcMethod.isDisposed()))
			cmbCalcMethod.dispose();
		if ((grpRugModel != null) && (!grpRugModel.isDisposed()))
			grpRugModel.dispose();
		if ((grpRugVersion != null) && (!grpRugVersion.isDisposed()))
			grpRugVersion.dispose();
		if ((grpLogicVersion != null) && (!grpLogicVersion.isDisposed()))
			grpLogicVersion.dispose();
		if ((grpCalcMethod != null) && (!grpCalcMethod.isDisposed()))
			grpCalcMethod.dispose();
		if ((grpCaseMixIndexSet != null) && (!grpCaseMixIndexSet.isDisposed()))
			grpCaseMixIndexSet.dispose();

		// Columns are disposed here before super.dispose, which then handles the shared controls
		// and the table rows.
		if ((colModel != null) && (!colModel.isDisposed()))
			colModel.dispose();
		if ((colCalc != null) && (!colCalc.isDisposed()))
			colCalc.dispose();
		if ((colCmi != null) && (!colCmi.isDisposed()))
			colCmi.dispose();
		if ((colRug != null) && (!colRug.isDisposed()))
			colRug.dispose();
		if ((colDefault != null) && (!colDefault.isDisposed()))
			colDefault.dispose();
		// Must stay last so the base form's listeners, fields and maps are released after the RUGS
		// widgets.
		super.dispose();
	}

}
