/*
 * Editor input that carries no data. Equality depends on the runtime class alone, so every
 * instance matches every other, and the hash is built only from the two message strings.
 */
package com.eldano.jraven.grouper.ui.editors;

import com.eldano.jraven.grouper.ui.i18n.internal.Messages;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class GrouperConfigPdpmEditorInput implements IEditorInput
{

	@Override
	public boolean equals(Object obj)
	{
		if (obj == null)
		{
			return false;
		}

		// Compare memory addresses: can be true when singleton
		if (obj == this)
		{
			return true;
		}

		// Objects of different runtime classes are never equal.
		boolean equalsSuper = super.getClass().equals(obj.getClass());

		// A subclass instance fails this check even though it would pass the instanceof test
		// below.
		if (!equalsSuper)
		{
			return false;
		}

		// Just enumerate the values offered by IEditorInput
		boolean retVal = false;
		// Once the class check has passed, this test always succeeds, so any two instances of this
		// exact class are equal.
		if (obj instanceof GrouperConfigPdpmEditorInput)
		{
			retVal = true;
		}

		return retVal;
	}

	@Override
	public boolean exists()
	{
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor()
	{
		return null;
	}

	@Override
	public String getName()
	{
		return Messages.GrouperPdpmEditorInput_name_label;
	}

	@Override
	public IPersistableElement getPersistable()
	{
		return null;
	}

	@Override
	public String getToolTipText()
	{
		return Messages.GrouperPdpmEditorInput_tool_tip_label;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class adapter)
	{
		return null;
	}

	@Override
	public int hashCode()
	{
		// getPersistable and getImageDescriptor always return null, so they each add 0. The result
		// is (295129 + h(name)) * 295129 + h(tip), multiplied by 295129 twice more, with int
		// overflow wrapping silently. It is the same for every instance, which matches equals.
		final int prime = 295129;
		int result = 1;

		result = prime * result + ((this.getName() == null) ? 0 : this.getName().hashCode());
		result = prime * result + ((this.getToolTipText() == null) ? 0 : this.getToolTipText().hashCode());
		result = prime * result + ((this.getPersistable() == null) ? 0 : this.getPersistable().hashCode());
		result = prime * result + ((this.getImageDescriptor() == null) ? 0 : this.getImageDescriptor().hashCode());

		return result;
	}

}
