/*
 * Keeps track of the open editors of one part id in a session-held list named "openEditors". When
 * such a part opens, the editor's title is added and the admin accessibility action set is hidden.
 * When one closes, the title is removed, and once the list is empty the action set is shown again.
 * Each editor registers its own listener, and the list is shared through the session.
 */
package com.eldano.jraven.grouper.ui.editors.events;

import com.eldano.jraven.grouper.ui.editors.AbstractGrouperConfigEditor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.util.PerspectiveUtils;

public class GrouperConfigPartListener implements IPartListener2
{
	protected final String grouperConfigEditorId;
	protected final String adminAccessibilityActionSetId;
	protected final AbstractGrouperConfigEditor gcEditor;
	protected final ISession session;
	
	public GrouperConfigPartListener(String gcEdId, String adminAccessActionSetId, AbstractGrouperConfigEditor editor, ISession session)
	{
		this.grouperConfigEditorId = gcEdId;
		this.adminAccessibilityActionSetId = adminAccessActionSetId;
		this.gcEditor = editor;
		this.session = session;
	}

	@Override
	public void partActivated(IWorkbenchPartReference partRef)
	{
		// Won't use

	}

	@Override
	public void partBroughtToTop(IWorkbenchPartReference partRef)
	{
		// Won't use

	}

	@Override
	public void partClosed(IWorkbenchPartReference partRef)
	{
		// The match is by part id, but the list holds this listener's editor title, not the closed
		// part's. Editors with the same title share one entry.
		if(partRef.getId().equals(grouperConfigEditorId))
		{
			//Subtract the openCounter
			this.substractFromOpenArray();
			//This is when the last editor is closed.
			if(this.getOpenCounter() == 0)
			{
				// Runs only when no titles remain in the list.
				PerspectiveUtils.showActionSet(partRef.getPage(), adminAccessibilityActionSetId);
			}
		}
	}

	@Override
	public void partDeactivated(IWorkbenchPartReference partRef)
	{
		// Won't use

	}

	@Override
	public void partOpened(IWorkbenchPartReference partRef)
	{
		if(partRef.getId().equals(grouperConfigEditorId))
		{
			//Add the openCounter
			this.addToOpenArray();
			partRef.getPage().hideActionSet(adminAccessibilityActionSetId);
		}
	}

	@Override
	public void partHidden(IWorkbenchPartReference partRef)
	{
		// Won't use

	}

	@Override
	public void partVisible(IWorkbenchPartReference partRef)
	{
		// Won't use

	}

	@Override
	public void partInputChanged(IWorkbenchPartReference partRef)
	{
		// Won't use
	}
	
	/**
	 * Creates the list on first use. A title already present is not added again, so opening a
	 * second editor with title T leaves the list as [T].
	 */
	@SuppressWarnings("unchecked")
	private void addToOpenArray()
	{
		if(session.getAttribute("openEditors") !=null)
		{
			// A non-List value under "openEditors" would throw ClassCastException here.
			List<String> list = (List<String>)session.getAttribute("openEditors");
			if(!list.contains(this.gcEditor.getTitle()))
			{
				list.add(this.gcEditor.getTitle());
				session.setAttribute("openEditors", list);
			}
		}
		else
		{
			List<String> list = new ArrayList<String>();
			list.add(this.gcEditor.getTitle());
			session.setAttribute("openEditors", list);
		}
	}
	
	/**
	 * Removes this editor's title if present. When the attribute is absent, an empty list is
	 * stored instead.
	 */
	@SuppressWarnings("unchecked")
	private void substractFromOpenArray()
	{
		if(session.getAttribute("openEditors") !=null)
		{
			List<String> list = (List<String>)session.getAttribute("openEditors");
			if(list.contains(this.gcEditor.getTitle()))
			{
				list.remove(this.gcEditor.getTitle());
				session.setAttribute("openEditors", list);
			}
		}
		else
		{
			List<String> list = new ArrayList<String>();
			session.setAttribute("openEditors", list);
		}
	}
	
	/**
	 * Returns 1 for any non-empty list, not its size, so two titles still give 1. Callers only
	 * compare the result with 0.
	 */
	@SuppressWarnings("unchecked")
	private int getOpenCounter()
	{
		if(session.getAttribute("openEditors") !=null)
		{
			List<String> list = (List<String>)session.getAttribute("openEditors");
			if(list.size() > 0)
				return 1;
			else
				return 0;
		}
		else
		{
			return 0;
		}
	}
}
