package com.eldano.jraven.commons.collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

/**
 * A tree map that sorts itself on items starting first with 
 * non-section items and then section items in numerical order.
 * For example, the keys would look like:
 * 
 * <p>
 * <ul>
 * 		<li> A;
 * 		<li> M;
 * 		<li> N;
 * 		<li> XA;
 * 		<li> XB;
 * 		<li> XC;
 * 		<li> B1;
 * 		<li> B2;
 * 		<li> C1;
 * 		<li> C2;
 * 		<li> J1;
 * 		<li> J2;
 * 		<li> J3;
 * 		<li> J4;
 * </ul>
 * </p>
 * 
 * @see TreeMap
 */
public class SortedTreeMap extends TreeMap<String, String> {

	/** The serial version UID */
	private static final long serialVersionUID = -3877417908429207857L;
	
	/**
	 * A comparator class that helps sort the items in an 
	 * assessment based on whether it starts with a section
	 * indicator.
	 */
	private class AssessmentComparator implements Comparator<String> {

		/* (non-Javadoc)
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		public int compare(String key1, String key2) {
			// Keys of the same kind keep plain string order, so "B10" sorts before "B2" despite
			// the numeric ordering the class comment implies.
			if (this.isSection(key1) == this.isSection(key2)) {
				return key1.compareTo(key2);
			}
			else if (this.isSection(key1)) {
				// Section keys always sort after non-section keys.
				return 1;
			}
			else {
				return -1;
			}
		}
		
		/**
		 * Tests to see if the item represents a section. A section
		 * is defined as the second item char being numeric.
		 * @param fld The item to have its type identified
		 * @return True if this item represents a section; otherwise false.
		 */
		private boolean isSection(String fld) {
			boolean isSectionField = true;

			// Null, empty and one-character keys are never sections.
			if (StringUtils.length(fld) < 2) {
				return false;
			}
			// Only the second character decides the type, e.g. "B1" is a section and "XA" is not.
			final String chr2 = StringUtils.substring(fld, 1, 2);			
			try {
				Integer.parseInt(chr2);
			}
			catch (NumberFormatException e) {
				isSectionField = false;
			}

			return isSectionField;
		}
	}

	/**
	 * Gets a list of keys sorted in the order described 
	 * in the class description.
	 * 
	 * @return A list of keys contained in this map.
	 */
	public List<String> keys() {

		// Put the keys into a list
		Set<String> itemIds = super.keySet();
		List<String> keyList = new ArrayList<String>();
		Iterator<String> it = itemIds.iterator();
		while (it.hasNext()) {
			keyList.add(it.next());
		}
		
		// Sort the keys
		Collections.sort(keyList, new AssessmentComparator());			
		
		return keyList;
	}
}
