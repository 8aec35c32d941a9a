package com.eldano.jraven.topic.ui.edit.editors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.TableViewer;
import org.brinorel.cart.dao.dt.TopicLT;

/**
 * Keeps the abstraction list and its viewer in step; the remove methods update both.
 */
public class AbstractionTableModel {
	private List<TopicLT> cartAbstractionList = new ArrayList<TopicLT>();
	private  TableViewer viewer = null;
	
	/**
	 * Constructor.
	 * @param cartAbstractions CART Abstractions used to populate the
	 *                         contents of this model
	 * @param tableViewer the viewer showing this model
	 */
	public AbstractionTableModel(List<TopicLT> cartAbstractions, TableViewer tableViewer){
		// The given list is held, not copied, so changes made to it elsewhere show up here.
		this.cartAbstractionList = cartAbstractions;
		this.viewer = tableViewer;
	}
	
	/**
	 * Returns the elements that make up this model.  Will 
	 * not return the <code>null</code> value.
	 * @return Array containing elements that make up this model.  Not 
	 *         <code>null</code>.
	 */
	public TopicLT[] getCartAbstractions(){
		// Each call returns a fresh array, so changes to the array do not touch the model.
		return cartAbstractionList.toArray(new TopicLT[cartAbstractionList.size()]);
	}	
	
	/**
	 * Removes the specified CART abstraction from the table
	 * @param cartAbs the CART abstraction to be removed
	 */
	public void remove(TopicLT cartAbs){
		cartAbstractionList.remove(cartAbs);
		this.viewer.remove(cartAbs);
	}
	
	/**
     * Removes the specified CART abstractions from the table
     * @param cartAbs the CART abstractions to be removed
     */
	public void removeAll(Object[] cartAbs){
		// Every list element equal to any of the given objects is removed.
		cartAbstractionList.removeAll(Arrays.asList(cartAbs));
		this.viewer.remove(cartAbs);
	}

	/**
	 * Deletes all the records in the list
	 */
	public void clear() {
		// Only the list is cleared; the viewer keeps its rows until it is refreshed.
		if (cartAbstractionList != null)
			cartAbstractionList.clear();
	}
}
