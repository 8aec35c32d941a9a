/*
 * Tracks, in the current perspective's session, whether an abstraction editor is open, and hides
 * an admin action set while one is. partOpened and partClosed act only on parts with the
 * abstraction editor id, adding or removing that id in the session's "openEditors" list; the other
 * callbacks do nothing. When the list is empty after a close, the action set is shown again on
 * that page.
 */
package com.eldano.jraven.topic.ui.edit.editors.events;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.util.PerspectiveUtils;

public class AbstractionSearchPartListener implements IPartListener2
{
	public void partActivated(IWorkbenchPartReference partRef)
	{

	}

	public void partBroughtToTop(IWorkbenchPartReference partRef)
	{

	}

	public void partClosed(IWorkbenchPartReference partRef)
	{
		Assert.isNotNull(partRef);
		if ( partRef.getId().equals("com.eldano.app.topic.ui.edit.editors.abstractioneditor") )
		{
			substractFromOpenArray();
			if (getOpenCounter() == 0)
			{
				IWorkbenchPage workbenchPage = partRef.getPage();
				PerspectiveUtils.showActionSet(workbenchPage, "cart.admin.accessible.actionset");							
			}
		}

	}

	public void partDeactivated(IWorkbenchPartReference partRef)
	{

	}

	public void partOpened(IWorkbenchPartReference partRef)
	{
		Assert.isNotNull(partRef);
		if ( partRef.getId().equals("com.eldano.app.topic.ui.edit.editors.abstractioneditor") )
		{
			addToOpenArray();
			IWorkbenchPage workbenchPage = partRef.getPage();
			workbenchPage.hideActionSet("cart.admin.accessible.actionset");											
		}		
	}

	public void partHidden(IWorkbenchPartReference partRef)
	{

	}

	public void partVisible(IWorkbenchPartReference partRef)
	{

	}

	public void partInputChanged(IWorkbenchPartReference partRef)
	{

	}
	
	private void addToOpenArray() 
	{
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		// Placeholder only; every branch replaces it before use.
		List<String> list = Collections.emptyList();

		// An existing list is changed in place, and the id is added only if absent, so this method
		// never adds a second copy; a missing list is created holding just the id.
		if (session.getAttribute("openEditors") != null) 
		{
			list = (List<String>) session.getAttribute("openEditors");
			if (!list.contains("com.eldano.app.topic.ui.edit.editors.abstractioneditor")) 
			{
				list.add("com.eldano.app.topic.ui.edit.editors.abstractioneditor");
				session.setAttribute("openEditors", list);
			}
		}
		else 
		{
			list = new ArrayList<String>();
			list.add("com.eldano.app.topic.ui.edit.editors.abstractioneditor");
			session.setAttribute("openEditors", list);
		}
	}
	
	private void substractFromOpenArray()
	{
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		List<String> list = Collections.emptyList();

		// With no list yet, an empty one is stored so later reads find the attribute.
		if (session.getAttribute("openEditors") != null) 
		{
			list = (List<String>) session.getAttribute("openEditors");
			if (list.contains("com.eldano.app.topic.ui.edit.editors.abstractioneditor")) 
			{
				list.remove("com.eldano.app.topic.ui.edit.editors.abstractioneditor");
				session.setAttribute("openEditors", list);
			}
		}
		else 
		{
			list = new ArrayList<String>();
			session.setAttribute("openEditors", list);
		}
	}
	
	
	/**
	 * Returns 1 when the stored list has any entry and 0 when it is empty or absent, rather than a
	 * count of editors.
	 */
	private int getOpenCounter()
	{
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		if (session.getAttribute("openEditors") != null) 
		{
			List<String> list = (List<String>) session.getAttribute("openEditors");
			if ( list.size() > 0 ) 
				return 1;
			else
				return 0;
		}else
			return 0;
	}

}
