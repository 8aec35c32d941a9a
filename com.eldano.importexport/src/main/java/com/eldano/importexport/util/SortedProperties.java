package com.eldano.importexport.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Properties whose keys are enumerated in their natural order, so the items of an assessment are
 * written out sorted by name.
 */
public class SortedProperties extends Properties {

	private static final long serialVersionUID = 1L;

	@Override
	public synchronized Enumeration<Object> keys() {
		// A fresh sorted copy of the keys is built on each call, and keys that cannot be compared
		// with each other throw ClassCastException.
		return Collections.enumeration(new TreeSet<Object>(super.keySet()));
	}
}
