package org.brinorel.cart.topic.ui.wizard;

import com.eldano.jraven.topic.JRAVENTopicRequest;

import org.eclipse.jface.wizard.IWizard;

/**************************************************************************
 * A wizard to input the information required to create a Topic
 */
public interface ICaseWizard extends IWizard
{

	/**
	 * Request carrying the wizard's input; it may be preset through setJRAVENTopicRequest before
	 * the wizard runs.
	 */
	public abstract JRAVENTopicRequest getJRAVENTopicRequest();

	/**
	 * @param jtr the jTopicRequest to set
	 */
	public abstract void setJRAVENTopicRequest(JRAVENTopicRequest jtr);

	/**
	 * Gives access to the page that holds the entered case details.
	 */
	public abstract ICaseInfoPage getCaseInfoPage();

	public abstract boolean isShowCaseSearch();

	public abstract boolean isNewAb();
}
