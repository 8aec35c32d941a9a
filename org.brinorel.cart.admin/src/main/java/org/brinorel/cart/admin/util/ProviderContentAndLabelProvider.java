/*
 * Supplies a JFace structured viewer with provider rows and their label text. The rows come once
 * from the MDS3 provider adapter and stay cached until dispose, whatever input element is passed;
 * each row is an Object array whose second, third and fourth entries are formatted into the label.
 */
package org.brinorel.cart.admin.util;

import com.eldano.jraven.commons.mds3.adapter.MDS3AdaptersManager;
import com.eldano.qutf.admin.text.provider.ProviderFormat;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.hibernate.SearchException;

public class ProviderContentAndLabelProvider implements IStructuredContentProvider, ILabelProvider
{
	private List<Object[]> elements;
	
	public Object[] getElements(Object inputElement) 
	{
		// The lookup runs only on the first call; later calls build a new array from the same
		// cached list.
		if (elements == null)
		{
			elements = getElementsRaw(inputElement);
		}
		return elements.toArray();
	}

	private List<Object[]> getElementsRaw(Object inputElement) 
	{
		try 
		{
			return MDS3AdaptersManager.getProviderAdapter().findAllProviderInfo();
		} 
		catch (SearchException e) 
		{
			// A failed search goes to the exception handler and yields an empty list, so the
			// viewer shows no rows.
			ExceptionHandler.handleException(e, this.getClass().getName(), false);
			return Collections.emptyList();
		}
	}

	public void addListener(ILabelProviderListener listener) {

	}

	public void dispose() 
	{
		if (elements != null)
		{
			elements.clear();
		}
		elements = null;
	}

	public boolean isLabelProperty(Object element, String property) 
	{
		return true;
	}

	public void removeListener(ILabelProviderListener listener) 
	{

	}

	public Image getImage(Object element) 
	{
		return null;
	}

	public String getText(Object element) 
	{
		ProviderFormat pf = new ProviderFormat();
		// Index 0 is not read here, and String.valueOf turns a null entry into the text "null".
		Object[] fields = (Object[]) element;
		return pf.format(String.valueOf(fields[1]), String.valueOf(fields[2]), String.valueOf(fields[3])) ;
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) 
	{
		
	}
}
