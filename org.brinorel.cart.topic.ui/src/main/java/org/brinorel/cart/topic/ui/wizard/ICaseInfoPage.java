/*
 * Declares what a JFace wizard page for case details must provide: building its controls inside a
 * parent composite with widget settings, and reading or writing the topic, abstractor,
 * abstraction, discharge and target dates. It also sets per-field completion flags. Several values
 * come as both a typed and a string form, such as getTargetDate and getTargetDateStr.
 */
package org.brinorel.cart.topic.ui.wizard;

import java.util.Date;
import java.util.Map;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.brinorel.cart.dao.dt.AssessmentDetermination;
import org.brinorel.cart.dao.dt.Topic;
import org.brinorel.cart.dao.dt.User;
import org.brinorel.qms.ui.model.attribute.editor.IPropertyEditor;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;
import org.brinorel.qms.ui.widget.IWidgetSettings;

public interface ICaseInfoPage extends IWizardPage
{
	public abstract String calcMeasureSet();

	/**
	 * Calculates the default value for the target date
	 */
	@SuppressWarnings("deprecation")
	@Deprecated
	public abstract Date calcTargetDate();

	public abstract Composite createClientArea(Composite parent,
			IWidgetSettings ws);

	public abstract void setAbs(Topic[] abs);

	/**
	 * Each String key maps to an array of AssessmentDetermination values.
	 */
	public abstract Map<String, AssessmentDetermination[]> getAssessmentDeterminationByForm();

	public abstract String getTopic();

	public abstract void setTopic(String topic);

	public abstract Object[] getAbs();

	public abstract String getAbstractionDateStr();

	public abstract User getAbstractor();

	public abstract String getAbstractorStr();

	public abstract Map<String, IPropertyEditor> getCntrls();

	public abstract String getMdsVersion();

	public abstract Map<String, String> getReasonForAssessmentMap();

	public abstract Date getAbstractionDate();

	public abstract Date getDischargeDate();

	@SuppressWarnings("deprecation")
	@Deprecated
	public abstract String getSelectedDateString();

	/**
	 * The property editor itself is the lookup key.
	 */
	public abstract String getStringValue(PropertyEditor key);

	public abstract Date getTargetDate();

	public abstract String getTargetDateStr();

	/**
	 * This setter and the next two each take a completion flag for one field: the target date, the
	 * abstractor or the topic.
	 */
	public abstract void setTargetDateComplete(boolean b);

	public abstract void setAbstractorComplete(boolean b);

	public abstract void setTopicComplete(boolean b);

	public abstract void setTargetDate(Date targetDate);

}
